package com.belmetor.c.bean;

import java.util.ArrayList;

/**
 * 戳一下模板内容.
 */
public class GetPoke {
	public String title;
	public ArrayList<PokeItem> msgs;

	/**
	 * pokeType 1 is a fixed question, 2 a topic.
	 */
	public static class PokeItem {
		public int pokeType;
		public String pokeIcon;
		public String pokeName;
		public String pokeId;
	}
}
