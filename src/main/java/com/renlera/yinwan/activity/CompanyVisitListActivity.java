/*
 * Shows the user's visitor passes as a paged list fetched from the "visitor/mine" endpoint, newest
 * first by addTime. onCreate requests page 1. After that, the CustomListView's load-more callback
 * goes through loadMoreData, which schedules LoadVisitorMineTask for the next page. Three counters
 * are shared between the task and loadMoreData: begin is the page being requested, total is the
 * server's totalPage, and totalLinShi counts the pages requested so far. The task's result either
 * replaces or extends visitorList, which is the list the adapter displays.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.VisitorAdapter;
import com.renlera.yinwan.bean.VisitorBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的通行证
 */
public class CompanyVisitListActivity extends UIBaseActivity implements
		CustomListView.OnLoadMoreListener {

	Context mContext = null;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private CustomListView clvVistList;

	private LinearLayout llmoreback;

	private List<VisitorBean> visitorList = new ArrayList<VisitorBean>();
	private VisitorAdapter visitorAdapter = null;

	/**
	 * The 1-based page number sent as query.begin. loadMoreData raises it before each further
	 * request.
	 */
	private int begin = 1;
	/**
	 * Updated from "totalPage" on each successful response. It starts at 1, so load-more stops
	 * right away until the first page reports a larger count.
	 */
	private int total = 1;
	/**
	 * Counts the pages already requested. It is raised as soon as a load is scheduled and lowered
	 * again if the device is offline, so it is compared against total without waiting for the
	 * response.
	 */
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_visit_list_layout);
		mContext = this;
		findView();

		new LoadVisitorMineTask().execute(begin);
	}

	/*
	 * 头部title
	 */

	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("访客通行");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter wraps visitorList itself, so the task changes that list in place and then
		// calls notifyDataSetChanged.
		visitorAdapter = new VisitorAdapter(mContext, visitorList);
		clvVistList = (CustomListView) findViewById(R.id.clvVistList);
		clvVistList.setAdapter(visitorAdapter);
		clvVistList.setAutoLoadMore(true);
		clvVistList.setOnLoadListener(this);
		mHandler = new Handler();

	}

	/*
	 * 访客通行证列表
	 */
	class LoadVisitorMineTask extends AsyncTask<Integer, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext,
						"正在获取通行证列表……");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.begin", params[0].intValue()));

				BusinessHelper businessHelper = new BusinessHelper();
				result = businessHelper.call("visitor/mine", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// A status-1 response for the first page replaces the list, and a later page
					// is appended to it. totalPage bounds loadMoreData.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						try {
							List<VisitorBean> temp = VisitorBean
									.constractList(result.getJSONArray("visitors"));
							// Uses the shared begin field, not the page this task was started
							// with. Page 1 replaces the old rows, and any later page is appended.
							if (begin == 1 && !visitorList.isEmpty()) {
								visitorList.clear();
							}
							visitorList.addAll(temp);
							visitorAdapter.notifyDataSetChanged();
							total = result.getInt("totalPage");

						} catch (SystemException e) {
							e.printStackTrace();
						}
					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyVisitListActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyVisitListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyVisitListActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void NoloadMore() {
		clvVistList.onNoLoadMore(0);
	}

	/**
	 * 加载更多
	 */
	protected void loadMoreData() {
		// Example with totalPage 3: totalLinShi goes 1→2 (begin 2), then 2→3 (begin 3). At 3 the
		// check fails and onNoLoadMore ends paging.
		if (totalLinShi < total) {
			// The fetch starts 500 ms later. The counter below is raised at once, so repeated
			// callbacks in that window cannot schedule more pages than total.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					if (NetUtil.checkNet(mContext)) {
						new LoadVisitorMineTask().execute(begin);
					} else {
						Toast.makeText(context, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
						// When offline, both counters are rolled back so the same page can be
						// requested on the next load-more.
						begin--;
						totalLinShi--;
					}
					// Runs right after the task is started, not after its data arrives. The rows
					// show up later through notifyDataSetChanged.
					clvVistList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			clvVistList.onNoLoadMore(0); // if no more data
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

}
