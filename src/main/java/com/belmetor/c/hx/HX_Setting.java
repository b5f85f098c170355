/*
 * Holds process-wide chat settings and message attribute keys as mutable static fields; onInit
 * reads isDebugMode, and the collect helpers use CHAT_COLLECTED_COUNT as the counter's attribute
 * name.
 */
package com.belmetor.c.hx;

public class HX_Setting {
    // user setting
    public static boolean isSettingMsgSound = true;
    public static boolean isSettingMsgVibrate = true;
    public static boolean isSandboxMode = false;
    public static boolean isDebugMode = false;
    public static boolean isSettingMsgSpeaker = true;
    
    // chat msg attr
    public static String CHATCLIENT = "chatClient";
    public static String CHATCHANNEL = "chatChannel";
    public static String CHATVERSION = "chatVersion";
    public static String CHATLOCATION = "chatLocation";
    public static String CHATTYPE = "chatType";
    public static String CHAT_COLLECTED_COUNT = "collectionCount";
}
