/*
 * Changes the quantity of one cart entry on the server and reports the outcome to a Handler by
 * message code. Unlike the other tasks, it extends the platform android.os.AsyncTask.
 * doInBackground posts the token, entry id and new quantity to cart/quantity. onPostExecute sends
 * 4 on SUCCESS and 6 on RELOGIN. It sends 5 on FAIL, on a null reply or on a parse error, with a
 * toast in every case except success.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartCountTsk extends AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	private String id;
	/**
	 * Kept as a String and sent unchanged as cart.quantity.
	 */
	private String quantity;
	private Handler mHandler;
	public UpdateCartCountTsk(String id,String quantity, Context context, Handler handler) {
		this.id=id;
		this.quantity=quantity;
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
			List<PostParameter> parmeters = new ArrayList<PostParameter>();
			parmeters.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			parmeters.add(new PostParameter("id", id));
			parmeters.add(new PostParameter("cart.quantity", quantity));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("cart/quantity", parmeters);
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
				// Any status not matched below sends no message, so a caller waiting for 4, 5 or 6
				// gets nothing.
				if ((result != null) && (result.getInt("status") == Constants.SUCCESS)) {
						mHandler.sendEmptyMessage(4);
				} else if ((result != null) && (result.getInt("status") == Constants.FAIL)) {
					mHandler.sendEmptyMessage(5);
					ToastUtil.showShort(mContext, result.getString("msg"));
				}else if (result.getInt("status")==Constants.RELOGIN) {
					ToastUtil.showShort(mContext, result.getString("msg"));
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				// Parse errors reuse failure code 5, so the handler cannot tell them from a server
				// FAIL.
				mHandler.sendEmptyMessage(5);
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			mHandler.sendEmptyMessage(5);
			Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
