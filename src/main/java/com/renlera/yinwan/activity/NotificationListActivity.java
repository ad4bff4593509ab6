/*
 * Shows the signed-in user's notifications in a paged list that asks for more pages as the user
 * scrolls, and lets the user clear them all. onCreate wires the views and then, only when the
 * network is available, runs LoadMessageListTask for page 1. Each page that loads is appended to
 * notificationList, which the adapter shares. onLoadMore goes through loadMoreData, which uses
 * begin, total and totalLinShi to decide whether another page exists. The clear button opens a
 * confirm dialog that runs LoadMessageClearTask, and LoadDeletNotificationTask deletes one
 * notification by id and then requests page 1 again.
 */
package com.renlera.yinwan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.NotificationAdapter;
import com.renlera.yinwan.bean.NotificationBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:NotificationListActivity
 * @Description:消息中心
 */
public class NotificationListActivity extends UIBaseActivity implements View.OnClickListener,
        CustomListView.OnLoadMoreListener {
    // 标题栏清空按钮
    private Button btnmoreright;
    // 标题栏标题
    private TextView tvmoreleft;
    // 标题栏返回布局
    private LinearLayout llmoreback;

    /**
     * Empty-state text, shown when the server answers FAIL for the list or after a successful
     * clear.
     */
    private TextView tvNoData;
    /**
     * Only used to delay the next page request by 500 ms; created in findview, so findview must
     * run before any load more.
     */
    private Handler mHandler;

    private CustomListView cmlvMessageList;
    /**
     * The adapter holds this same list, so tasks change it in place and then call
     * notifyDataSetChanged; replacing it with a new list would leave the adapter on the old one.
     */
    private List<NotificationBean> notificationList = new ArrayList<NotificationBean>();
    private NotificationAdapter notificationAdapter;
    /**
     * Page number of the newest page requested, starting at 1.
     */
    private int begin = 1;
    /**
     * Page count from the server's totalPage field, updated after each successful list load.
     */
    private int total = 1;
    /**
     * Count of pages requested so far; loadMoreData raises it as soon as it schedules a request,
     * so a second scroll event during the 500 ms delay sees the raised count and does not schedule
     * the same page twice.
     */
    private int totalLinShi = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagecenter_list_layout);

        findview();
        if (NetUtil.checkNet(this)) {
            notificationList.clear();
            new LoadMessageListTask(begin).execute();
        } else {
            // With no network no request is made, so the base class progressbar is hidden here
            // instead of in onPostExecute.
            progressbar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
        }
    }

    private void findview() {
        super.findView();
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("消息中心");
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setText("清空");
        btnmoreright.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvNoData = (TextView) findViewById(R.id.tvNoData);

        cmlvMessageList = (CustomListView) findViewById(R.id.cmlvMessageList);
        notificationAdapter = new NotificationAdapter(this, notificationList);
        cmlvMessageList.setAdapter(notificationAdapter);
        // The list calls onLoadMore on this activity when it needs more rows.
        cmlvMessageList.setAutoLoadMore(true);
        cmlvMessageList.setOnLoadListener(this);
        mHandler = new Handler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:// 点击左上角返回
                finish();
                break;
            case R.id.btnmoreright:// 点击右上角清空
                showDeletDialog();
                break;
            default:
                break;
        }
    }

    class LoadMessageListTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Page this task asks for; kept so a failure can be compared with the activity's current
         * begin.
         */
        private int begin;

        protected LoadMessageListTask(int begin) {
            this.begin = begin;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Requests one page of enabled user notifications, newest first by addTime; begin selects
         * the page.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(NotificationListActivity.this)));
                parameters.add(new PostParameter("query.enabled", "true"));
                parameters.add(new PostParameter("query.order", "addTime"));
                parameters.add(new PostParameter("query.desc", "true"));
                parameters.add(new PostParameter("query.type", "user"));
                parameters.add(new PostParameter("query.begin", begin));
                object = new BusinessHelper().call("notification/mine", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            // Null after a SystemException. onPostExecute then hides the spinner and shows an error.
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Only SUCCESS and FAIL are handled; any other status leaves the progressbar
                    // and views as they are.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        notificationList.addAll(NotificationBean.constractList(result.getJSONArray("notifications")));
                        notificationAdapter.notifyDataSetChanged();
                        total = result.getInt("totalPage");
                        // With a single page the list is told right away to stop offering more
                        // rows.
                        if (total == 1) {
                            NoloadMore();
                        }
                        progressbar.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        btnmoreright.setVisibility(View.INVISIBLE);
                        progressbar.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                }
            } else {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(NotificationListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
                // A failed page after the first rolls back begin and totalLinShi, but only if no
                // later page was requested since, so the next scroll asks for the same page again.
                // Example: with total 3, loading page 2 sets both to 2; if it fails both return to
                // 1 and the next loadMoreData requests page 2 again.
                if (this.begin > 1 && NotificationListActivity.this.begin == this.begin) {
                    NotificationListActivity.this.begin--;
                    totalLinShi--;
                }
            }
        }
    }

    public void NoloadMore() {
        cmlvMessageList.onNoLoadMore();
    }

    /**
     * Example: total 3 and totalLinShi 1 schedules page 2 and sets totalLinShi to 2; the next call
     * schedules page 3 and sets 3; a third call finds 3 < 3 false and turns load more off.
     */
    protected void loadMoreData() {
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // begin is raised inside the delayed run, and onLoadMoreComplete is called as
                    // soon as the request starts, not when its result arrives.
                    begin++;
                    new LoadMessageListTask(begin).execute();
                    cmlvMessageList.onLoadMoreComplete();
                }
            }, 500);
            totalLinShi++;
        } else {
            cmlvMessageList.onNoLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * Ends the list's load-more state, the same call the delayed runnable makes after starting a
     * page request.
     */
    public void loadComplete() {
        cmlvMessageList.onLoadMoreComplete();
    }

    /**
     * Deletes one notification by id, showing the loading dialog while the request runs.
     */
    class LoadDeletNotificationTask extends AsyncTask<String, Void, JSONObject> {
        private String id;

        protected LoadDeletNotificationTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // pd comes from the base class; it is created once and reused here and by
            // LoadMessageClearTask.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(NotificationListActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parmeters = new ArrayList<PostParameter>();
                parmeters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(NotificationListActivity.this)));
                parmeters.add(new PostParameter("id", id));
                object = new BusinessHelper().call("notification/delete", parmeters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            try {
                if (result != null) {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(NotificationListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // After a delete, paging restarts at page 1 and that page is requested
                        // again.
                        begin = 1;
                        new LoadMessageListTask(begin).execute();

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(NotificationListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(NotificationListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "JSONException");
            }
        }
    }

    /**
     * Asks the server to clear all user-type notifications. On SUCCESS it empties the local list
     * and shows the empty state; on FAIL it only shows a toast; a null result from a
     * SystemException only closes the dialog.
     */
    class LoadMessageClearTask extends AsyncTask<String, Void, JSONObject> {
        protected LoadMessageClearTask() {
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(NotificationListActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(NotificationListActivity.this)));
                parameters.add(new PostParameter("query.type", "user"));
                object = new BusinessHelper().call("notification/clear", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            try {
                if (result != null) {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        ToastUtil.showShort(context, "清空成功");
                        notificationList.clear();
                        notificationAdapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.VISIBLE);
                        // Nothing is left to clear, so the clear button is hidden.
                        btnmoreright.setVisibility(View.INVISIBLE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        ToastUtil.showShort(context, "清空失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(NotificationListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The 取消 button, set as the positive button, only closes the dialog; the 确定 button, set as the
     * negative button, starts LoadMessageClearTask and then closes it.
     */
    public void showDeletDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("是否清空所有消息?");
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LoadMessageClearTask().execute();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
