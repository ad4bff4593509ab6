/*
 * Removes a product from the user's favorites and reports the result with toasts only; no handler
 * is involved. doInBackground sends the token and query.productId to "favorite/delete".
 * onPostExecute shows fixed success or failure texts rather than the server's msg. When the result
 * is null or cannot be parsed, it shows a load-failure toast and writes a log line.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.util.Log;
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

/**
 * 删除收藏商品
 */
public class LoadDeleteFavoriteProduct extends
		AsyncTask<String, Void, JSONObject> {

	String productId;
	private Context myContext;

	public LoadDeleteFavoriteProduct(String productId, Context context) {
		this.productId = productId;
		this.myContext = context;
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
					.getToken(myContext)));
			parameters.add(new PostParameter("query.productId", productId));
			
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("favorite/delete", parameters);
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
				// RELOGIN and any other status fall through without feedback.
				if (result != null && result.getInt("status") == Constants.SUCCESS) {// 提示消息，取消收藏成功
					Toast.makeText(myContext, "取消收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					// 提示消息
					Toast.makeText(myContext, "取消收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(myContext, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
				// The log tag is always ProductListActivity, whichever screen started the task.
				Log.i("ProductListActivity", "JSONException");
			}

		} else {
			Toast.makeText(myContext, "数据加载失败", Toast.LENGTH_SHORT)
					.show();
			Log.i("ProductListActivity", "result==null");
		}
	}
}
