/*
 * Looks up resource ids and strings by name at run time; init must run first.
 */
package com.belmetor.c.utility;

import android.content.Context;

/**
 * 按名称取资源; init is called once by WApplication.
 */
public class Res {
	private static Context context;

	public static void init(Context ctx) {
		// Only the application context is kept, so no activity is held by this static field.
		context = ctx.getApplicationContext();
	}

	public static int getDrawableID(String name) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getWidgetID(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static String getString(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
