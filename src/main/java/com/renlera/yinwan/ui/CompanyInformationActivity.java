/*
 * Lists the announcements for the stored residential location, loading them one page at a time
 * into postList and showing them through MyListAdapter in an XListView with pull-to-load-more.
 * Each onResume starts over: it resets the paging counters, drops pending delayed loads, empties
 * the list and fetches page 1 with LoadPostListTask. onLoadMore schedules the next page while
 * totalLinShi, the count of pages requested, is below total, the page count from the last
 * response. onLoadFailed undoes that step so the failed page is retried. findView must have run
 * before onResume, because it creates the adapter, list view and handler that onResume uses.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.PostBean;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.XListView;
import com.renlera.yinwan.view.XListView.IXListViewListener;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInformationActivity extends UIBaseActivity implements OnClickListener, IXListViewListener {
	private Button btnLeft;
	private Button btnRight;
	private ImageView ivSearch;
	private TextView tvNoData;
	private TextView tvTittle;
	private TextView tvCompanyName;

	private XListView xlvfeedList;

	private List<PostBean> postList = new ArrayList<PostBean>();
	private MyListAdapter mylistAdapter;

	/**
	 * Runs delayed load-more requests. It is created in findView and cleared in onResume.
	 */
	private Handler mHandler;
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_information_layout);
		findView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means a return to the screen reloads from page 1 instead of keeping
		// earlier pages.
		begin = 1;
		total = 1;
		totalLinShi = 1;
		xlvfeedList.setPullLoadEnable(true);
		// Removes any load-more Runnable still waiting from before, so it cannot fetch an old page
		// into the fresh list.
		mHandler.removeCallbacksAndMessages(null);
		postList.clear();
		mylistAdapter.notifyDataSetChanged();
		tvNoData.setVisibility(View.GONE);
		xlvfeedList.setVisibility(View.VISIBLE);
		if (NetUtil.checkNet(this)) {
			new LoadPostListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	public void findView() {
		super.findView();
		tvTittle = (TextView) findViewById(R.id.tvTittle2);
		tvTittle.setText("小区公告");

		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setVisibility(View.INVISIBLE);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setVisibility(View.INVISIBLE);
		btnLeft = (Button) findViewById(R.id.btnLeft2);
		btnLeft.setOnClickListener(this);

		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		// The header reads "(location · company)", built from the two stored names.
		tvCompanyName.setText("(" + SharedPrefUtil.getLocationName(this) + " · " + SharedPrefUtil.getCompanyName(this)
				+ ")");

		tvNoData = (TextView) findViewById(R.id.tvNoData);
		xlvfeedList = (XListView) findViewById(R.id.xlvShopList);
		xlvfeedList.setPullLoadEnable(true);
		mylistAdapter = new MyListAdapter(this);
		xlvfeedList.setAdapter(mylistAdapter);

		xlvfeedList.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft2:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-down refresh only stops its indicator; fresh data comes from onResume.
		xlvfeedList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// 判断是否还有更多公告数据
		if (totalLinShi < total) {
			Log.i("是否加载更多了", total + "");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					begin += 1;
					new LoadPostListTask().execute();
				}

			}, 1000);
			totalLinShi += 1;
		} else {
			xlvfeedList.setPullLoadEnable(false);
		}
	}

	private void onLoad() {
		xlvfeedList.stopRefresh();
		// Passes the page count to stopLoadMore as the footer leaves its loading state.
		xlvfeedList.stopLoadMore(total);
	}

	private void onLoadFailed() {
		// Page 1 is never rolled back. For a later page, e.g. begin 3 failing, begin and
		// totalLinShi drop to 2, so the next onLoadMore asks for page 3 again.
		if (begin > 1) {
			begin -= 1;
			totalLinShi -= 1;
		}
		onLoad();
		progressbar.setVisibility(View.GONE);
	}

	class LoadPostListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject result = null;
			try {
				// Requests page begin for the stored location id; the other arguments are fixed.
				result = new CompanyHelper().locationPost(SharedPrefUtil.getLocationId(CompanyInformationActivity.this),
						"true", begin, "addTime", "true");
			} catch (SystemException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// On success the task appends the page and records the server's totalPage. On
					// FAIL it hides the list and shows the no-data text instead.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<PostBean> temp = PostBean.constractList(result.getJSONArray("posts"));
						postList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						onLoad();
						// With only one page, the load-more gesture is switched off.
						if (total == 1) {
							xlvfeedList.setPullLoadEnable(false);
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
						xlvfeedList.setVisibility(View.GONE);
						System.out.println("周边店铺列表为空");

					}
				} catch (JSONException e) {
					// Parse errors, like a null result below, end in a toast and onLoadFailed.
					e.printStackTrace();
					Toast.makeText(CompanyInformationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
					onLoadFailed();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyInformationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
					onLoadFailed();
				}
			} else {
				Toast.makeText(CompanyInformationActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
				onLoadFailed();
			}
		}
	}

	/**
	 * Caches the three row TextViews on the row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvContent;
		TextView tvCompanyName;
		TextView tvCompanyTime;
	}

	/**
	 * Reads the activity's postList directly, so changes to that list show once
	 * notifyDataSetChanged is called.
	 */
	private class MyListAdapter extends BaseAdapter {
		PostBean tradeBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			return postList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the PostBean; code that needs the bean must index
			// postList itself.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.company_information_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
				viewHolder.tvCompanyTime = (TextView) convertView.findViewById(R.id.tvCompanyTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The post title goes to tvCompanyName and its addTime to tvCompanyTime. tradeBean is
			// overwritten for each row.
			tradeBean = postList.get(position);
			viewHolder.tvContent.setText(tradeBean.getContent());
			viewHolder.tvCompanyName.setText(tradeBean.getTitle());
			viewHolder.tvCompanyTime.setText(tradeBean.getAddTime());
			return convertView;
		}
	}
}
