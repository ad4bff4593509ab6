/*
 * Adds a repair appointment to the logged-in user's favorites. It posts the repair id, passed as
 * the first execute argument, together with the stored access token to "favorite/repair". The
 * response is returned to onPostExecute, which only calls super, so neither the user nor the
 * caller is told the result.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
* 维修预约收藏
 */
public class LoadFavoriteRepairTask extends AsyncTask<String, Void, JSONObject> {

    Context mContext = null;
    
    public LoadFavoriteRepairTask(Context context) {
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
            // execute must be given at least one argument; with none, params[0] throws
            // ArrayIndexOutOfBoundsException on the background thread.
            list.add(new PostParameter("favorite.repair.id", params[0]));
            result = new BusinessHelper().call("favorite/repair", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }

}
