/*
 * Shows a fixed confirmation screen after an appointment is made: findView sets the title, hides
 * the right-hand button and makes the back area close the activity.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * @Description: 预约成功
 *
 */
public class AppointmentSucessActivity extends Activity implements View.OnClickListener{
	/** title */
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentsucess);
		findView();
	}
	
	public void findView() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("预约成功");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View view) {
		// Only the back area is registered with this listener, so any other id falls through to
		// the default branch.
		switch (view.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}
	
	
}
