/*
 * Shows a paged list of repair requests for the user's stored location, sorted by addTime
 * descending, and opens a detail screen when a row is tapped. LoadRepairListTask posts the token,
 * the location id and page number begin to "repair/search". On success it appends the page to
 * repairList, creates the adapter the first time and notifies it after that, and stores totalPage
 * in total. The list's load-more callback runs loadMoreData, which checks the counter totalLinShi
 * against total before asking for the next page. onMyResume resets the counters and the list, then
 * reloads from page one.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CompanpyRepairAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRepairPublicActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
	/** 报修列表 **/
	private List<RepairBean> repairList = new ArrayList<RepairBean>();
	private CustomListView xlvfeedList;
	private TextView tvNoData;
	private CompanpyRepairAdapter companyRepairAdapter;
	/** 分页加载数据时，当前请求的页码 **/
	private int begin = 1;
	/** 服务端取得的总页数 **/
	private int total = 1;
	/** 分页加载数据时，用户划动次数 **/
	private int totalLinShi = 1;
	/** 用于延迟执行加载数据等UI操作 **/
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_repair_list_layout);
		findView();
	}

	/**
	 * Clears the rows and resets begin, total and totalLinShi to 1 before requesting, so the first
	 * page is not appended after old rows. Notifying the adapter makes the cleared list show at
	 * once.
	 */
	public void onMyResume() {
		begin = 1;
		total = 1;
		totalLinShi = 1;
		progressbar.setVisibility(View.VISIBLE);
		repairList.clear();
		if (companyRepairAdapter != null) {
			companyRepairAdapter.notifyDataSetChanged();
		}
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
		// Created on the thread running findView, which is onCreate's thread, so the delayed
		// runnables in loadMoreData run there too.
		mHandler = new Handler();
	}

	/**
	 * Tells the list that no further pages will be loaded.
	 */
	public void NoloadMore() {
		xlvfeedList.onNoLoadMore();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	protected void loadMoreData() {
		// Example with total 3: the first callback finds 1 < 3, counts to 2 and requests page 2;
		// the second finds 2 < 3, counts to 3 and requests page 3; the third finds 3 < 3 false and
		// stops loading.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;// 请求下一页
					new LoadRepairListTask().execute();
					// Marks loading complete right after the request starts, not when its response
					// arrives.
					xlvfeedList.onLoadMoreComplete();
				}
			}, 500);
			// Counted at once rather than inside the delayed runnable, so every accepted callback
			// uses up one page even within the 500 ms delay. begin is increased once per accepted
			// callback, so it stays in step with the counter.
			totalLinShi++;
		} else {
			xlvfeedList.onNoLoadMore();
		}
	}

	class LoadRepairListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyRepairPublicActivity.this)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(CompanyRepairPublicActivity.this)));
				// begin starts at 1 and is raised only by loadMoreData, so each request asks for
				// the current page.
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", true));

				return new BusinessHelper().call("repair/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<RepairBean> temp = RepairBean.constractList(result
								.getJSONArray("repairs"));
						// Pages append to repairList. The adapter is set once and then notified
						// on later responses, so the list redraws from the full list.
						repairList.addAll(temp);

						// repairList is passed to the adapter once, so the appended rows reach the
						// screen through notifyDataSetChanged.
						if (companyRepairAdapter == null) {
							companyRepairAdapter = new CompanpyRepairAdapter(
									CompanyRepairPublicActivity.this, repairList);
							xlvfeedList.setAdapter(companyRepairAdapter);
						} else {
							companyRepairAdapter.notifyDataSetChanged();
						}
						tvNoData.setVisibility(View.GONE);
						xlvfeedList.setVisibility(View.VISIBLE);
						// total is overwritten by each successful response, and loadMoreData
						// compares against the latest value.
						total = result.getInt("totalPage");

						// Only a single-page result stops loading here. With more pages,
						// loadMoreData stops once the counter reaches total.
						if (total == 1) {
							xlvfeedList.onNoLoadMore();
						}
						progressbar.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);

						if (repairList.isEmpty()) {
							tvNoData.setVisibility(View.VISIBLE);
							xlvfeedList.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CompanyRepairPublicActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent repairintent = new Intent(this, CompanyRepairViewActivity.class);
		// List positions are one ahead of repairList indices: position 1 maps to repairList[0].
		repairintent.putExtra("RepairId", repairList.get(position - 1).getId());
		startActivityForResult(repairintent, 1201);
	}
}
