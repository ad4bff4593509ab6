/*
 * Removes a repair favorite. It posts the first execute argument as "id", with the stored access
 * token, to "favorite/unRepair". The only visible output is a long "数据加载失败" toast, shown when no
 * response arrives or when the status field cannot be read. Nothing is ever sent back to the
 * caller, so a screen that lists favorites has to refresh itself.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 维修预约取消收藏
 */
public class LoadFavoriteUnRepairTask extends AsyncTask<String, Void, JSONObject> {

    Context mContext = null;
    
    public LoadFavoriteUnRepairTask(Context context) {
        this.mContext = context;
    }
    @Override
    protected void onPreExecute() {
    }

    
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
            // params[0] is required; calling execute with no arguments throws on the background
            // thread.
            list.add(new PostParameter("id", params[0]));
            result = new BusinessHelper().call("favorite/unRepair", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A null result here means BusinessHelper.call threw SystemException in doInBackground.
        if(result != null) {
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the response has no integer "status" field.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
        }
    }

}
