/*
 * Submits a gasoline card top-up order and acts on the server's status. onPreExecute shows the
 * given progress dialog, or creates one when none is passed. doInBackground takes account, name,
 * mobile and face price from execute arguments 0 to 3, adds a fixed card type, the token and the
 * stored location id, and posts them to "jiaofei/gasoline-order/save". onPostExecute dismisses the
 * dialog and then branches. Success sends message 1; status -1 sends message 4 with the parsed
 * pending order; the re-login status opens LoginActivity; plain failure only shows the server's
 * msg.
 */
package com.renlera.yinwan.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.GasonlineCardBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 加油卡订单提交
 */
public class LoadGasolineTask extends AsyncTask<String, Void, JSONObject> {

    Context mContext = null;
    Dialog pd = null;
    private Handler mHandler;
    
    public LoadGasolineTask(Context context,Dialog pd,Handler handler) {
        this.mContext = context;
        this.pd = pd;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created lazily, so callers may pass null; it is stored back into pd, so
        // onPostExecute dismisses this same dialog.
        if(pd == null)pd = ProgressDialog.createLoadingDialog(mContext, "提交中……");
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            // The caller must pass at least four strings in this exact order; fewer throws
            // ArrayIndexOutOfBoundsException on the background thread.
            list.add(new PostParameter("gasolineOrder.account", params[0]));
            list.add(new PostParameter("gasolineOrder.name", params[1]));
            list.add(new PostParameter("gasolineOrder.mobile", params[2]));
            list.add(new PostParameter("gasolineOrder.facePrice", params[3]));
            // The card type is a constant, so every order from this task is submitted with the
            // same type whatever the caller passes.
            list.add(new PostParameter("gasolineOrder.type", "中石化"));
            list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
            list.add(new PostParameter("gasolineOrder.location.id", 
                    SharedPrefUtil.getLocationId(mContext)));
            // A SystemException leaves result null, which onPostExecute reports as a server error.
            result = new BusinessHelper().call("jiaofei/gasoline-order/save", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // The dialog is dismissed before any branch, so it closes on every outcome, including a
        // null result.
        if(pd != null)pd.dismiss();
        if(result != null) {
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {//提交成功
                    Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();//提示提交成功
                    mHandler.sendEmptyMessage(1);//状态不变正在审核中
                } else if (result != null && result.getInt("status") == Constants.FAIL) {//提交失败
                    ToastUtil.showShort(mContext, result.getString("msg"));//提示提交失败
                } else if(result.getInt("status") == -1){//重复提交
                    ToastUtil.showShort(mContext, result.getString("msg"));//提示上一次提交的订单正在审核中
                    GasonlineCardBean bean = 
                            com.alibaba.fastjson.JSONObject.parseObject(result.get("gasolineOrder").toString(), GasonlineCardBean.class);//解析
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("gasonline", bean);//存储解析后的订单数据
                    Message msg = new Message();//构造消息
                    msg.setData(bundle);
                    msg.what = 4;
                    mHandler.sendMessage(msg);//消息
                }else if(result.getInt("status") == Constants.RELOGIN){//凭证错误
                    ToastUtil.showShort(mContext, result.getString("msg"));
                    Intent intentLogin = new Intent(mContext,LoginActivity.class);
                    // No FLAG_ACTIVITY_NEW_TASK is set, so mContext must be an Activity for this
                    // start to work.
                    mContext.startActivity(intentLogin);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            // A null result gets a different toast from a parse failure, so the two cases can be
            // told apart on screen.
            Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
        }
    }

}
