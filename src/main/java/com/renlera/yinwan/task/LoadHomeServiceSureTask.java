/*
 * Confirms that a home service order is complete by posting the order id from the constructor,
 * with the stored token, to "serve-order/complete". On success it shows the server msg and sends
 * empty message 1; on failure it shows msg and sends 2, so the screen can refresh either way. The
 * re-login status starts LoginActivity. A null response, any other status or a JSONException
 * produces no toast and no message.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renlera.yinwan.activity.LoginActivity;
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
 * 
* 确认家服务
 */
public class LoadHomeServiceSureTask extends AsyncTask<String, Void, JSONObject> {
    
    private Context mContext;
    private String id;
    private Handler mHandler;
    
    public LoadHomeServiceSureTask(Context context,String id,Handler handler) {
        this.mContext = context;
        this.id = id;
        this.mHandler = handler;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            list.add(new PostParameter("accessToken",SharedPrefUtil.getToken(mContext)));
            // The order id is fixed at construction, so execute arguments are not read.
            list.add(new PostParameter("id", id));
            result = new BusinessHelper().call("serve-order/complete", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // The try wraps the null check too, so a response without "status" ends here silently.
        try {
            if(result != null) {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                    ToastUtil.showShort(mContext, result.getString("msg"));//服务成功确认成功提示
                    mHandler.sendEmptyMessage(1);//刷新界面
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    ToastUtil.showShort(mContext, result.getString("msg"));//提示失败原因
                    mHandler.sendEmptyMessage(2);//刷新界面
                }else if(result.getInt("status") == Constants.RELOGIN){
                    // Unlike the success and failure branches, this one shows no msg; no task flag
                    // is set, so mContext must be an Activity.
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
