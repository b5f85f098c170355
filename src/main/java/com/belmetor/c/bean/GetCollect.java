package com.belmetor.c.bean;

import java.util.ArrayList;

/**
 * 收藏 (one entry of the favourite list).
 */
public class GetCollect {
	public String id;
	public String shareTitle;
	public String shareDesc;
	public String createTime;
	public ArrayList<GetMergeMsg> mergeMsg;
	public ArrayList<String> iconList;
}
