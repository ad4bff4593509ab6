/*
 * Creates a chat group on the server for a set of users and opens the chat screen for it.
 * doInBackground posts the group fields to group/save: the member ids, name and image from the
 * constructor, plus the saved location id and access token. onPostExecute parses the group from
 * the reply and starts ChatActivity in group mode with its Easemob group id. A FAIL status still
 * opens the chat when the reply carries a group. LoadShopUsersTask starts this task when a shop
 * has more than one user.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.bean.GroupBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.activity.ChatActivity;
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
 * 商家建群
 *
 */
public class LoadShopGroupTask extends AsyncTask<String, Void, JSONObject> {
	private Context mContext;
	/**
	 * A comma-separated id list; LoadShopUsersTask builds it with a trailing comma, for example
	 * "3,7,".
	 */
	private String userIds = "";
	private String groupHead = "";
	private String groupName = "";

	public LoadShopGroupTask(Context context,String userIds,String groupHead,String groupName) {
		mContext = context;
		this.userIds=userIds;
		this.groupHead = groupHead;
		this.groupName = groupName;
	}

	@Override
	protected JSONObject doInBackground(String... arg0) {
		JSONObject object = null;
		try {
			List<PostParameter> postParametres = new ArrayList<PostParameter>();
			postParametres.add(new PostParameter("group.location.id", SharedPrefUtil
					.getLocationId(mContext)));
			// Fixed values: the group is open, capped at 200 members, with description 无 and an
			// empty type.
			postParametres.add(new PostParameter("group.open", true));
			postParametres.add(new PostParameter("group.name", groupName));
			postParametres.add(new PostParameter("userIds", userIds));
			postParametres.add(new PostParameter("group.maxNumber", 200));
			postParametres.add(new PostParameter("group.img", groupHead));
			postParametres.add(new PostParameter("group.description", "无"));
			postParametres.add(new PostParameter("group.type", ""));
			postParametres.add(new PostParameter("accessToken", SharedPrefUtil
					.getToken(mContext)));
			BusinessHelper helper = new BusinessHelper();
			object = helper.call("group/save", postParametres);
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
				// The null test repeats the outer one, so only the status picks the branch; a
				// status other than SUCCESS or FAIL shows nothing.
				if ((result != null) && (result.getInt("status") == Constants.SUCCESS)) {
					GroupBean groupbean = JSON.parseObject(result.getString("group")
							.toString(), GroupBean.class);
					Intent intent = new Intent(mContext, ChatActivity.class);
					// CHATTYPE_GROUP goes with groupId. The one-to-one path in LoadShopUsersTask
					// pairs CHATTYPE_SINGLE with userId.
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId",
							groupbean.getEasemobGroupId());
					mContext.startActivity(intent);
				}else if ((result != null) && (result.getInt("status") == Constants.FAIL)) {
					// On FAIL the group field is parsed as well. getString throws JSONException
					// when the key is absent, and that case ends in the 数据异常 toast, not in the
					// else branch below.
					GroupBean groupbean = JSON.parseObject(result.getString("group")
							.toString(), GroupBean.class);
					// A null bean shows 获取信息失败 instead of opening the chat.
					if (groupbean!=null) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
						intent.putExtra("groupId",
								groupbean.getEasemobGroupId());
						mContext.startActivity(intent);
					}else {
						ToastUtil.showShort(mContext, "获取信息失败");
					}
				}
			} catch (JSONException e) {
				ToastUtil.showShort(mContext, "数据异常");
			}
		}else {
			// A null reply means the call threw SystemException in doInBackground.
			ToastUtil.showShort(mContext, "服务器异常");
		}
	}
}
