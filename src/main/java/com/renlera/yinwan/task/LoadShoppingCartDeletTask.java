/*
 * Removes one shop's items from the current user's cart on the server. doInBackground sends the
 * saved access token and the shop id to cart/shopDelete. On SUCCESS or FAIL, onPostExecute shows
 * the server's msg as a short toast. Only on success does it also send empty message 3 to the
 * caller's handler.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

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

public class LoadShoppingCartDeletTask extends AsyncTask<String, Void, JSONObject> {


	private Context mContext;
	private Handler mHandler;
	private String shopId;

	public LoadShoppingCartDeletTask(Context context, String shopId,Handler handler) {
		this.shopId=shopId;
		mContext = context;
		mHandler=handler;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject object = null;
		try {
			List<PostParameter> parmeterList = new ArrayList<PostParameter>();
			parmeterList.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			// The shop id is sent under query.shopId, as a String, exactly as given to the
			// constructor.
			parmeterList.add(new PostParameter("query.shopId", shopId));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("cart/shopDelete", parmeterList);
			return object;
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			// A null reply, or any status other than SUCCESS or FAIL, shows nothing and sends no
			// message.
			if (result != null) {
				if ((result != null) && (result.getInt("status") == Constants.SUCCESS)) {
					Toast.makeText(mContext, result.getString("msg"),
							Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(3);
				} else if ((result != null) && (result.getInt("status") == Constants.FAIL)) {
					Toast.makeText(mContext, result.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// A missing status or msg key lands here.
			e.printStackTrace();
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
