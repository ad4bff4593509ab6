/*
 * Fetches one shop's details on a background thread and hands the parsed result to a
 * caller-supplied Handler. doInBackground posts the stored shop id to the shop/view endpoint
 * through BusinessHelper. It returns the JSON reply, or null when the call throws SystemException.
 * onPostExecute then runs with that reply: a success status becomes a ShopBean sent in a message
 * with what 1, and a fail status becomes a long toast of the server's msg.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class LoadShopDetailTask extends  AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	private Handler mHandler;
	private String shopId;
	public LoadShopDetailTask(Context context,String shopId,Handler handler) {
		mContext=context;
		this.shopId=shopId;
		mHandler=handler;
		
	}

	/**
	 * The varargs given to execute are ignored; the shop id comes from the constructor.
	 */
	@Override
	protected JSONObject doInBackground(String... arg0) {
		JSONObject object = null;
		try {
			List<PostParameter> parametres = new ArrayList<PostParameter>();
			parametres.add(new PostParameter("id", shopId));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("shop/view", parametres);
			return object;
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A null reply from a failed call is dropped here with no message and no toast, and so is
		// any status other than SUCCESS or FAIL.
		if (result != null) {
			try {
				if (result.getInt("status") == Constants.SUCCESS) {
					ShopBean shopBean = com.alibaba.fastjson.JSONObject.parseObject(result.getString("shop"), ShopBean.class);
					Message message=new Message();
					message.what=1;
					Bundle data=new Bundle();
					// The handler has to read the bean back from the bundle under the key
					// shopBean.
					data.putSerializable("shopBean", shopBean);
					message.setData(data);
					mHandler.sendMessage(message);
				}else if (result.getInt("status")==Constants.FAIL) {
					Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShort(mContext, "数据异常");
			}
		}
	}
}
