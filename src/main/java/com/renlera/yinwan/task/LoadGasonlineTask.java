/*
 * Posts a gasoline card request to "jiaofei/gasonline-car" and shows a progress dialog while it
 * runs. The account, name, mobile and price come from execute arguments 0 to 3, followed by a
 * fixed card type, the token and the location id. It takes no Handler. After dismissing the
 * dialog, its only visible output is a "数据加载失败" toast, shown when no response arrives or the
 * status cannot be parsed.
 */
package com.renlera.yinwan.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

/**
 * 
* 加油卡
 */
public class LoadGasonlineTask extends AsyncTask<String, Void, JSONObject> {

    Context mContext = null;
    Dialog pd = null;
    
    public LoadGasonlineTask(Context context,Dialog pd) {
        this.mContext = context;
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created lazily when none is passed in, and kept in pd so that the same
        // instance is dismissed later.
        if(pd == null)pd = ProgressDialog.createLoadingDialog(mContext, "提交中……");
        pd.show();
    }

    
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            // At least four execute arguments are required, in the order account, name, mobile,
            // price.
            list.add(new PostParameter("gasonlineCard.account", params[0]));
            list.add(new PostParameter("gasonlineCard.name", params[1]));
            list.add(new PostParameter("gasonlineCard.mobile", params[2]));
            list.add(new PostParameter("gasonlineCard.price", params[3]));
            list.add(new PostParameter("gasonlineCard.type", "中石化"));
            list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
            // The location id is sent under a plain "locationId" key, not under the gasonlineCard
            // prefix used by the other fields.
            list.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
            result = new BusinessHelper().call("jiaofei/gasonline-car", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Dismissing first closes the dialog on every path, including a null result.
        if(pd != null)pd.dismiss();
        if(result != null) {
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            // A null result means BusinessHelper.call threw SystemException in the background.
            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

}
