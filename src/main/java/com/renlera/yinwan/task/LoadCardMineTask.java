/*
 * Fetches the user's membership card and passes it to the handler as a CardBean. doInBackground
 * sends only the stored access token to "card/mine". onPostExecute uses fastjson to parse the
 * "card" field into a CardBean and sends it as a what=2 message under the key "cardBean". A FAIL
 * status toasts the server's msg, RELOGIN opens LoginActivity, and a null result or JSON error
 * shows a long load-failure toast.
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
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取会员卡
 */
public class LoadCardMineTask extends AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	private Handler mHandler;

	public LoadCardMineTask(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.mHandler = handler;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("card/mine", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if (result != null) {
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {// 成功
					// getString returns the card object as JSON text, which fastjson maps onto
					// CardBean's fields; calling toString on that String returns it unchanged.
					CardBean cardBean = JSON.parseObject(result.getString(
							"card").toString(), CardBean.class);
					
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putSerializable("cardBean", cardBean);
					// The handler receives only what=2 on success; no message is sent on any
					// failure path, so the caller learns of failures only through toasts or
					// navigation.
					msg.what = 2;
					msg.setData(bd);
					mHandler.sendMessage(msg);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {	
					ToastUtil.showShort(mContext, result
							.getString("msg"));
				}else if (result.getInt("status") == Constants.RELOGIN) {
					// The relogin branch opens the login screen without showing the server's msg.
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
		}
	}

}
