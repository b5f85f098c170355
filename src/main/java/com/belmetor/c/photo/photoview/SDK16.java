/*
 * Posts a runnable to run on a view's next animation frame, API 16.
 */
package com.belmetor.c.photo.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
