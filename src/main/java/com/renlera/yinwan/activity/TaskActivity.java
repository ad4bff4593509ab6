/*
 * Loads the signed-in user's task list from the server and shows it in a list. onCreate reads the
 * stored access token and starts LoadTaskList. The background step posts it to "task/mine" through
 * BusinessHelper. The UI step either fills the ListView through TaskAdapter or shows a reason in
 * tvReminder. tvReminder is only made visible on a failure path, so a successful load shows just
 * the list.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.TaskAdapter;
import com.renlera.yinwan.bean.TaskInfoBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表
 *
 */
public class TaskActivity extends UIBaseActivity implements View.OnClickListener{
    private Context mContext = this;
    private TextView tvmoreleft;
    private Button btnmoreright;
    private LinearLayout llmoreback;
    private ListView lvData;
    private TextView tvReminder;
    private String tag = TaskActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        findView();

        // The token is read once here and given to the task through its constructor; execute()
        // passes no parameters and doInBackground ignores params.
        String access_token = SharedPrefUtil.getToken(mContext);
        new LoadTaskList(access_token).execute();
    }

    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("任务");
        tvReminder = (TextView) findViewById(R.id.tvReminder);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        lvData = (ListView) findViewById(R.id.lvData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
        }
    }

    /**
     * 获取任务列表
     */
    class LoadTaskList extends AsyncTask<String, Void, JSONObject> {
        private String accessToken;

        protected LoadTaskList(String accessToken){
            this.accessToken = accessToken;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                List<PostParameter> paramList = new ArrayList<PostParameter>();
                paramList.add(new PostParameter("accessToken", accessToken));
                // The request carries one parameter, "accessToken"; a SystemException is logged
                // and leaves json null, which onPostExecute treats as a failed load.
                json = new BusinessHelper().call("task/mine", paramList);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // progressbar comes from the base activity and is hidden whatever the outcome.
            if( progressbar != null ){
                progressbar.setVisibility(View.GONE);
            }
            if(result != null){
                try {
                    // Only a "status" equal to Constants.SUCCESS leads to the list; any other
                    // status shows the server's "msg" text instead.
                    if(result.getInt("status") == Constants.SUCCESS){
                        Log.d(tag,"tasks:"+result.toString());
                        // The "tasks" array is turned into beans and a new adapter is set each
                        // time a load finishes.
                        List<TaskInfoBean> taskBean = TaskInfoBean.constractList(result.getJSONArray("tasks"));
                        TaskAdapter adapter = new TaskAdapter(mContext,taskBean);
                        lvData.setAdapter(adapter);

                    }else{
                        tvReminder.setVisibility(View.VISIBLE);
                        tvReminder.setText(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvReminder.setVisibility(View.VISIBLE);
                    tvReminder.setText("数据加载失败");
                } catch (SystemException e) {
                    e.printStackTrace();
                    tvReminder.setVisibility(View.VISIBLE);
                    tvReminder.setText("数据加载失败");
                }
            } else {
                // A null result means the request itself failed in doInBackground.
                tvReminder.setVisibility(View.VISIBLE);
                tvReminder.setText("数据加载失败");
            }
        }
    }
}
