/*
 * Shared static state: a selection limit of nine and registered activities.
 */
package com.belmetor.c.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 9;

	public static List<Activity> activityList = new ArrayList<Activity>();
}
