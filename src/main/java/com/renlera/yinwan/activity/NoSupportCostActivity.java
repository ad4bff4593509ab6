/*
 * Shows a screen telling the user that paying the bill type named in the "project" extra is not
 * available in their area. onCreate reads that extra before findView, because findView puts it
 * into the message text. The title bar back area closes the screen. The explanation button and the
 * reminder button each open UrlWebView with a url and title extra and then close this screen. The
 * reminder builds its feedback url from the stored user's mobile number, the stored location name
 * and the project name.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * @ClassName:NoSupportCostActivity
 * @Description:该地区暂不支持缴纳界面
 */
public class NoSupportCostActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * Context for the Intents and the SharedPrefUtil calls in onClick; it is this activity itself.
     */
    private Context mContext = this;

    // 标题栏标题
    private TextView tvmoreleft;
    // 标题栏说明按钮
    private Button btnmoreright;
    // 标题栏前一页面布局
    private LinearLayout llmoreback;

    // 提醒开通按钮
    private Button btnOk;
    // 提醒文字
    private TextView tvProject;
    /**
     * Bill type name from the launching Intent; if the extra is absent this is null and the
     * message shows the text null.
     */
    private String project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nosupportcost);
        project = getIntent().getStringExtra("project");
        findView();
    }
    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("生活缴费");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setText("说明");
        btnmoreright.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvProject = (TextView) findViewById(R.id.tvProject);
        tvProject.setText("该地区暂不支持缴纳"+project);
        btnOk = (Button) findViewById(R.id.btnGo);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:// 点击左上角返回
                finish();
                break;
            case R.id.btnmoreright:// 点击右上角说明
                Intent explainIntent = new Intent(mContext, UrlWebView.class);
                explainIntent.putExtra("url", "http://api.example/recharge/state.jsp");
                explainIntent.putExtra("title", "生活缴费");
                startActivity(explainIntent);
                // finish after startActivity, so going back from the web page skips this screen.
                finish();
                break;
            case R.id.btnGo://暂不支持时提醒
                Intent feedbackintent = new Intent(mContext, UrlWebView.class);
                // Values are joined into the query without encoding, so the location name and
                // project text go into the url as they are; getUserBean must return a stored user
                // because getMobile is called on it directly.
                feedbackintent.putExtra("url", "http://api.example/feedback?username="
                        +SharedPrefUtil.getUserBean(mContext).getMobile()
                        +"&content=我是"+SharedPrefUtil.getLocationName(mContext)
                        +"业主，我希望开通"+project+"缴费功能。");
                feedbackintent.putExtra("title", "意见反馈");
                startActivity(feedbackintent);
                finish();
            default:
                break;
        }
    }

}
