/*
 * Shows an invite-a-neighbour screen: a title bar, two reward tips with the amounts highlighted,
 * and a QR code fetched from the server. onCreate sets up the views and then starts LoadQRTask. In
 * the background that task posts the user name, a fixed code and the appKey to the QR endpoint. On
 * the UI thread it loads the returned qrcode image into ivQR and stores shortUrl in ShareUrl.
 * Tapping the invite row, when logged in, opens a system share chooser with a fixed message that
 * ends with ShareUrl.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BgImageHandler;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请邻居
 */
public class InvitationActivity extends UIBaseActivity implements View.OnClickListener {
	private LinearLayout llmoreback, llInvita;
	private TextView tvmoreleft, tvTip1, tvTip2;
	private Button btnmoreright;
	private ImageView ivQR;
	BgImageHandler handler = null;

	private Context mContext;
	/**
	 * Starts empty and is set only from shortUrl on a successful QR response, so sharing before
	 * then sends the message with nothing after the final comma.
	 */
	private String ShareUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_layout);
		initContext();
		findView();
		// Started after findView because onPostExecute writes into ivQR and reads mContext, both
		// of which must already be set.
		new LoadQRTask().execute();
	}

	@Override
	public void initContext() {
		mContext = this;

	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("邀请邻居");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llInvita = (LinearLayout) findViewById(R.id.llInvita);
		llInvita.setOnClickListener(this);

		ivQR = (ImageView) findViewById(R.id.ivQR);

		tvTip1 = (TextView) findViewById(R.id.tvTip1);
		tvTip2 = (TextView) findViewById(R.id.tvTip2);

		String tip1 = "①您的邻居下载并打开后，您可获得2元奖励！";
		String tip2 = "②您的邻居注册后，您可以获得3元奖励！";
		// The span offsets are fixed character indices. In tip1, index 0 is the circled digit, and
		// [16,18) covers the "2" at 16 and "元" at 17. Editing either tip's text means recounting
		// these ranges.
		SpannableString sp1 = new SpannableString(tip1);
		// A RelativeSizeSpan of 1f leaves the size unchanged, so the leading digit only gains
		// bold.
		sp1.setSpan(new RelativeSizeSpan(1f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp1.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		sp1.setSpan(new ForegroundColorSpan(Color.RED), 16, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp1.setSpan(new StyleSpan(Typeface.BOLD), 16, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Exclusive-exclusive spans do not grow if text is inserted at their edges, so the red,
		// bold, double-size styling stays on exactly "2元".
		sp1.setSpan(new RelativeSizeSpan(2f), 16, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTip1.setText(sp1);

		SpannableString sp2 = new SpannableString(tip2);
		sp2.setSpan(new RelativeSizeSpan(1f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// tip2 has a shorter prefix before the amount, so "3元" sits at [14,16) rather than
		// [16,18).
		sp2.setSpan(new ForegroundColorSpan(Color.RED), 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new StyleSpan(Typeface.BOLD), 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2.setSpan(new RelativeSizeSpan(2f), 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTip2.setText(sp2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		case R.id.llInvita:
			// Sharing happens only when SharedPrefUtil.checkLogin returns true; otherwise this
			// click does nothing further in this method.
			if (SharedPrefUtil.checkLogin(mContext)) {
				shareText(mContext, "邀请邻居", "银湾社区生活网APP业主版，开通积分抽奖功能：百万积分、千元红包、超级霸王餐等你来拿，你还等什么，赶紧把我带回家吧，" + ShareUrl);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * Title:shareText
	 * </p>
	 * <p>
	 * Description: 分享文字
	 * </p>
	 * 
	 * @param context
	 * @param subject
	 *            标题
	 * @param text
	 *            分享文字内容
	 */
	public static void shareText(Context context, String subject, String text) {
		// Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled with the
		// subject, so the user picks the receiving app. Being static, it needs a Context that can
		// start activities.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(Intent.createChooser(intent, subject));
	}

	class LoadQRTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadQRTask() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if BusinessHelper throws SystemException; onPostExecute treats null as a
			// load failure and shows the error toast.
			JSONObject res = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("username", SharedPrefUtil.getUserBean(mContext).getUsername()));
				parameters.add(new PostParameter("code", "YWJT"));
				// appKey is sent as an int, unlike the two string parameters.
				parameters.add(new PostParameter("appKey", 10005));// 业主的值

				res = new BusinessHelper().mobile("http://api.app.vendor.example/qr-code/url.json?", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {

					// Only Constants.SUCCESS and Constants.FAIL are handled. Any other status
					// leaves the progress bar showing and gives no message.
					if (result.getInt("status") == Constants.SUCCESS) {
						((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
								result.getString("qrcode").trim(), ivQR);
						// Saved after the image load is requested; from here on, the invite row
						// shares a message ending in this short URL.
						ShareUrl = result.getString("shortUrl");
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A missing or mistyped field lands here. The progress bar is not hidden on
					// this path or the null path below.
					Toast.makeText(InvitationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(InvitationActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
