/*
 * Shows one neighbour's profile, taken from the intent extra "bodyInfo" as a UserBean, plus an
 * optional "location" LocationBean that names their village. onCreate reads both extras, then
 * findView binds the views and fills every field known locally. Two background tasks then fill the
 * rest from the server. One posts the logged-in user's access token to "card/mine" and shows the
 * card's grade text. The other asks "topic/listSize" for the shown user's topic count and latest
 * topic. Taps go back, open the fuller profile screen with the same bean, or open a one-to-one
 * chat with this user.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighbourBodyDetailActivity extends UIBaseActivity implements
		View.OnClickListener {

	private TextView tvmoreleft; // 左上更多
	private Button btnmoreright; // 右上更多
	private LinearLayout llmoreback; // 标题栏返回
	private CircularImage ivUserPhoto; // 用户头像
	private TextView tvNameTitle; // 标题上的用户名

	/**
	 * Profile being shown; findView dereferences it, so the "bodyInfo" extra must be present with
	 * a non-null male flag and id.
	 */
	private UserBean userBean;

	private Context mContext = this;

	// 基本信息

	private TextView tvName;
	private ImageView ivSex;
	private TextView tvVIPLevel;
	private TextView tvVillage;
	private TextView tvBlogsNum;
	private ImageView ivBlogIcon; // 小区内容查看
	private TextView tvBlogsTitle;
	private TextView tvPosition;
	private TextView tvSignature;
	private LinearLayout llPersonInfo;
	/**
	 * Null when the intent carries no "location" extra; findView then hides the village text
	 * instead of filling it.
	 */
	private LocationBean locationBean;
	private Button btnSubmitAdd;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbour_bodydetail_layout);

		// Both extras are read before findView, which fills views from them.
		userBean = (UserBean) getIntent().getSerializableExtra("bodyInfo");
		locationBean = (LocationBean) getIntent().getSerializableExtra(
				"location");
		findView();
		// The tasks start only after findView so their onPostExecute finds every view bound; they
		// run independently and may finish in either order.
		new LoadCardViewTask().execute();
		new LoadNewToppic().execute();
	}

	@Override
	public void findView() {
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("详细资料");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		ivUserPhoto = (CircularImage) findViewById(R.id.ivUserPhoto);
		tvNameTitle = (TextView) findViewById(R.id.tvNameTitle);

		tvName = (TextView) findViewById(R.id.tvName);
		ivSex = (ImageView) findViewById(R.id.ivSex);
		tvVillage = (TextView) findViewById(R.id.tvVillage);
		tvBlogsNum = (TextView) findViewById(R.id.tvBlogsNum);
		ivBlogIcon = (ImageView) findViewById(R.id.ivBlogIcon);
		tvBlogsTitle = (TextView) findViewById(R.id.tvBlogsTitle);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvSignature = (TextView) findViewById(R.id.tvSignature);
		tvVIPLevel = (TextView) findViewById(R.id.tvVIPLevel);

		llPersonInfo = (LinearLayout) findViewById(R.id.llPersonInfo);
		llPersonInfo.setOnClickListener(this);

		btnSubmitAdd = (Button) findViewById(R.id.btnSubmitAdd);
		btnSubmitAdd.setOnClickListener(this);

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(userBean.getPhoto(), ivUserPhoto);
		tvName.setText(userBean.getNickname());

		// The sex flag is a string compared with "true"; any other value, such as "false" or "",
		// shows the woman icon.
		if (userBean.getMale().equals("true")) {
			ivSex.setBackground(getResources().getDrawable(R.drawable.sex_man));
		} else {
			ivSex.setBackground(getResources()
					.getDrawable(R.drawable.sex_woman));
		}

		tvSignature.setText(userBean.getIntro());
		if (locationBean != null) {
			tvVillage.setText(locationBean.getName());
		} else {
			tvVillage.setVisibility(View.GONE);
		}
		// The chat button is hidden when this profile's id equals the id of the user bean saved in
		// shared preferences.
		String curId = userBean.getId();
		String userId = SharedPrefUtil.getUserBean(context).getId();
		if (curId.equals(userId)) {
			btnSubmitAdd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback: {
			finish();
		}
			break;

		// Hands the same bean on unchanged, under the same "bodyInfo" key this screen reads.
		case R.id.llPersonInfo: {
			Intent intent = new Intent(context, NeighbourBodyInfoActivity.class);
			intent.putExtra("bodyInfo", userBean);
			startActivity(intent);
		}
			break;

		case R.id.btnSubmitAdd: {

			// The chat is keyed by getEasemobId, not the profile id used elsewhere; the "" +
			// prefix turns each value into a string, so a null field arrives as the text "null".
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("userId", "" + userBean.getEasemobId());
			intent.putExtra("nickName", "" + userBean.getNickname());
			intent.putExtra("photo", "" + userBean.getPhoto());
			intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
			startActivity(intent);
		}
			break;

		}
	}

	// 获取会员卡信息
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Returns null when the call throws SystemException; onPostExecute then only hides the
		 * progress bar.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> ls = new ArrayList<PostParameter>();
				ls.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(context)));
				result = new BusinessHelper().call("card/mine", ls);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// The progress bar is shared by both tasks, so whichever finishes first hides it.
			if (progressbar != null)
				progressbar.setVisibility(View.GONE);

			// Every branch checks result for null, so a null result skips them all; a status other
			// than SUCCESS, FAIL or RELOGIN is ignored too.
			try {

				// 如果请求成功
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					// The "card" object is reparsed with fastjson into CardBean; a missing "card"
					// key throws JSONException and lands in the catch.
					CardBean cardBean = JSON.parseObject(result
							.getJSONObject("card").toString(), CardBean.class);
					tvVIPLevel.setText(cardBean.getGradeStr());
				}
				// 如果请求返回结果错误
				else if (result != null && result.getInt("status") == Constants.FAIL) {
					// 弹出Toast提示信息
					ToastUtil.showShort(mContext, result.getString("msg"));
				}// token 失效
				else if (result != null && result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					// RELOGIN opens the login screen on top of this one without finishing it.
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached on a missing or non-numeric "status", a missing "msg" or a missing
				// payload object.
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
				return;
			}

		}
	}

	// 查询最新的话题
	class LoadNewToppic extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> ls = new ArrayList<PostParameter>();
				// Unlike the card request, this one is scoped by the shown user's id and sends no
				// access token.
				ls.add(new PostParameter("query.userId", userBean.getId()));
				result = new BusinessHelper().call("topic/listSize", ls);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (progressbar != null)
				progressbar.setVisibility(View.GONE); // 隐藏进度条

			try {
				// 如果请求成功
				if (result != null && result.getInt("status") == Constants.SUCCESS) {

					// Needs both a "topic" object and an integer "size"; if either is missing the
					// catch shows the failure toast and no view is updated.
					Topic topicBean = JSON.parseObject(
							result.getJSONObject("topic").toString(),
							Topic.class);
					int size = result.getInt("size");
					tvBlogsNum.setText("" + size);
					// Emoticon codes in the content are turned into small images by SmileUtils, so
					// the text is set as spannable.
					tvBlogsTitle.setText(
							SmileUtils.getSmallSmiledText(mContext,
									topicBean.getContent()),
							TextView.BufferType.SPANNABLE);
					String topicImg = topicBean.getImgs();
					// A null, empty or whitespace-only image string hides the icon; otherwise the
					// whole string goes to the image loader as one address.
					if (topicImg == null || topicImg.trim().equals("")) {
						ivBlogIcon.setVisibility(View.GONE);
					} else {
						((CommonApplication) context.getApplicationContext())
								.getImgLoader().DisplayImage(topicImg,
										ivBlogIcon); // 绑定话题图标
					}

				}// 如果请求返回结果错误
				else if (result != null && result.getInt("status") == Constants.FAIL) {
					// 弹出Toast提示信息
					ToastUtil.showShort(mContext, result.getString("msg"));
				}// token 失效
				else if (result != null && result.getInt("status") == Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					startActivity(new Intent(mContext, LoginActivity.class));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

}
