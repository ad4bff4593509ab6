package com.renlera.yinwan.thirdpart.chat.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wraps View methods available from API level 16.
 *
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
