/*
 * Shows the message center item layout as a screen of its own, with no data bound.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
import android.os.Bundle;

import com.renlera.yinwan.R;

public class MessageCenterItemActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagecenter_item_layout);
    }
}
