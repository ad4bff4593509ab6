/*
 * Creates a user recharge of the given price and payment channel through "recharge/save", then
 * starts payment in one of two ways depending on the channel string. When channel equals the one
 * literal channel string tested, the recharge's number goes to the caller's Handler as message 3
 * under "serviceNo". Any other channel opens PayShareWebView on a bank-card payment URL that
 * carries the recharge id. FAIL toasts the server's msg, RELOGIN opens LoginActivity and then
 * toasts, and a null result or a JSONException shows a load-failure toast.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.PayShareWebView;
import com.renlera.yinwan.bean.RechargeBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadSaveRechargeTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Sent as recharge.price exactly as given, with no parsing or checking here.
	 */
	private String price;
	/* 支付渠道 */
	private String channel;
	private Context mContext;
	private Handler mHandler;

	public LoadSaveRechargeTask(String price, String channel, Context context,Handler handler) {
		this.price = price;
		this.mContext = context;
		this.mHandler=handler;
		this.channel = channel;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));	
			parameters.add(new PostParameter("recharge.price", price));
			// Every recharge created here has the same fixed type literal.
			parameters.add(new PostParameter("recharge.type", "用户"));
			parameters.add(new PostParameter("recharge.channel", channel));
			BusinessHelper bsHelper = new BusinessHelper();
			// A SystemException leaves result null, which onPostExecute reports as a load failure.
			result = bsHelper.call("recharge/save", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					// The "recharge" object is turned back into text so fastjson can bind it to
					// RechargeBean; if it is missing, a JSONException leads to the failure toast.
					RechargeBean rechargeBean = JSON.parseObject(result.getJSONObject("recharge").toString(),
							RechargeBean.class);
					// channel must be non-null, because equals is called on it; the comparison is
					// exact and case-sensitive.
					if(channel.equals("支付宝支付")){
						String serviceNo = rechargeBean.getNo();
						Message msg = new Message();
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("serviceNo", serviceNo);
						msg.setData(bundle);
						// Only the recharge number is passed; the handler itself starts this
						// payment path.
						mHandler.sendMessage(msg);
					}else{
						Intent webIntent = new Intent(mContext, PayShareWebView.class);
						webIntent.putExtra("url", "https://api.shop-portal.example/order/wangyin?rechargeId=" + rechargeBean.getId());
						webIntent.putExtra("title", "银行卡支付");
						// The page is opened from mContext with no new-task flag, so mContext
						// needs to be an Activity context.
						mContext.startActivity(webIntent);
					}
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
				}else if(result.getInt("status") == Constants.RELOGIN){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}

}
