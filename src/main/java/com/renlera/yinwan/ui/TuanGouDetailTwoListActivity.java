/*
 * Shows a paged list of group-buy offers for the shop id passed in the launching intent, fetching
 * each page from the "groupon/search" service in a background task. onCreate requests page 1 when
 * the network is available. Each successful page is appended to productList, which the inner
 * adapter renders, and the response's totalPage caps further loading. Reaching the list end calls
 * onLoadMore, which waits 500 ms, advances begin and starts another task. Tapping a row opens
 * TuanGouItemActivity with that offer's id.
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

public class TuanGouDetailTwoListActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	private CustomListView cmlvProductList;

	private MyListAdapter mylistAdapter;
	private List<GrouponBean> productList = new ArrayList<GrouponBean>();

	/**
	 * Page number of the latest request, starting at 1; it advances only inside the delayed
	 * runnable in loadMoreData and is rolled back when that page fails.
	 */
	private int begin = 1;
	/**
	 * Page count from the last successful response; loadMoreData stops scheduling once totalLinShi
	 * reaches it.
	 */
	private int total = 1;
	/**
	 * Count of pages scheduled so far, raised as soon as a load is scheduled rather than after the
	 * delay, so a second onLoadMore within the 500 ms already sees the higher count.
	 */
	private int totalLinShi = 1;

	private Handler mHandler;

	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);
		findView();

		if (NetUtil.checkNet(this)) {
			new LoadProductListTask(begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText("暂无团购商品");
		cmlvProductList = (CustomListView) findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(this);
		cmlvProductList.setAdapter(mylistAdapter);
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has a header row, so positions are shifted by one
		Intent intent = new Intent(this, TuanGouItemActivity.class);
		intent.putExtra("productId", productList.get(position - 1).getId());
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Loads a single page; its own begin records which page it asked for, so onPostExecute can
	 * tell whether a failed page is still the newest request.
	 */
	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		private int begin;

		protected LoadProductListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException; onPostExecute then hides the
			// progress bar and shows a toast.
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The shop id comes from the "shopId" extra of the launching intent.
				parameters.add(new PostParameter("query.shopId",
						getIntent().getStringExtra("shopId")));
				parameters.add(new PostParameter("query.order", "price"));
				parameters.add(new PostParameter("query.desc", "false"));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(TuanGouDetailTwoListActivity.this)));
				parameters.add(new PostParameter("query.enabled", "true"));
				// Page index to fetch, taken from this task's begin rather than the activity
				// field.
				parameters.add(new PostParameter("query.begin", begin));

				result = new BusinessHelper().call("groupon/search", parameters);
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

						productList.addAll(GrouponBean
								.constractList(result.getJSONArray("groupons")));
						mylistAdapter.notifyDataSetChanged();
						// total is refreshed from every successful page, so a changed page count
						// on the server takes effect on the next scroll.
						total = result.getInt("totalPage");

						// Only a one-page result closes loading here; with more pages,
						// loadMoreData's comparison ends it later.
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
					Toast.makeText(TuanGouDetailTwoListActivity.this,
							"数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");

				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouDetailTwoListActivity.this,
							"数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(TuanGouDetailTwoListActivity.this,
						"数据加载失败", Toast.LENGTH_SHORT).show();
				// Rollback example: with begin at 3, a failed page 3 sets begin and totalLinShi to
				// 2, so the next scroll requests page 3 again. A failed page 1, or a page already
				// superseded by a newer request, is not rolled back.
				if (begin > 1 && begin == TuanGouDetailTwoListActivity.this.begin) {
					TuanGouDetailTwoListActivity.this.begin--;
					totalLinShi--;
				}
			}

		}

	}

	/**
	 * Renders productList directly, so every addAll must be followed by notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter {
		private GrouponBean productBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; onItemClick therefore reads productList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tuangou_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvShopPrice = (TextView) convertView
						.findViewById(R.id.tvShopPrice);
				viewHolder.tvTuanGouPrice = (TextView) convertView
						.findViewById(R.id.tvTuanGouPrice);
				viewHolder.tvSelse = (TextView) convertView.findViewById(R.id.tvSelse);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// productBean is a shared field overwritten for each row, used only within this call.
			productBean = productList.get(position);
			viewHolder.tvName.setText(productBean.getProduct().getName() + "");
			viewHolder.tvShopPrice.setText("店铺价:￥"
					+ StringUtil.getDoubleTwo(productBean.getProduct()
							.getPrice()));
			// The strike-through flag is OR'd onto the existing flags; because every row sets it,
			// a recycled view always keeps it.
			viewHolder.tvShopPrice.getPaint()
					.setFlags(viewHolder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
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
		ImageView ivImg;
		TextView tvName;// 产品名称
		TextView tvShopPrice;// 原价
		TextView tvTuanGouPrice;// 团购价格
		TextView tvSelse;// 已团

	}

	public void loadMoreData() {

		if (totalLinShi < total) {
			// The page advance happens after the 500 ms delay, and onLoadMoreComplete is called as
			// soon as the task starts, not when its data arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadProductListTask(begin).execute();
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			// Once every page has been scheduled, the list footer switches to its no-more state.
			cmlvProductList.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

}
