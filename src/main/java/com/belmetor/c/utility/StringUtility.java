/*
 * Static helpers that validate and reformat strings: number and phone checks, conversions between
 * the shared "yyyy-MM-dd HH:mm:ss" text form and other date layouts or epoch millis, coloured HTML
 * fragments for display, and URL classification. Every date helper that parses goes through the
 * one shared formatter and absorbs parse failures, returning "", null, false or 0 instead of
 * throwing. The HTML and colour helpers read resources from the passed Context. getTemplateId
 * reads the "templetId" key that getWelcomeTemplateString writes.
 */
package com.belmetor.c.utility;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belmetor.c.R;
import com.belmetor.c.common.Template;
import com.belmetor.c.common.UrlType;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {

    /**
     * Shared parser for the 24-hour layout that every parsing helper here expects; input in any
     * other layout ends up in that helper's ParseException branch.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String phone){
        // Accepts exactly 11 digits, where the first is 1 and the second is 3 to 8; a value
        // starting "12" or one with 10 digits fails.
        String telRegex = "^1[3-8]\\d{9}$";
        return phone.matches(telRegex);
    }

    public static boolean isInteger(String val){
        if(isNullOrEmpty(val))
            return false;

        // Optional sign followed by any number of digits; because * allows zero digits, a lone "+"
        // or "-" also matches, while the empty string is already rejected above.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(val).matches();
    }

    public static boolean isDouble(String val){
        if(isNullOrEmpty(val))
            return false;

        // Matches any mix of dots and digits after an optional sign, e.g. "1.5" and "-.5"; the
        // number of dots is not limited.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(val).matches();
    }

    public static String guid(){
        UUID id = UUID.randomUUID();
        // Removing the four hyphens from the 36-character UUID form leaves 32 hex characters.
        return id.toString().replaceAll("-", "");
    }

    public static String timeFormat(String timeStr, String format){
        // The output pattern comes from the caller and the input must be in sdf's layout, so
        // timeFormat(t, "HH:mm") keeps only the clock part; unparsable input yields "".
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            return "";
        }
        return df.format(date);
    }

    public static String getDateFormatStr(long time) {
        // Inverse of stringToDate: a fresh formatter with sdf's layout renders epoch millis in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Strictly earlier only: equal times give false, and a parse failure in either argument also
     * gives false.
     */
    public static boolean isBefore(String time1, String time2){
        Boolean isBefore = false;

        try {
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            if(date1.before(date2)){
                isBefore = true;
            }
        } catch (ParseException e) {
            isBefore = false;
        }

        return isBefore;
    }

    /**
     * A time on today's date shows "HH:mm", any other day shows "MM/dd". Returns "" if parsing
     * fails.
     */
    public static String formatTimeString(String timeStr){
        Calendar cal = Calendar.getInstance();
        String result = "";
        try {
            cal.setTime(sdf.parse(timeStr));
            String fm = "";
            Calendar now = Calendar.getInstance();
            // Both day-of-year and year must match; comparing day-of-year alone would show the
            // same calendar day of another year as today.
            if(cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) || cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)){
                fm = "MM/dd";
            }else{
                fm = "HH:mm";
            }

            SimpleDateFormat df = new SimpleDateFormat(fm);
            result = df.format(cal.getTime());
        } catch (ParseException e) {

        }

        return result;
    }

    /**
     * Reformats to "yyyy.MM.dd"; on a parse failure the stack trace is printed and null is
     * returned, whereas timeFormat returns "".
     */
    public static String getFormateDateString(String datestr){
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy.MM.dd");
        String dateStr = null;
        try {
            Date date = sdf.parse(datestr);
            dateStr = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Same as getFormateDateString but with slashes ("yyyy/MM/dd"), and also null on failure.
     */
    public static String getFormatDateStr(String datestr){
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy/MM/dd");
        String dateStr = null;
        try {
            Date date = sdf.parse(datestr);
            dateStr = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    public static String toURLEncoded(String value) {
        if (value == null || value.equals("")) {
            return "";
        }

        try
        {
            // The value is turned into bytes and read back as UTF-8, then form-encoded, so spaces
            // become "+" and non-ASCII characters become %XX sequences; any exception ends in "".
            String str = new String(value.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        }
        catch (Exception e)
        {

        }

        return "";
    }

    public static long stringToDate(String str) {
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A failed parse returns 0, the same value the epoch itself would give.
        return (date == null ? 0 : date.getTime());
    }

    public static String getPriceFormat(Context context, String price, String remarkStr){
        StringBuffer sb = new StringBuffer();
        // HTML fragment: the price in one colour followed by two non-breaking spaces, then the
        // remark in parentheses in grey.
        sb.append("<font color='#2196f3'>" + price + "&nbsp;&nbsp;</font>");
        sb.append("<font color='#636363'>(" + remarkStr + ")</font>");
        return sb.toString();
    }

    public static String getCollectTxt(Context context, String nickName, String content){
        StringBuffer sb = new StringBuffer();
        // Both parts are required; if either is null or empty the result is "" rather than a
        // partial fragment.
        if(!StringUtility.isNullOrEmpty(nickName) && !StringUtility.isNullOrEmpty(content)){
            // The nickname is followed by the say_txt resource and a line break, so the content
            // starts on the next line.
            sb.append("<font color='#999999'>" + nickName + context.getString(R.string.say_txt) + "<br/></font>");
            sb.append("<font color='#1a1a1a'>" + content + "</font>");
        }
        return sb.toString();
    }

    public static String getCollectNickTxt(Context context, String nickName){
        StringBuffer sb = new StringBuffer();
        if(!StringUtility.isNullOrEmpty(nickName)){
            // Single-line variant without content; a null or empty nickname gives "".
            sb.append("<font color='#999999'>" + nickName + context.getString(R.string.say_txt) + "</font>");
        }
        return sb.toString();
    }

    public static int getStatusColor(Context context, int status){
        // Codes 10, 20, 30 and 100 map to colour resources, with 30 and 100 sharing one; any other
        // code returns 0, which as an ARGB int is fully transparent.
        int stateColor = 0;
        switch (status){
            case 10:
                stateColor = context.getResources().getColor(R.color.order_title_color);
                break;
            case 20:
                stateColor = context.getResources().getColor(R.color.order_progress_color);
                break;
            case 30:
                stateColor = context.getResources().getColor(R.color.order_payed_color);
                break;
            case 100:
                stateColor = context.getResources().getColor(R.color.order_payed_color);
                break;
            default:
                break;
        }
        return stateColor;
    }

    public static String getWelcomeTemplateString(Context context){
        // Stored preferences take precedence over the string resources; the image URL defaults to
        // empty.
        String title = PreferenceUtil.getPrefString(context, "title", context.getString(R.string.welcome_title_text));
        String content = PreferenceUtil.getPrefString(context, "content", context.getString(R.string.welcome_content_text));
        String imageurl = PreferenceUtil.getPrefString(context, "imageUrl", "");
        // JSON-like text built by concatenation, whose top-level "templetId" holds the welcome
        // template value that getTemplateId reads back.
        content = "{Content:{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"imageUrl\":\"" + imageurl + "\"},\"templetId\":" + Template.TEMPLATE_WELCOME.getValue() + "}";
        return content;
    }

    public static boolean isAvailableUrl(String str){
        // All three checks must pass: the text starts with "http", it matches the domain pattern,
        // and "http" occurs exactly once, so two joined links fail.
        return str.startsWith("http") && isUrlAvailable(str) && isSingleUrl(str);
    }

    public static boolean isUrlAvailable(String url){
        boolean valid = false;
        if(!isNullOrEmpty(url)){
            // Optional scheme or "www", then a lazy run of non-whitespace characters outside the
            // listed Unicode range, a dot, one of the listed suffixes, and more such characters;
            // matches() requires the whole string to fit.
            Pattern p = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");
            Matcher matcher = p.matcher(url);
            valid = matcher.matches();
        }

        return valid;
    }

    public static boolean isSingleUrl(String url){
        if(!isNullOrEmpty(url)){
            String[] args = url.split("http");
            if(args.length == 2)
                return true;
        }
        return false;
    }

    public static UrlType getUrlType(String urlStr){
        if (!StringUtility.isNullOrEmpty(urlStr)) {
            // The checks run in this order and the first contained marker wins, so for a URL
            // holding several markers the earliest-listed type is returned; reordering can change
            // results.
            if (urlStr.contains(UrlType.TAOBAO_3C.getValue())) {
                return UrlType.TAOBAO_3C;
            }
            if (urlStr.contains(UrlType.TAOBAO_ITEM.getValue())) {
                return UrlType.TAOBAO_ITEM;
            }
            if (urlStr.contains(UrlType.TMALL.getValue())) {
                return UrlType.TMALL;
            }
            if (urlStr.contains(UrlType.JD.getValue())) {
                return UrlType.JD;
            }
            if (urlStr.contains(UrlType.CTRIP_HOTEL.getValue())) {
                return UrlType.CTRIP_HOTEL;
            }
            if(urlStr.contains(UrlType.CTRIP.getValue())){
                return UrlType.CTRIP;
            }
            if(urlStr.contains(UrlType.DIANPING.getValue())){
                return UrlType.DIANPING;
            }
            if(urlStr.contains(UrlType.DIANPING_SHOP.getValue())){
                return UrlType.DIANPING_SHOP;
            }
            if(urlStr.contains(UrlType.MEITUAN_DEAL.getValue())){
                return UrlType.MEITUAN_DEAL;
            }
        }

        return UrlType.OTHER;
    }

    public static int getTemplateId(String temp){
        int templateId = 0;
        /**
         * 解析出模板Id
         */
        try {
            if (!StringUtility.isNullOrEmpty(temp)){
                // Only the top-level "templetId" key is read; a missing key gives 0 from
                // getIntValue, and malformed JSON is caught and also leaves 0.
                JSONObject obj = JSONObject.parseObject(temp);
                if (obj != null){
                    templateId = obj.getIntValue("templetId");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return templateId;
    }
}
