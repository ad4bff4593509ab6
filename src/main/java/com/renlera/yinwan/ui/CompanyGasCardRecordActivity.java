/*
 * Shows the logged-in user's fuel-card top-up records, fetched page by page into a list that only
 * grows. onCreate inflates the layout, binds the list view to an adapter over
 * gasonlineCardResponseList, and starts LoadGasonlineCardMineTask for page begin. The task shows a
 * loading dialog, posts the access token and page number, appends the returned records, and stores
 * the server's page count in total. loadMoreData compares the pages already requested
 * (totalLinShi) with total to decide whether to fetch the next page after a short delay.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GasCardRecordAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.GasonlineCardResponse;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.CustomListView.OnLoadMoreListener;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyGasCardRecordActivity extends UIBaseActivity implements OnLoadMoreListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private Context mContext = null;
	/**
	 * Page number sent as query.begin, starting at 1.
	 */
	private int begin = 1;
	/**
	 * total is the page count from the last response. totalLinShi counts the pages requested so
	 * far and is what loadMoreData compares against total.
	 */
	private int total = 1;
	private int totalLinShi = 1;

	CustomListView clvGasCardRecord; // 加油记录
	TextView tvNoData; // 没有数据
	GasCardRecordAdapter gasCardRecordAdapter; // 加油记录适配器
	List<GasonlineCardResponse> gasonlineCardResponseList = new ArrayList<GasonlineCardResponse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_gas_card_record_layout);
		mContext = this;
		findView();
		new LoadGasonlineCardMineTask().execute();
	}

	/**
	 * 页面一些基本元素的初始化
	 */
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("加油卡充值记录");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);

		llmoreback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gasCardRecordAdapter = new GasCardRecordAdapter(mContext, gasonlineCardResponseList);
		clvGasCardRecord = (CustomListView) findViewById(R.id.clvGasCardRecord);
		clvGasCardRecord.setAdapter(gasCardRecordAdapter);
		clvGasCardRecord.setOnLoadListener(this);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 不显示loadMore
	 */
	public void NoloadMore() {
		clvGasCardRecord.onNoLoadMore(0);
	}

	@Override
	public void onLoadMore() {

	}

	protected void loadMoreData() {
		// 判断是否还有更多记录
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin += 1;
					if (NetUtil.checkNet(mContext)) {
						new LoadGasonlineCardMineTask().execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						// Without a network both counters are rolled back, so the same page is
						// requested on the next attempt.
						begin -= 1;
						totalLinShi -= 1;
					}
					clvGasCardRecord.onLoadMoreComplete();
				}

			}, 500);
			// Raised at once rather than inside the Runnable, so a second call during the delay
			// already counts this page as requested.
			totalLinShi += 1;
		} else {
			clvGasCardRecord.onNoLoadMore(0);
		}
	}

	/**
	 * 查询用户加油卡记录
	 */
	class LoadGasonlineCardMineTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused for later pages.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "数据加载中……");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject result = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				params.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				params.add(new PostParameter("query.begin", begin));
				// A SystemException leaves result null, and onPostExecute then only dismisses the
				// dialog.
				result = new BusinessHelper().call("jiaofei/gasoline-card/mine", params);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						List<GasonlineCardResponse> temp = GasonlineCardResponse.constractList(result
								.getJSONArray("months"));
						// Appends rather than replaces, so each page adds to the records already
						// shown.
						gasonlineCardResponseList.addAll(temp);
						total = result.getInt("totalPage");
						// With a single page there is nothing more to load, so the load-more
						// footer is hidden at once.
						if (total == 1) {
							NoloadMore();
						}
						gasCardRecordAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
