/*
 * Queries the phone top-up discount for parameters that the caller prepares, and delivers the
 * parsed card data to a Handler. The parameters arrive through the constructor, so doInBackground
 * only posts them to "ofpay/tel/query" and ignores execute arguments. On success the "ofPayCard"
 * object is mapped with fastjson onto OfPayCardBean and sent as message 1 under bundle key
 * "ofPayCard". On failure the server msg is shown and empty message 5 is sent. A missing response
 * or a parse error only shows a toast.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.bean.OfPayCardBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

 /**
 * 
* 话费折扣查询
  */
public class LoadGetMobileDisTask extends AsyncTask<String, Void, JSONObject> {
    
    /**
     * Handlers must treat what == 1 as this success message; the failure message uses the literal
     * 5 instead of a constant.
     */
    private static final int GET_CARD_DISCOUNT = 1;// 获取充值话费折扣信息status 成功时候数据标记

    private Context mContext;
    /**
     * The caller's own list object is kept, so entries added to it before doInBackground runs are
     * included in the request.
     */
    private List<PostParameter> parameters;
    private Handler mHandler;

    public LoadGetMobileDisTask(Context context, List<PostParameter> list,Handler handler) {
        this.mContext = context;
        this.parameters = list;
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            result = new BusinessHelper().call("ofpay/tel/query", parameters);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result != null) {// 有数据
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                    OfPayCardBean card = 
                            JSON.parseObject(result.getString("ofPayCard").toString(),OfPayCardBean.class);
                    Bundle bundle = new Bundle();
                    Message msg = new Message();
                    bundle.putSerializable("ofPayCard", card);
                    msg.what = GET_CARD_DISCOUNT;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    ToastUtil.showShort(mContext, result.getString("msg"));
                    mHandler.sendEmptyMessage(5);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors show a toast but send no message, so a handler waiting for 1 or 5
                // gets neither.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        } else {// 没有加载到数据
            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

}
