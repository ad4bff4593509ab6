/*
 * Shows a paged list of group-buy offers for the stored location, and opens a detail screen for a
 * tapped row. onCreate sets up the list and, if the network check passes, starts
 * LoadGroupOnListTask for page 1. The list view's load-more callback reaches loadMoreData, which
 * starts the next page's task after a 500 ms delay. Each task posts the search in the background,
 * then on the main thread appends the returned items to grouponList and records the server's page
 * count in total. The fields begin, total and totalLinShi together decide whether another page is
 * fetched.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GrouponAdapter;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOnListActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	private Context mContext;
	private Handler mHandler;
	private Button btnmoreright;
	private LinearLayout llmoreback,llNoData;
	private TextView tvmoreleft;
	private CustomListView cmlvGroupOnList;
	private List<GrouponBean> grouponList = new ArrayList<GrouponBean>();
	private GrouponAdapter grouponAdapter;
	/**
	 * Page number that the next LoadGroupOnListTask will request; it starts at 1 and loadMoreData
	 * raises it.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server as totalPage; it is 1 until the first response arrives.
	 */
	private int total = 1;
	/**
	 * Pages already requested; loadMoreData compares it with total, so with total 3 it allows two
	 * more loads (1 to 2, then 2 to 3) and then reports no more data.
	 */
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_list_layout);
		initContext();
		findView();
		// Without a network no task is started, and the list stays empty with only a toast shown.
		if(NetUtil.checkNet(this)){
			new LoadGroupOnListTask().execute();
			progressbar.setVisibility(View.VISIBLE);
		}else{
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initContext() {
		mContext = this;
		mHandler = new Handler();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("社区团购");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		llNoData = (LinearLayout)findViewById(R.id.llNoData);
		cmlvGroupOnList = (CustomListView) findViewById(R.id.cmlvGroupOnList);
		// The adapter holds grouponList itself, so the tasks only add to the list and call
		// notifyDataSetChanged.
		grouponAdapter = new GrouponAdapter(mContext, grouponList);
		cmlvGroupOnList.setAdapter(grouponAdapter);
		cmlvGroupOnList.setAutoLoadMore(true);
		cmlvGroupOnList.setOnItemClickListener(this);
		cmlvGroupOnList.setOnLoadListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent viewintent = new Intent(mContext,
				GrouponViewActivity.class);
		Bundle bundle = new Bundle();
		// List positions run one ahead of grouponList, so the row at position 1 reads item 0; the
		// chosen bean goes to GrouponViewActivity under the "groupitem" key.
		bundle.putSerializable("groupitem", grouponList.get(position - 1));
		viewintent.putExtras(bundle);
		startActivity(viewintent);
	}

	public void loadMoreData() {
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Raised inside the runnable before the task starts, because the task takes
					// its page from begin when it is created.
					begin = begin + 1;
					new LoadGroupOnListTask().execute();
					cmlvGroupOnList.onLoadMoreComplete();
				}
			}, 500);
			// Counted at once, not inside the delayed runnable, so a second load-more call within
			// the 500 ms sees the page as already taken.
			totalLinShi++;
		} else {
			cmlvGroupOnList.onNoLoadMore(0);
		}
	}

	public void NoloadMore() {
		cmlvGroupOnList.onNoLoadMore(0);
	}

	public void loadComplete() {
		cmlvGroupOnList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	class LoadGroupOnListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Captured when the task is created, so later changes to begin do not change which page
		 * this task asks for.
		 */
		private final int page = begin;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException, and onPostExecute then hides the
			// progress bar and shows a load failure message.
			JSONObject object = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				postParameters.add(new PostParameter("query.order", "addTime"));
				postParameters.add(new PostParameter("query.desc", "true"));
				postParameters.add(new PostParameter("query.enabled", "true"));
				postParameters.add(new PostParameter("query.begin", page));
				BusinessHelper bh = new BusinessHelper();
				object = bh.call("groupon/search", postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<GrouponBean> temp = GrouponBean
								.constractList(result.getJSONArray("groupons"));
						grouponList.addAll(temp);
						grouponAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single-page result turns off load-more straight away, without waiting
						// for loadMoreData to find totalLinShi equal to total.
						if (total == 1) {
							NoloadMore();
						}
						llNoData.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					}else{
						// A status that is neither SUCCESS nor FAIL changes nothing here, so the
						// progress bar and the no-data view stay as they were.
						if(result != null && result.getInt("status") == Constants.FAIL){
							progressbar.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				// Rolls back a failed later page so the next load-more asks for it again. For
				// example, if page 3 fails while begin is 3, begin returns to 2 and totalLinShi
				// drops by one.
				if (page > 1 && page == begin) {
					begin--;
					totalLinShi--;
				}
			}
		}

	}

}
