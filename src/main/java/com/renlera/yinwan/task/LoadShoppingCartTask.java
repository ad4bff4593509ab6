/*
 * Loads the current user's cart grouped by shop and delivers it to a Handler. doInBackground posts
 * the access token to cart/shop, adding a shop filter when shopId is non-zero. onPostExecute maps
 * the reply status onto actions. SUCCESS sends message 1 with the shop list in its bundle, FAIL
 * sends empty message 2, and RELOGIN shows the msg and opens LoginActivity. Null replies and parse
 * errors show a long 数据加载失败 toast.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.CartShopResponse;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadShoppingCartTask extends AsyncTask<String, Void, JSONObject> {


	private Context mContext;
	private Handler mHandler;
	/**
	 * Must not be null, because doInBackground calls toString on it; 0 means no shop filter.
	 */
	private Integer shopId;

	public LoadShoppingCartTask(Context context, Handler handler,Integer shopId) {
		mContext = context;
		mHandler=handler;
		this.shopId=shopId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			// An Integer's toString is never blank, so only the zero test matters: 12 adds
			// query.shopId=12, while 0 sends the token alone.
			if (!StringUtil.isBlank(shopId.toString())&&shopId!=0) {
				parameters.add(new PostParameter("query.shopId",shopId.intValue()));
			}
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("cart/shop", parameters);
			return object;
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
				if ((result != null) && (result.getInt("status") == Constants.SUCCESS)) {

					List<CartShopResponse> temp = CartShopResponse.constractList(result
							.getJSONArray("shops"));
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// The handler reads the list back under shoppingList; the cast needs the
					// returned list to be Serializable.
					bundle.putSerializable("shoppingList", (Serializable) temp);
					msg.what = 1;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else if ((result != null) && (result.getInt("status") == Constants.FAIL)) {
					mHandler.sendEmptyMessage(2);
				}else  if (result.getInt("status")==Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
		}
	}
}
