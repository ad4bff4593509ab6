/*
 * Marks a feedback entry as supported (favorited) for the logged-in user. It posts the feedback id
 * and the stored token to "favorite/feedback". It extends the litesuits AsyncTask, not the
 * platform one. The id is fixed in the constructor, so any execute arguments are ignored. The
 * response status is read, but no outcome is shown to the user or passed to the caller.
 */
package com.renlera.yinwan.task;

import android.content.Context;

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
* 支持（收藏）反馈
 */
public class LoadFeedBackSupportTask extends AsyncTask<String, Void, JSONObject> {

    private String feedbackId = "";
    private Context myContext;
    
    public LoadFeedBackSupportTask(String id,Context context) {
        this.feedbackId = id;
        this.myContext = context;
    }
    
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject result = null;
        try {
            List<PostParameter> list = new ArrayList<PostParameter>();
            // The id comes from the constructor field rather than params, so execute() may be
            // called with no arguments.
            list.add(new PostParameter("favorite.feedback.id", feedbackId));
            list.add(new PostParameter("accessToken", SharedPrefUtil.getToken(myContext)));
            BusinessHelper mBusinessHelper = new BusinessHelper();
            result = mBusinessHelper.call("favorite/feedback", list);
        } catch (SystemException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A null result skips both status reads; a response without "status" throws JSONException,
        // which is caught below with no output.
        try {
            if (result != null && result.getInt("status") == Constants.SUCCESS) {
                
            } else if (result != null && result.getInt("status") == Constants.FAIL) {
                
            }
        } catch (JSONException e) {
            
        }
    }

}
