/*
 * Collects a rating and review for a finished order and submits it to the server. The user picks a
 * delivery-speed score from three rows and a service-attitude score from four rows, can toggle
 * anonymity and types a comment. On submit, LoadCommentTask captures these values with the stored
 * token and the intent's "commentid" extra, then sends them through OrderHelper. The task shows a
 * loading dialog while it runs and closes the screen only when the server reports success.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCommentActivity extends UIBaseActivity implements
		View.OnClickListener {

	private EditText etcontent;
	private Button btncompanysure, btnmoreright;
	private TextView tvmoreleft;
	private LinearLayout llmoreback, llspeedone, llspeedtwo, llspeedthr,
			llmannerone, llmannertwo, llmannerthr, llmannerfour,llcheck;
    private ImageView ivcheck,ivchecked,ivmannerone, ivmannertwo, ivmannerthr, ivmannerfour, ivspeedone,
			ivspeedtwo, ivspeedthr;

	/**
	 * Delivery-speed score: 3 for the first row, 2 for the second and 1 for the third; the default
	 * matches the first row.
	 */
	private int speedscord = 3; //送货速度打分
	/**
	 * Attitude score: 4 for the first row down to 1 for the fourth; the default matches the first
	 * row.
	 */
	private int mannerscord = 4;//服务态度打分

	/**
	 * Toggled by the llcheck row and sent with the comment.
	 */
	private boolean isanonymous = false;//匿名

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_comment_layout);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		etcontent = (EditText) findViewById(R.id.etcontent);
		btncompanysure = (Button) findViewById(R.id.btncompanysure);
		btncompanysure.setOnClickListener(this);

		// Tapping this row switches between the ivcheck and ivchecked images and flips the
		// anonymous flag.
		llcheck=(LinearLayout)findViewById(R.id.llcheck);
		llcheck.setOnClickListener(this);
		ivcheck=(ImageView)findViewById(R.id.ivcheck);
        ivchecked=(ImageView)findViewById(R.id.ivchecked);
		ivmannerone=(ImageView)findViewById(R.id.ivmannerone);
		ivmannertwo=(ImageView)findViewById(R.id.ivmannertwo);
		ivmannerthr=(ImageView)findViewById(R.id.ivmannerthr);
		ivmannerfour=(ImageView)findViewById(R.id.ivmannerfour);
		ivspeedone=(ImageView)findViewById(R.id.ivspeedone);
		ivspeedtwo=(ImageView)findViewById(R.id.ivspeedtwo);
		ivspeedthr=(ImageView)findViewById(R.id.ivspeedthr);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llspeedone=(LinearLayout)findViewById(R.id.llspeedone);
		llspeedtwo=(LinearLayout)findViewById(R.id.llspeedtwo);
		llspeedthr=(LinearLayout)findViewById(R.id.llspeedthr);
		llmannerone=(LinearLayout)findViewById(R.id.llmannerone);
		llmannertwo=(LinearLayout)findViewById(R.id.llmannertwo);
		llmannerthr=(LinearLayout)findViewById(R.id.llmannerthr);
		llmannerfour=(LinearLayout)findViewById(R.id.llmannerfour);
		
		tvmoreleft.setText("我来评价");
		// The header's right button has no use on this screen, so it is hidden.
		btnmoreright.setVisibility(View.GONE);
		llmoreback.setOnClickListener(this);
		llspeedone.setOnClickListener(this);
		llspeedtwo.setOnClickListener(this);
		llspeedthr.setOnClickListener(this);
		llmannerone.setOnClickListener(this);
		llmannertwo.setOnClickListener(this);
		llmannerthr.setOnClickListener(this);
		llmannerfour.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llmoreback:
				finish();
				break;
            // Each speed row stores its score and shows only its own tick, so exactly one speed
            // option looks selected.
            case R.id.llspeedone:
				speedscord = 3;
				ivspeedone.setVisibility(View.VISIBLE);
				ivspeedtwo.setVisibility(View.GONE);
				ivspeedthr.setVisibility(View.GONE);

				break;
			case R.id.llspeedtwo:
				speedscord = 2;
				ivspeedone.setVisibility(View.GONE);
                ivspeedtwo.setVisibility(View.VISIBLE);
				ivspeedthr.setVisibility(View.GONE);
				break;
			case R.id.llspeedthr:
				speedscord = 1;
				ivspeedone.setVisibility(View.GONE);
				ivspeedtwo.setVisibility(View.GONE);
				ivspeedthr.setVisibility(View.VISIBLE);
				break;
			// Attitude rows work like the speed rows, with four options scored 4 to 1.
			case R.id.llmannerone:
				mannerscord = 4;
                ivmannerone.setVisibility(View.VISIBLE);
				ivmannertwo.setVisibility(View.GONE);
				ivmannerthr.setVisibility(View.GONE);
				ivmannerfour.setVisibility(View.GONE);
				break;
			case R.id.llmannertwo:
				mannerscord = 3;
                ivmannerone.setVisibility(View.GONE);
				ivmannertwo.setVisibility(View.VISIBLE);
				ivmannerthr.setVisibility(View.GONE);
				ivmannerfour.setVisibility(View.GONE);
				break;
			case R.id.llmannerthr:
				mannerscord = 2;
                ivmannerone.setVisibility(View.GONE);
				ivmannertwo.setVisibility(View.GONE);
				ivmannerthr.setVisibility(View.VISIBLE);
				ivmannerfour.setVisibility(View.GONE);
				break;
			case R.id.llmannerfour:
				mannerscord = 1;
				ivmannerone.setVisibility(View.GONE);
				ivmannertwo.setVisibility(View.GONE);
				ivmannerthr.setVisibility(View.GONE);
                ivmannerfour.setVisibility(View.VISIBLE);
				break;
			case R.id.llcheck:
				// The two images are shown alternately, so they always reflect the current
				// isanonymous value.
				if(isanonymous){
					isanonymous=false;
                    ivchecked.setVisibility(View.GONE);
					ivcheck.setVisibility(View.VISIBLE);
				}else{
					isanonymous=true;
                    ivchecked.setVisibility(View.VISIBLE);
					ivcheck.setVisibility(View.GONE);
				}

				break;
			case R.id.btncompanysure:
				// A blank comment is rejected before any request, and the scores and anonymity
				// choice are kept.
				if(StringUtil.isBlank(etcontent.getText().toString())){
					Toast.makeText(CompanyCommentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The scores, text, anonymity and the "commentid" extra are captured now, so later
				// taps do not change a request already sent.
				new LoadCommentTask(SharedPrefUtil
						.getToken(CompanyCommentActivity.this), speedscord,mannerscord,etcontent.getText().toString(),getIntent().getStringExtra("commentid"),isanonymous).execute();
				break;
			default:
				break;
		}
	}





	/**
	 * Sends one comment in the background and reports the server's answer on the UI thread.
	 */
	class LoadCommentTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken ;
		private int speed ;
		private int attitude;
		private  String content;
		private  String id ;
		private  boolean anonymous;

		/**
		 * The Boolean argument is unboxed into a primitive field.
		 */
		protected LoadCommentTask(String accessToken,int speed ,int attitude ,String content,String id,Boolean anonymous) {
			super();
			this.accessToken=accessToken;
			this.speed=speed;
			this.attitude=attitude;
			this.content=content;
			this.id=id;
			this.anonymous=anonymous;
		}

		@Override
		protected void onPreExecute() {
			// pd comes from the base activity; it is created on the first submit and reused for
			// later ones.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyCommentActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// A failure to reach the server is only logged here, and the null result reaches
				// onPostExecute.
				json = new OrderHelper().savecomment(accessToken,speed,attitude,content,id,anonymous);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes in every outcome.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// SUCCESS shows the server message and closes the screen. FAIL shows the
					// message but keeps the form for another try. Other statuses only close the
					// dialog.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(CompanyCommentActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyCommentActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyCommentActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A null result means the request did not complete, so a generic failure toast is
				// shown.
				Toast.makeText(CompanyCommentActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}

		}

	}
}
