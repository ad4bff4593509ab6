/*
 * Loads one page of the user's home service orders and hands them to a Handler. The page start
 * comes from the first execute argument. The "serveOrders" text is mapped with fastjson into
 * HomeServiceBean objects and sent as message 1, with bundle keys "serviceData" and "totalPage". A
 * fail status shows msg and sends 2; the re-login status shows msg and opens LoginActivity. Null
 * responses and JSON errors send nothing, so the caller must cope with getting no reply.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.HomeServiceBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 家服务
 */
public class LoadHomeServiceTask extends AsyncTask<String, Void, JSONObject> {
    
    private Context context;
    private Handler mHandler;
    public LoadHomeServiceTask(Context context,Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            list.add(new PostParameter("accessToken",SharedPrefUtil.getToken(context)));
            // The order type filter is sent as the string "2" on every request from this task.
            list.add(new PostParameter("query.type", "2"));
            // execute must get the begin value as its first argument; with none, the background
            // thread throws.
            list.add(new PostParameter("query.begin", params[0]));
            BusinessHelper helper = new BusinessHelper();
            result = helper.call("serve-order/mine",list);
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
                if(result.getInt("status") == Constants.SUCCESS){
                    // org.json getString returns the array as JSON text, which fastjson's
                    // parseArray maps element by element onto HomeServiceBean.
                    List<HomeServiceBean> serviceList = JSONArray.parseArray(result.getString("serveOrders"), HomeServiceBean.class);
                    Bundle bundle = new Bundle();
                    // The cast requires the list returned by parseArray to be Serializable; the
                    // bundle stores it under "serviceData".
                    bundle.putSerializable("serviceData", (Serializable)serviceList);
                    // totalPage is read after the list is parsed, so if it is missing a
                    // JSONException skips the send and the handler gets nothing.
                    bundle.putInt("totalPage", result.getInt("totalPage"));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }else if(result.getInt("status") == Constants.FAIL){
                    ToastUtil.showShort(context, result.getString("msg"));
                    mHandler.sendEmptyMessage(2);
                }else if(result.getInt("status") == Constants.RELOGIN){
                    ToastUtil.showShort(context, result.getString("msg"));
                    // No task flag is set, so context must be an Activity for this start to
                    // succeed.
                    context.startActivity(new Intent(context,LoginActivity.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
}
