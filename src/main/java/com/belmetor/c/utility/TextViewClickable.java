/*
 * Turns a login sentence into TextView text where two fixed login labels are coloured and
 * clickable, each span carrying the shared listener and its own label text. setText changes the
 * view only when splitting the sentence around the labels yields exactly three pieces; otherwise
 * the view is left untouched. Also offers an sp-to-pixel conversion.
 */
package com.belmetor.c.utility;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.belmetor.c.R;

import java.util.ArrayList;

public class TextViewClickable {

    public static void setText(Context context, TextView view, String loginText, final SpanClickListener listener) {
        String wxLoginText = "微信登录";
        String phoneLoginText = "手机号登录";
        if (!StringUtility.isNullOrEmpty(loginText) && loginText.contains(wxLoginText) && loginText.contains(phoneLoginText)) {
            // Each label becomes "&" before splitting; a label at the very end leaves a trailing
            // empty piece that split drops, and repeated labels or a literal "&" change the piece
            // count.
            String tempText = loginText.replace(wxLoginText, "&").replace(phoneLoginText, "&");
            String[] strArray = tempText.split("&");
            if (strArray.length == 3) {
                ArrayList<String> stringList = new ArrayList<String>();
                stringList.add(strArray[0]);
                stringList.add(wxLoginText);
                stringList.add(strArray[1]);
                stringList.add(phoneLoginText);
                stringList.add(strArray[2]);
                SpannableString builder = new SpannableString(loginText);
                for (String part : stringList) {
                    if (wxLoginText.equals(part)) {
                        // The span covers the label's first occurrence in the original text.
                        int start = loginText.indexOf(part);
                        int end = start + part.length();
                        builder.setSpan(new NewClickableSpan(listener, part), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.wx_login_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (phoneLoginText.equals(part)) {
                        int start = loginText.indexOf(part);
                        int end = start + part.length();
                        builder.setSpan(new NewClickableSpan(listener, part), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.phone_login_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // A transparent highlight hides the press background, and LinkMovementMethod
                // routes taps to the clickable spans, which would not respond without it.
                view.setHighlightColor(Color.TRANSPARENT);
                view.setClickable(true);
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setText(builder);
            }
        }
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 13sp at scaledDensity 1.5
        // gives 19.5 + 0.5 = 20.
        return (int) (spValue * fontScale + 0.5F);
    }

    /**
     * One listener instance goes to both spans, each given its own label text.
     */
    public interface SpanClickListener {
        void click(String text);
    }
}
