/*
 * Loads up to five recommended shops for the user's stored location and hands them to a Handler as
 * message 3, with the list in msg.obj. It extends the litesuits AsyncTask and ignores execute
 * arguments. A null response, a JSONException and a SystemException from ShopBean.constractList
 * each show a long failure toast without messaging the handler. A fail status does nothing.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 商家推荐列表
 */
public class LoadGetShopListtask extends AsyncTask<String, Void, JSONObject> {
    
    private Context mContext;
    private Handler mHandler;
    
    public LoadGetShopListtask(Context context,Handler mHandler) {
        this.mContext = context;
        this.mHandler = mHandler;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            list.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
            // The page size is fixed at five, and no begin value is sent.
            list.add(new PostParameter("query.pagesize", 5));
            result = new BusinessHelper().call("shop-recommend/search", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if(null != result) {
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                    List<ShopBean> temp = ShopBean.constractList(result.getJSONArray("shops"));
                    Message msg = new Message();
                    msg.what = 3;
                    // The list goes straight into msg.obj, not into a Bundle, so it never needs to
                    // be Serializable.
                    msg.obj = temp;
                    mHandler.sendMessage(msg);
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
            } catch (SystemException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
        }
    }


}
