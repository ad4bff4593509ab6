/*
 * Shows the neighbour-invitation screen and lets a logged-in user share an invite link. findView
 * fills in the title bar and two reward tips with styled spans, then onCreate starts LoadQRTask.
 * That task posts the username, a fixed code and an app key to a QR endpoint. On success it gives
 * the returned QR image URL to the application's image loader and stores the short link in
 * ShareUrl. Tapping the invite area appends ShareUrl to a fixed text and sends it through the
 * system chooser.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BgImageHandler;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请界面
 */
public class InvitationActivity extends UIBaseActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tvmoreleft;
    BgImageHandler handler = null;
    private Button btnmoreright;
    private LinearLayout llmoreback;
    private LinearLayout llInvita;
    private ImageView ivQR;
    private TextView tvTip1, tvTip2;
    /**
     * Set only from the response's shortUrl in LoadQRTask.onPostExecute; until that succeeds it is
     * empty, so an early share sends the text with no link.
     */
    private String ShareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.invitation_layout);
        this.initContext();
        this.findView();
        // Started after findView so that ivQR and the tip views already exist when onPostExecute
        // runs on the UI thread.
        new LoadQRTask().execute();
    }

    @Override
    public void initContext() {
        this.mContext = this;

    }

    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("邀请邻居");
        btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
        btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
        btnmoreright.setOnClickListener(this);
        // Hidden straight away, and onClick has no case for its id, so this overflow button has no
        // effect on this screen.
        btnmoreright.setVisibility(View.GONE);

        llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        llInvita = (LinearLayout) this.findViewById(R.id.llInvita);
        llInvita.setOnClickListener(this);

        ivQR = (ImageView) this.findViewById(R.id.ivQR);
        tvTip1 = (TextView) this.findViewById(R.id.tvTip1);
        tvTip2 = (TextView) this.findViewById(R.id.tvTip2);

        String tip1 = "①您的邻居下载并打开后，您可获得2元奖励！";
        String tip2 = "②您的邻居注册后，您可以获得3元奖励！";
        SpannableString sp1 = new SpannableString(tip1);
        // Span ends are exclusive. Offset 0 to 1 bolds the leading circled digit, and
        // RelativeSizeSpan(1f) keeps its size. Offsets 16 to 18 cover exactly "2元" in tip1, shown
        // red, bold and doubled. Changing the wording means recounting these offsets.
        sp1.setSpan(new RelativeSizeSpan(1f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new StyleSpan(Typeface.BOLD), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new RelativeSizeSpan(2f), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip1.setText(sp1);

        SpannableString sp2 = new SpannableString(tip2);
        sp2.setSpan(new RelativeSizeSpan(1f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 14 to 16 cover exactly "3元" in tip2, which is two characters shorter than tip1
        // before the amount.
        sp2.setSpan(new ForegroundColorSpan(Color.RED), 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new StyleSpan(Typeface.BOLD), 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new RelativeSizeSpan(2f), 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip2.setText(sp2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.llInvita:
                // The chooser opens only when checkLogin returns true; otherwise this method does
                // nothing for the tap.
                if (SharedPrefUtil.checkLogin(mContext)) {
                    shareText(mContext, "邀请邻居",
                            "银湾社区生活网APP业主版，开通积分抽奖功能：百万积分、千元红包、超级霸王餐等你来拿，你还等什么，赶紧把我带回家吧，"
                                    + ShareUrl);

                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a plain-text ACTION_SEND intent that uses dlgTitle both as the subject extra and as
     * the chooser title. createChooser makes the user pick a target app every time.
     */
    public static void shareText(Context context, String dlgTitle, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, dlgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, dlgTitle));
    }

    /**
     * The network call runs in doInBackground and returns the parsed JSON, or null on failure;
     * onPostExecute then updates the views from that result.
     */
    class LoadQRTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                List<PostParameter> postParameters = new ArrayList<PostParameter>();
                postParameters.add(new PostParameter("username",
                        SharedPrefUtil.getUserBean(mContext).getUsername()));
                postParameters.add(new PostParameter("code", "YWJT"));
                postParameters.add(new PostParameter("appKey", 10005));
                return new BusinessHelper().mobile("http://api.app.community-service.example/qr-code/url.json?", postParameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Outcomes: null shows a toast; SUCCESS loads the image and saves the link; FAIL hides
            // the progress bar and shows the server's msg. Any other status changes nothing. A
            // JSONException shows a toast but leaves the progress bar visible.
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                                result.getString("qrcode").trim(), ivQR);
                        // Read after the image load has begun; if shortUrl is absent, the image
                        // may still appear while ShareUrl stays empty and the progress bar stays
                        // visible.
                        ShareUrl = result.getString("shortUrl");
                        progressbar.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InvitationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(InvitationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
