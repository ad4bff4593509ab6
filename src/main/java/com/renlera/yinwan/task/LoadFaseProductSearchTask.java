/*
 * Fetches one page of a shop's products in a single category, newest first, and reports the
 * outcome to the caller's Handler. The constructor fixes the shop, the category and the begin
 * value. doInBackground builds the query and posts it to "product/search", and returns null when
 * the call throws SystemException. onPostExecute runs on the UI thread. It turns a success
 * response into message 290, carrying the product list and the page count, and sends one message
 * for each outcome it checks.
 */
package com.renlera.yinwan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.base.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 商家商品按分类查询任务
 */
public class LoadFaseProductSearchTask extends AsyncTask<String, Void, JSONObject> {

    private Context mContext = null;
    private Handler myHandler;
    private String shopId = "", categoryId = "";
    /**
     * Start position, sent unchanged as query.begin; the task itself never advances it.
     */
    private int begin;
    
    public LoadFaseProductSearchTask(Context mContext, Handler myHandler,String shopId,String categoryId,int begin) {
        this.mContext = mContext;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.myHandler = myHandler;
        this.begin = begin;
    }

    @Override
    protected void onPreExecute() {
    }

    
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            list.add(new PostParameter("query.shopId", shopId));
            list.add(new PostParameter("query.order", "addTime"));
            // With query.order set to addTime, a true desc flag asks for the most recently added
            // products first.
            list.add(new PostParameter("query.desc", true));
            list.add(new PostParameter("query.productCategoryId", categoryId));
            list.add(new PostParameter("query.begin", begin));
            // If this throws, result stays null, and onPostExecute maps that to message 277
            // without a toast.
            result = new BusinessHelper().call("product/search", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A null result, a parse failure or any other status sends empty message 277, so the
        // caller can end the load.
        if(null != result) {
            try {
                if (result != null && result.getInt("status") == Constants.SUCCESS) {
                    // If constractList or the "totalPage" read throws, control jumps to a catch
                    // before any message is built, so the handler never gets both 290 and 277.
                    List<ProductBean> temp = ProductBean.constractList(result.getJSONArray("products"));
                    int total = result.getInt("totalPage");
                    Message msg = new Message();
                    msg.what = 290;
                    // The page count goes both in msg.obj and under bundle key "total", so a
                    // handler may read either one.
                    msg.obj = total;
                    Bundle bundle = new Bundle();
                    // The cast needs the list object returned by constractList to implement
                    // Serializable; if it does not, a ClassCastException escapes both catches.
                    bundle.putSerializable("productdata", (Serializable)temp);
                    bundle.putInt("total", total);
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    // Status 0 sends empty message 276.
                    myHandler.sendEmptyMessage(276);
                } else {
                    myHandler.sendEmptyMessage(277);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The toast appears only for parse and bean-building errors, not for a null
                // response.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
                myHandler.sendEmptyMessage(277);
            } catch (SystemException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
                myHandler.sendEmptyMessage(277);
            }
        } else {
            myHandler.sendEmptyMessage(277);
        }
    }

}
