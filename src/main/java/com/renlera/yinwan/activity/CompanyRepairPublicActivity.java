/*
 * Shows repair requests for the stored location id in a paged list that loads further pages as the
 * user scrolls. findView sets up the list, adapter and listeners; onMyResume resets paging and
 * fetches page one, and loadMoreData schedules later pages. LoadRepairListTask posts the token,
 * location id and page number to "repair/search", then appends the results to repairList and
 * records the page count. Tapping an item opens the detail screen for that repair with request
 * code 1201.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CompanpyRepairAdapter;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRepairPublicActivity extends UIBaseActivity implements AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
    /**
     * Holds all pages loaded since the last reset; the adapter is given this list after each
     * success.
     */
    private List<RepairBean> repairList = new ArrayList<RepairBean>();
    private CustomListView xlvfeedList;
    private CompanpyRepairAdapter companyRepairAdapter;
    private int begin = 1;
    private int total = 1;
    /**
     * Pages requested so far; it is compared with total to decide whether another page exists.
     */
    private int totalLinShi = 1;
    private Handler mHandler;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_repair_list_layout);
        this.findView();
    }

    /**
     * Resets the paging counters and clears the rows before requesting page 1, so results are not
     * appended to an older list.
     */
    public void onMyResume() {
        begin = 1;
        total = 1;
        totalLinShi = 1;
        progressbar.setVisibility(View.VISIBLE);
        repairList.clear();
        companyRepairAdapter.notifyDataSetChanged();
        new LoadRepairListTask().execute();

    }

    @Override
    public void findView() {
        super.findView();
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        xlvfeedList = (CustomListView) findViewById(R.id.xlvShopList);
        xlvfeedList.setAutoLoadMore(true);
        xlvfeedList.setOnLoadListener(this);
        xlvfeedList.setOnItemClickListener(this);
        mHandler = new Handler();
        companyRepairAdapter = new CompanpyRepairAdapter(this);
        xlvfeedList.setAdapter(companyRepairAdapter);
    }

    public void NoloadMore() {
        xlvfeedList.onNoLoadMore();
    }

    protected void loadMoreData() {
        // Example: total = 2 after page 1 gives 1 < 2, so totalLinShi becomes 2 and page 2 is
        // requested 500 ms later. The next scroll sees 2 < 2 as false and marks the end.
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // begin advances only when the delayed request actually starts, so it matches
                    // the page being fetched.
                    begin++;
                    new LoadRepairListTask().execute();
                }
            }, 500);
            totalLinShi++;
        } else {
            xlvfeedList.onNoLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent repairintent = new Intent(
                CompanyRepairPublicActivity.this, CompanyRepairViewActivity.class);
        // position - 1 maps list position 1 to repairList index 0.
        repairintent.putExtra("RepairId",
                repairList.get(position - 1).getId());
        // Started with request code 1201 so the detail screen can return a result to this
        // activity.
        startActivityForResult(repairintent, 1201);


    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    class LoadRepairListTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the main thread; a SystemException is printed and leaves null, which
         * onPostExecute treats as a load failure.
         */
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(CompanyRepairPublicActivity.this)));
                parameters.add(new PostParameter("query.locationId", SharedPrefUtil
                        .getLocationId(CompanyRepairPublicActivity.this)));
                parameters.add(new PostParameter("query.begin", begin));
                parameters.add(new PostParameter("query.order", "addTime"));
                parameters.add(new PostParameter("query.desc", true));
                BusinessHelper helper = new BusinessHelper();
                object = helper.call("repair/search", parameters);

            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                // The loading state ends here, when the response arrives, whatever the status.
                xlvfeedList.onLoadMoreComplete();
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        repairList.addAll(RepairBean
                                .constractList(result.getJSONArray("repairs")));
                        companyRepairAdapter.updateData(repairList);
                        tvNoData.setVisibility(View.GONE);
                        xlvfeedList.setVisibility(View.VISIBLE);
                        // total comes from each successful response, and a one-page result turns
                        // off load-more at once.
                        total = result.getInt("totalPage");
                        if (total == 1) {
                            xlvfeedList.onNoLoadMore();
                        }
                        progressbar.setVisibility(View.GONE);
                        // Each handled status returns early; any other status falls through with
                        // the progress bar still visible.
                        return;
                    }
                    if (result != null && result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);
                        // The empty-state view appears only if no rows are loaded yet; a failure
                        // on a later page keeps the existing rows.
                        if (repairList.isEmpty()) {
                            tvNoData.setVisibility(View.VISIBLE);
                            xlvfeedList.setVisibility(View.GONE);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // A null result from a failed call also ends the loading state and hides the
                // progress bar before the toast.
                xlvfeedList.onLoadMoreComplete();
                progressbar.setVisibility(View.GONE);
                Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
