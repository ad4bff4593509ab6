/*
 * Shows the message-center detail layout, with no further behaviour.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renlera.yinwan.R;

public class MessageCenterDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter_detail_layout);
	}

}
