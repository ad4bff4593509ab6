/*
 * Loads the privilege list from "privilege/list" without an access token, filtering by grade only
 * when grade is non-blank. It delivers the list to the caller's Handler as message 290 under
 * "privileges", the same shape that LoadPrivilegeMineTask produces. Statuses are handled the same
 * way as in that task: FAIL and RELOGIN toast the server's msg, and RELOGIN also opens
 * LoginActivity. A null result or an exception while reading shows a short toast.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPrivilegeTask extends AsyncTask<String, Void, JSONObject> {

	private Context mContext = null;
	private Handler myHandler;
	private String grade = "";
	public LoadPrivilegeTask(Context context,
			Handler handler, String grade) {
		this.mContext = context;
		this.myHandler = handler;
		this.grade = grade;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			// A blank grade omits query.grade entirely rather than sending an empty value, so the
			// request can carry no parameters at all.
			if(!StringUtil.isBlank(grade)){
				parameters.add(new PostParameter("query.grade", grade));
			}
			BusinessHelper bsHelper = new BusinessHelper();
			result = bsHelper.call("privilege/list", parameters);
		} catch (SystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(result != null){
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {
					// "privileges" must be present; if it is missing, getJSONArray throws
					// JSONException and the load-failure toast appears instead of a message.
					List<PrivilegesBean> temp = PrivilegesBean.constractList(result
							.getJSONArray("privileges"));
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putSerializable("privileges", (Serializable)temp);
					msg.what = 290;
					msg.setData(bd);
					// The handler receives its own copy of the Bundle data through the message,
					// and this task keeps no reference to the list.
					myHandler.sendMessage(msg);
				} else if (result != null && result.getInt("status") == Constants.FAIL) {
					ToastUtil.showShort(mContext, result.getString("msg"));
				}else if(result.getInt("status") == Constants.RELOGIN){
					ToastUtil.showShort(mContext, result.getString("msg"));
					Intent intent = new Intent(mContext, LoginActivity.class);
					// mContext must be an Activity context, because no new-task flag is added to
					// the intent.
					mContext.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
		}
		
	}
}
