/*
 * Lists the likes given to one repair and lets the user add a like with a message. onCreate reads
 * the repair id from the RepairId extra, wires the views, starts LoadPraiseListTask and shows a
 * RepairDialogActivity dialog; the like icon reopens that dialog. A local broadcast with action
 * GETNAME delivers a name extra, which becomes strContent and starts LoadToPraiseTask. That task
 * posts the like to "favorite/repair" and, on success, reloads the list from "favorite/search".
 * fillData pushes praiseList to the adapter and shows the count.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CompanyRepairPraiseAdapter;
import com.renlera.yinwan.bean.CompanyPraiseBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRepairPraiseList extends UIBaseActivity {


    private ImageView iviIsPraise;
    private TextView tvPraiseCount;
    private CustomListView cmRepairPraise;
    private CompanyRepairPraiseAdapter companyRepairPraiseAdapter;
    private TextView tvmoreleft;
    private LinearLayout llmoreback;
    /**
     * Filter for the local receiver; the GETNAME action is added in findView just before
     * registration.
     */
    IntentFilter itf = new IntentFilter();
    private Context mContext;
    /**
     * Repair id from the launching intent. It filters the list query and is the target id when
     * adding a like.
     */
    private String repairId = "";
    /**
     * Message text for the next like; the broadcast receiver sets it right before LoadToPraiseTask
     * reads it.
     */
    private String strContent = "";
    /**
     * Replaced, not appended to, by each successful list load, so the list and the count reflect
     * only the latest response.
     */
    private List<CompanyPraiseBean> praiseList = new ArrayList<CompanyPraiseBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.company_repair_praise_layout);
        repairId = this.getIntent().getStringExtra("RepairId");
        findView();
        // Loading starts before the dialog opens, so the list can fill in behind it.
        new LoadPraiseListTask().execute();
        RepairDialogActivity ld = new RepairDialogActivity(this, R.style.Dialog);
        ld.show();
    }

    @Override
    public void findView() {
        super.findView();

        iviIsPraise = (ImageView) findViewById(R.id.iviIsPraise);
        tvPraiseCount = (TextView) findViewById(R.id.tvPraiseCount);
        cmRepairPraise = (CustomListView) findViewById(R.id.cmRepairPraise);

        companyRepairPraiseAdapter = new CompanyRepairPraiseAdapter(this);
        cmRepairPraise.setAdapter(companyRepairPraiseAdapter);


        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("返回");
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itf.addAction("GETNAME"); // 添加动作
        // Registration happens during findView, so the receiver must already exist. It does,
        // because field initializers run when the activity is constructed, before onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, itf); // 注册广播接收者

        iviIsPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RepairDialogActivity ld = new RepairDialogActivity(CompanyRepairPraiseList.this, R.style.Dialog);
                ld.show();

            }
        });

    }

    @Override
    public void fillData() {
        super.fillData();
        companyRepairPraiseAdapter.updateData(praiseList);
        companyRepairPraiseAdapter.notifyDataSetChanged();
        // The count is the size of the returned list, not a separate total from the server.
        tvPraiseCount.setText("已收到" + praiseList.size() + "个赞");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from it is only printed and does not
        // interrupt destruction.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver); // 销毁时注销接收者
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class LoadPraiseListTask extends
            AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(mContext)));
                parameters.add(new PostParameter("query.repairId", repairId));
                parameters.add(new PostParameter("query.order", "addTime"));
                parameters.add(new PostParameter("query.desc", true));
                BusinessHelper helper = new BusinessHelper();
                // A SystemException leaves object null, which onPostExecute reports with a
                // server-error toast.
                object = helper.call("favorite/search", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // The new list replaces the old reference; fillData then hands it to the
                        // adapter.
                        praiseList = CompanyPraiseBean.constractList(result.getJSONArray("favorites"));
                        fillData();
                        progressbar.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);

                    } else if (result.getInt("status") == Constants.RELOGIN) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    ToastUtil.showShort(mContext, "数据解析错误");
                    e.printStackTrace();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShort(mContext, "服务器异常");
            }

        }
    }

    class LoadToPraiseTask extends
            AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(mContext)));
                // The like is sent with the same repair id that the list is queried by, so the
                // reload after success picks it up.
                parameters.add(new PostParameter("favorite.repair.id", repairId));
                parameters.add(new PostParameter("favorite.content", strContent));

                BusinessHelper helper = new BusinessHelper();
                object = helper.call("favorite/repair", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // On success the whole list is fetched again rather than the new like
                        // being added locally.
                        new LoadPraiseListTask().execute();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        ToastUtil.showShort(mContext, "点赞失败");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShort(mContext, "服务器异常");
            }

        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the GETNAME action is acted on. Each such broadcast overwrites strContent with
            // its name extra and starts one like request.
            if (intent.getAction().equals("GETNAME")) {
                String getName = intent.getStringExtra("name");
                System.out.println(getName);
                strContent = getName;
                new LoadToPraiseTask().execute();

            }
        }
    };
}
