/*
 * Displays one message: its type, time and content come from the intent extras messageType,
 * messageTime and messageContent and fill the detail layout, while the title shows a fixed label,
 * the right header button is hidden and tapping the back row closes the screen.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;

public class MessageDetailActivity extends UIBaseActivity implements View.OnClickListener {
    private Button btnmoreright;
    private TextView tvmoreleft;
    private LinearLayout llmoreback;
    private TextView tvMessage;
    private TextView tvAddTime;
    private TextView tvcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagecenter_detail_layout);
        findview();
    }

    private void findview() {
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("消息详情");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvAddTime = (TextView) findViewById(R.id.tvAddTime);
        tvcontent = (TextView) findViewById(R.id.tvcontent);
        // getStringExtra gives null for a missing extra, which leaves that line without text.
        tvMessage.setText(getIntent().getStringExtra("messageType"));
        tvAddTime.setText(getIntent().getStringExtra("messageTime"));
        tvcontent.setText(getIntent().getStringExtra("messageContent"));
    }

    @Override
    public void onClick(View v) {
        // Only llmoreback registers this listener, so the other branch is not reached from this
        // screen's own setup.
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            default:
                break;
        }

    }

}
