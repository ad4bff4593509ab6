/*
 * Shows a rating form for the service order passed in the serializable "info" extra and sends the
 * star rating, its grade and a text comment to the server. onCreate first calls findView to bind
 * the views and the rating listener, then fillData to fill the order header. The listener keeps
 * the shared grade and score fields current. The Assess task reads those fields when the submit
 * button is tapped. The task shows the inherited pd dialog, posts the form in the background, then
 * toasts the server message and either closes the screen, stays, or opens login.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ServeOrderBean;
import com.renlera.yinwan.bean.ServeOrderServeBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单评价
 */
public class OrderValueAssessActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Button btnmoreright, btn_toAssess;
	private TextView tvmoreleft;// 标题
	/**
	 * Grade code kept by the rating listener: 1 for 差评, 2 for 中评, 3 for 好评; the initial 0 is
	 * replaced when findView fires the listener once.
	 */
	private int grade = 0;
	/**
	 * Raw star value from the rating bar, sent unchanged as the score.
	 */
	private double score = 0;
	private ServeOrderBean serveOrderBean;
	private LinearLayout llmoreback;

	private ImageView ivValueAssessHead;//图片
	private TextView tvValueAssessName,tvValueCompanyName;//标题/物业
	private TextView tvStartTime,tvEndTime;//开始时间
	private TextView tvGrade;//评价  评比
	private RatingBar rbValue;
	private EditText etValueAssess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.value_order_assess_layout);
		// findView must run before fillData, because fillData writes into the views found there.
		findView();
		fillData();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我来评价");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		ivValueAssessHead = (ImageView) findViewById(R.id.ivValueAssessHead);
		tvValueAssessName = (TextView) findViewById(R.id.tvValueAssessName);
		tvValueCompanyName = (TextView) findViewById(R.id.tvValueCompanyName);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		rbValue = (RatingBar) findViewById(R.id.rbValue);
		etValueAssess = (EditText) findViewById(R.id.etValueAssess);
		btn_toAssess = (Button) findViewById(R.id.btn_toAssess);
		btn_toAssess.setOnClickListener(this);
		// 物业评价  星级
		rbValue.setRating(4.0f);
		// Thresholds: above 2 and below 4 gives grade 2, 4 or more gives grade 3, anything else
		// gives grade 1. For example 3.5 gives 2, and exactly 2.0 fails the first test and falls
		// to grade 1.
		rbValue.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating < 4.0f && rating >2.0f)
					{ tvGrade.setText("中评"); grade =2;}
				else if (rating >= 4.0f)
				{ tvGrade.setText("好评"); grade =3;}
				else 
				{tvGrade.setText("差评"); grade =1;}
				score = rating;
				
			}
		});
		// setRating ran before the listener was attached, so the listener is called by hand here
		// to sync tvGrade, grade and score with the default 4.0 stars (好评, grade 3).
		rbValue.getOnRatingBarChangeListener().onRatingChanged(rbValue,
				rbValue.getRating(), false);
	}

	@Override
	public void fillData() {
		super.fillData();
		// The screen depends on this extra being a ServeOrderBean; its serve and company are read
		// straight away for the header.
		serveOrderBean = (ServeOrderBean) getIntent().getSerializableExtra(
				"info");
		CommonApplication.getInstance().getImgLoader()
		.DisplayImage(serveOrderBean.getServe().getImg(), ivValueAssessHead);
		tvValueAssessName.setText(serveOrderBean.getServe().getName());
		tvValueCompanyName.setText("物业公司：" + serveOrderBean.getCompany().getName());
		tvStartTime.setText(serveOrderBean.getAddTime());
		// Concatenating with an empty string turns the delivery time into text whatever its type.
		tvEndTime.setText(serveOrderBean.getDeliveryTime()+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btn_toAssess:
			// Each tap starts a new task, which reads grade, score and the comment text when it
			// runs.
			new Assess().execute();
			break;
		
		default:
			break;
		}
	}

	private class Assess extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// The dialog is created on the first submit and reused by later ones.
			if (null == pd) {
				pd = ProgressDialog.createLoadingDialog(
						OrderValueAssessActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException, and onPostExecute treats null as a
			// failed submit.
			JSONObject obj = null;
			try {
				List<PostParameter> parameters = new ArrayList<>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(OrderValueAssessActivity.this)));
				parameters.add(new PostParameter("serveComment.display", true));
				parameters.add(new PostParameter("serveComment.score", score));
				parameters.add(new PostParameter("serveComment.grade", grade));
				parameters.add(new PostParameter("serveComment.content", ""
						+ etValueAssess.getText().toString().trim()));

				ServeOrderServeBean serve = serveOrderBean.getServe();
				// The serve id is added only when the order has a serve, so the request can go out
				// without it.
				if (serve != null) {
					parameters.add(new PostParameter("serveComment.serve.id",
							serve.getId()));
				}
				BusinessHelper bh = new BusinessHelper();
				obj = bh.call("serve-comment/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Results are handled only inside this check; onPreExecute always sets pd, so the
			// check passes after a normal run.
			if (pd != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					try {
						// Only the three known status codes are handled; any other status does
						// nothing, and a reply missing status or msg is only logged.
						if (result.getInt("status") == Constants.SUCCESS) {
							ToastUtil.showShort(OrderValueAssessActivity.this,
									result.getString("msg"));
							finish();
						} else if (result.getInt("status") == Constants.FAIL) {
							ToastUtil.showShort(OrderValueAssessActivity.this,
									result.getString("msg"));
						} else if (result.getInt("status") == Constants.RELOGIN) {
							ToastUtil.showShort(OrderValueAssessActivity.this,
									result.getString("msg"));
							// A relogin reply opens LoginActivity on top without closing this
							// screen.
							startActivity(new Intent(
									OrderValueAssessActivity.this,
									LoginActivity.class));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShort(OrderValueAssessActivity.this,
							"评价提交失败，请稍后重试");
				}
			}
		}
	}
}
