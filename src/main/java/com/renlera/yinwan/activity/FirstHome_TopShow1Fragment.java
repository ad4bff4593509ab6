/*
 * Draws a home-page card whose title, image, text and tap action come from a
 * FirstHomeFunctionBean, plus a count of remaining prizes. The first bean comes from the stored
 * JSON's rollHome section. Later beans arrive through a local broadcast with the action
 * SHOWONE_UPDATE_DATA. The receiver is registered in onCreateView and unregistered in
 * onDestroyView. Each time the view is created, LoadPrizeCountTask fetches "cloud/prize/count" in
 * the background and shows each digit of prizeCount in its own view.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.FirstHomeBean;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchFirstHomeFunction;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstHome_TopShow1Fragment extends Fragment {

	/**
	 * Action string that senders must use for the receiver to refresh the card; the bean travels
	 * in the "rollHome" extra.
	 */
	public static final String SHOWONE_UPDATE_DATA = "showone.update.data";

	private RelativeLayout rlClick;

	private ImageView ivShow;

	private TextView tvTitle;

	private TextView tvContent;

	private Button btnAction;

	private Context mContext;

	private TextView tvSurplus;

	private LinearLayout llPrizeCount;

	private LinearLayout llShowPrizeCount;

	private BroadcastReceiver mUpdateReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topshow1, null);
		mContext = getActivity();

		init(view);

		registerBroadcast();

		// The prize count is fetched again every time the view is created.
		new LoadPrizeCountTask().execute();

		return view;
	}

	/**
	 * 初始化数据
	 * 
	 * @param view
	 */
	private void init(View view) {
		rlClick = (RelativeLayout) view.findViewById(R.id.rlClick);
		ivShow = (ImageView) view.findViewById(R.id.ivShow);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		btnAction = (Button) view.findViewById(R.id.btnAction);
		// Opens OneCloudActivity with a page address that includes the stored access token, and
		// passes the title shown there.
		btnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentOne = new Intent(mContext, OneCloudActivity.class);
				intentOne
						.putExtra(
								"url",
								"https://api.shop-app.example/cloud/index.jsp?accessToken="
										+ SharedPrefUtil.getToken(mContext));
				intentOne.putExtra("title", "一元云购");
				FirstHome_TopShow1Fragment.this.startActivity(intentOne);
			}
		});
		tvSurplus = (TextView) view.findViewById(R.id.tvSurplus);

		llPrizeCount = (LinearLayout) view.findViewById(R.id.llPrizeCount);
		// The prize-count area stays hidden until the task reports a non-blank count.
		llPrizeCount.setVisibility(View.GONE);
		llShowPrizeCount = (LinearLayout) view
				.findViewById(R.id.llShowPrizeCount);

		String functionStr = SharedPrefUtil.getFirstHomeFunction(mContext);
		// Without stored configuration, the card keeps its layout defaults until a broadcast
		// arrives.
		if (functionStr != null) {
			FirstHomeBean firstHomeBean = JSON.parseObject(functionStr,
					FirstHomeBean.class);

			setFunctionUI(firstHomeBean.getRollHome());
		}

	}

	/**
	 * 注册广播，监听是否需要更新
	 */
	private void registerBroadcast() {
		// 创建本地广播管理器
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// 创建意图过滤器
		IntentFilter intentFilter = new IntentFilter();
		// 添加意图
		intentFilter.addAction(SHOWONE_UPDATE_DATA);

		mUpdateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// A missing or null "rollHome" extra leaves the card unchanged, because
				// setFunctionUI ignores null.
				if (intent.getAction().equals(SHOWONE_UPDATE_DATA)) {
					FirstHomeFunctionBean functionBean = (FirstHomeFunctionBean) intent
							.getSerializableExtra("rollHome");

					setFunctionUI(functionBean);
				}
			}
		};
		// 注册广播
		broadcastManager.registerReceiver(mUpdateReceiver,
				intentFilter);
	}

	@Override
	public void onDestroyView() {
		// The receiver is set to null after unregistering, so a repeated onDestroyView does not
		// unregister it twice.
		if (mUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mUpdateReceiver);
			mUpdateReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * 设置功能
	 */
	private void setFunctionUI(final FirstHomeFunctionBean functionBean) {
		// A tap on the card builds a SwitchFirstHomeFunction with this bean; a null bean changes
		// nothing on the card.
		if (functionBean != null) {
			tvTitle.setText(functionBean.getTitle());
			((CommonApplication) mContext.getApplicationContext()).getImgLoader()
					.DisplayImage(functionBean.getImg(), ivShow);
			tvContent.setText(functionBean.getContent());
			rlClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					new SwitchFirstHomeFunction(mContext, functionBean);
				}
			});
		}
	}

	/********************************************************************* * 数据交互部分 ********************************************************************/

	/******************************************************************************* 数据交互类 *****************************************************************************/

	/**
	 * 加载剩余奖品数据类
	 */
	class LoadPrizeCountTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException, and onPostExecute treats null as a
			// load failure.
			JSONObject ob1 = null;

			try {
				List<PostParameter> pps = new ArrayList<PostParameter>();
				// The request is sent with an empty parameter list.
				ob1 = new BusinessHelper().call("cloud/prize/count", pps);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return ob1;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// SUCCESS reads prizeCount, FAIL shows the server's msg, and any other status
					// changes nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 返回成功后
						String count = result.getString("prizeCount");
						if (count != null && !StringUtil.isBlank(count)) {
							llPrizeCount.setVisibility(View.VISIBLE);

							// Splitting on "" yields one string per character, so "125" gives "1",
							// "2", "5". On some Java versions the result starts with an empty
							// string, which the blank check below skips.
							String[] numArray = count.split("");

							for (int i = 0; i < numArray.length; i++) {
								String indexNum = numArray[i];

								Log.d("prizecount", "prizeCount:" + indexNum);

								if (!StringUtil.isBlank(indexNum)) {
									View itemView = LayoutInflater.from(
											mContext).inflate(
											R.layout.item_prizecount, null);
									
									TextView tvPrizeSize = (TextView) itemView
											.findViewById(R.id.tvPrizeCount);
									tvPrizeSize.setText(indexNum);
									
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// setMargins takes pixels, giving 5 px on the left and right
									// of each digit.
									lp.setMargins(5, 0, 5, 0);
									tvPrizeSize.setLayoutParams(lp);
									
									llShowPrizeCount.removeView(tvPrizeSize);
									
									llShowPrizeCount.addView(tvPrizeSize);

								}
							}

						} else {
							llPrizeCount.setVisibility(View.GONE);
						}

					} else if (result != null && result.getInt("status") == Constants.FAIL) {// 返回失败后
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result, meaning the request threw, shows the generic failure toast.
				Toast.makeText(mContext, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
