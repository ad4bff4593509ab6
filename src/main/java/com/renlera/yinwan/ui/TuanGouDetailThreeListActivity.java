/*
 * Lists one shop's group-buy offers ranked by sales, highest first, paging through the
 * "groupon/search" endpoint and opening TuanGouItemActivity for a tapped row. onCreate fetches
 * page 1 when a network is present; later pages come from CustomListView's load-more callback,
 * which schedules a LoadProductListTask after a short delay. Tasks append to the shared
 * productList that MyListAdapter renders. The counters begin, totalLinShi and total track the
 * newest requested page, the number of pages asked for and the server's page count, and a failed
 * newest request undoes one step.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanGouDetailThreeListActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
	private CustomListView cmlvProductList;
	private MyListAdapter mylistAdapter;
	private List<GrouponBean> productList = new ArrayList<GrouponBean>();
	private TextView tvNoData;
	/**
	 * Newest requested page number, starting at 1; only the delayed runnable in loadMoreData
	 * increments it.
	 */
	private int begin = 1;
	/**
	 * Server-reported "totalPage"; its initial value of 1 makes loadMoreData refuse paging until a
	 * first response raises it.
	 */
	private int total = 1;
	private Handler mHandler;
	/**
	 * Count of pages requested, incremented when load-more is accepted rather than when the page
	 * arrives, so repeated triggers cannot overshoot total.
	 */
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);

		findView();

		// When the check fails, no request is made and nothing here retries it, since load-more
		// stays blocked while total is 1.
		if (NetUtil.checkNet(this)) {
			new LoadProductListTask(begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText("暂无团购商品");

		cmlvProductList = (CustomListView) findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(TuanGouDetailThreeListActivity.this);
		cmlvProductList.setAdapter(mylistAdapter);
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();

	}

	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captures the page this task asks for, so a late failure can be compared with the
		 * activity's current begin.
		 */
		private int begin;

		protected LoadProductListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> params2 = new ArrayList<PostParameter>();
				params2.add(new PostParameter("query.shopId", getIntent()
						.getStringExtra("shopId")));
				// Ranking by the "sales" field, descending, is what sets this screen apart from
				// the list ordered by addTime.
				params2.add(new PostParameter("query.order", "sales"));
				params2.add(new PostParameter("query.desc", "true"));
				params2.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(TuanGouDetailThreeListActivity.this)));
				params2.add(new PostParameter("query.enabled", "true"));
				params2.add(new PostParameter("query.begin", begin));

				// On SystemException, result stays null and onPostExecute shows the failure toast.
				result = new BusinessHelper().call("groupon/search", params2);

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
					if (result.getInt("status") == Constants.SUCCESS) {

						// Appends without clearing, so earlier pages remain and their rows stay in
						// place.
						productList.addAll(GrouponBean
								.constractList(result.getJSONArray("groupons")));
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A one-page result disables load-more immediately instead of waiting for
						// a load-more trigger to find totalLinShi equal to total.
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouDetailThreeListActivity.this,
							"数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouDetailThreeListActivity.this,
							"数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(TuanGouDetailThreeListActivity.this,
						"数据加载失败", Toast.LENGTH_SHORT).show();
				// Undo applies only to a non-first page that is still the newest request. Example:
				// begin is 2 and page 2 fails, so begin returns to 1, totalLinShi falls from 2 to
				// 1, and page 2 can be requested again.
				if (begin > 1 && begin == TuanGouDetailThreeListActivity.this.begin) {
					TuanGouDetailThreeListActivity.this.begin--;
					totalLinShi--;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent iShopInfo = new Intent(TuanGouDetailThreeListActivity.this,
				TuanGouItemActivity.class);
		// list positions are offset by one against productList
		iShopInfo.putExtra("productId", productList.get(position - 1).getId());
		startActivity(iShopInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Shared across getView calls and overwritten on each bind.
		 */
		private GrouponBean productBean;

		public MyListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public int getCount() {
			return productList.size();
		}

		/**
		 * Gives back the position itself; row taps index productList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// Inflation and view lookups happen once per new row; recycled rows get their holder
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tuangou_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.ivImg);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvShopPrice = (TextView) convertView
						.findViewById(R.id.tvShopPrice);
				viewHolder.tvTuanGouPrice = (TextView) convertView
						.findViewById(R.id.tvTuanGouPrice);
				viewHolder.tvSelse = (TextView) convertView
						.findViewById(R.id.tvSelse);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			productBean = productList.get(position);
			viewHolder.tvName.setText(productBean.getProduct().getName() + "");
			viewHolder.tvShopPrice.setText("店铺价:￥"
					+ StringUtil.getDoubleTwo(productBean.getProduct()
							.getPrice()));
			// The strike-through flag is OR-ed into the paint on every bind and is never cleared,
			// so the shop price always shows crossed out.
			viewHolder.tvShopPrice.getPaint().setFlags(
					viewHolder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvTuanGouPrice.setText(" ￥"
					+ StringUtil.getDoubleTwo(productBean.getPrice()));
			viewHolder.tvSelse.setText(productBean.getSales() + "");
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productBean.getProduct().getImg(),
							viewHolder.ivImg);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tvName, tvShopPrice, tvTuanGouPrice, tvSelse;
		ImageView ivImg;

	}

	public void loadMoreData() {

		// Compares pages asked for, not pages received; a failed latest request lowers the count
		// so that page can be asked for again.
		if (totalLinShi < total) {

			// The 500 ms delay runs before begin++ and the new task; onLoadMoreComplete is
			// signalled without waiting for the response.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadProductListTask(begin).execute();
					cmlvProductList.onLoadMoreComplete();

				}
			}, 500);
			// Example with total 2: the first trigger tests 1 < 2 and raises the count to 2 (page
			// 2); the next tests 2 < 2, which is false, and ends paging.
			totalLinShi += 1;
		} else {
			cmlvProductList.onNoLoadMore();
		}
	}

	/**
	 * Used by the task when "totalPage" is 1.
	 */
	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}

	/**
	 * CustomListView calls this when auto load-more reaches the bottom.
	 */
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
}
