/*
 * Shows a loading dialog, then fetches the user's shop orders from "shop-order/mine", filtered to
 * state 3, sorted by addTime descending and starting at begin. It opens a bank-card payment web
 * page for the first order returned and finishes the calling activity. The dialog is either passed
 * in or created in onPreExecute, and onPostExecute dismisses it before the result is examined. A
 * null result, a FAIL status, or a JSON or SystemException each show a long toast, while an empty
 * order list does nothing.
 */
package com.renlera.yinwan.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext;
	private Activity mActivity;
	private int begin;
	/**
	 * May be null at construction; onPreExecute then creates one, so later steps always see a
	 * dialog.
	 */
	Dialog pd;
	
	public LoadOrderListTask(Context context, Activity activity,
			int begin, Dialog pd) {
		this.mContext = context;
		this.mActivity = activity;
		// Sent unchanged as query.begin with each request.
		this.begin = begin;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		if (pd == null) {
			pd = ProgressDialog.createLoadingDialog(mContext,
					"正在生成订单...");
		}
		pd.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// The access token is read from shared preferences on the background thread.
			parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
			parameters.add(new PostParameter("query.states", "3"));
			parameters.add(new PostParameter("query.order", "addTime"));
			parameters.add(new PostParameter("query.desc", "true"));
			parameters.add(new PostParameter("query.begin", begin));
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("shop-order/mine", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Dismissing before any parsing closes the dialog on every outcome, including the
		// exception paths.
		if(pd != null){
			pd.dismiss();
		}
		if (result != null) {
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					List<OrderBean> temp = OrderBean.constractList(result
							.getJSONArray("shopOrders"));
					// Only element 0 is used, which under the addTime descending order is the most
					// recently added order; an empty list leaves the screen open with no message.
					if(temp.size()>0){
						OrderBean orderBean = temp.get(0);
						String orderIdString = orderBean.getId();
						Intent webIntent = new Intent(mContext, UrlWebView.class);
						webIntent.putExtra("url", "https://api.shop-portal.example/order/wangyin?shopOrderId=" + orderIdString);
						webIntent.putExtra("title", "银行卡支付");
						
						webIntent.putExtra("onKey", true);
						
						mActivity.startActivity(webIntent);
						// Finishing right after startActivity removes this activity from the back
						// stack, so leaving the web page does not return here.
						mActivity.finish();
					}
					
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_LONG).show();
		}
	}

}
