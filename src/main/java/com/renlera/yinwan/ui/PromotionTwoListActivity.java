/*
 * Shows a shop's promotional products sorted by price, highest first, reusing the layout of
 * PromotionOneListActivity. onCreate builds the views, clears productList and starts
 * LoadProductListTask for page 1 when the network is available. The task sends location, sort,
 * page and shop id to promotion/search in the background, and on the main thread appends the
 * returned promotions for MyListAdapter to draw. An anonymous OnLoadMoreListener set in findView
 * calls loadMoreData, which schedules the next page while fewer pages have been requested than the
 * server's totalPage. begin and totalLinShi are shared between that path and the task.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.PromotionBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.CustomListView.OnLoadMoreListener;
import com.litesuits.android.async.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionTwoListActivity extends UIBaseActivity implements
		OnItemClickListener {
	private CustomListView cmlvProductList;
	/**
	 * Accumulates every successfully loaded page; emptied only in onCreate before the first
	 * request.
	 */
	private List<PromotionBean> productList = new ArrayList<PromotionBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * Page requested most recently, 1-based; the delayed runnable in loadMoreData raises it and a
	 * failed load lowers it.
	 */
	private int begin = 1;
	/**
	 * Server's totalPage value; 1 until a response arrives.
	 */
	private int total = 1;
	/**
	 * Counts pages already scheduled; raised immediately in loadMoreData rather than after the
	 * delay, so extra scroll callbacks during the delay see the updated count.
	 */
	private int totalLinShi = 1;
	private Handler mHandler;
	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);
		// findView must run first: it creates the adapter, tvNoData and handler that the task and
		// the load-more path use.
		findView();
		if (NetUtil.checkNet(this)) {
			productList.clear();
			new LoadProductListTask(begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText("暂无促销商品");
		cmlvProductList = (CustomListView) findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(this);
		cmlvProductList.setAdapter(mylistAdapter);
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		// The activity does not implement OnLoadMoreListener itself, so scroll-to-end is routed
		// through this anonymous listener.
		cmlvProductList.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadMoreData();
				
			}
		});
		mHandler = new Handler();
	}

	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captured page number for this request, independent of later changes to the activity's
		 * begin.
		 */
		int begin;

		protected LoadProductListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams
						.add(new PostParameter("query.locationId",
								(SharedPrefUtil
										.getLocationId(PromotionTwoListActivity.this))));
				// Sorted by price, descending, unlike the sibling list that orders by addTime.
				postParams.add(new PostParameter("query.order", "price"));
				postParams.add(new PostParameter("query.desc", "true"));
				postParams.add(new PostParameter("query.begin", begin));
				postParams.add(new PostParameter("query.shopId",
						PromotionActivity.shopId));

				BusinessHelper hp = new BusinessHelper();
				jsonObject = hp.call("promotion/search", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonBean) {
			super.onPostExecute(jsonBean);
			// A null result follows a SystemException in the call; the spinner is hidden and a
			// failure message is shown.
			if (jsonBean != null) {
				try {
					if (jsonBean.getInt("status") == Constants.SUCCESS) {
						List<PromotionBean> list = PromotionBean.constractList(jsonBean
								.getJSONArray("promotions"));
						// New page rows go after the existing ones.
						productList.addAll(list);
						mylistAdapter.notifyDataSetChanged();
						total = jsonBean.getInt("totalPage");
						// A totalPage of 1 means the first page is the whole result, so the footer
						// is set to no-more immediately.
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if (jsonBean.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(PromotionTwoListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(PromotionTwoListActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				// When this task's page is past the first, steps the activity's begin and
				// totalLinShi back by one so the next load-more retries it; e.g. a failure on page
				// 2 returns both to 1.
				if (begin > 1) {
					PromotionTwoListActivity.this.begin--;
					totalLinShi--;
				}
			}
		}
	}

	static class ViewHolder {
		ImageView ivProductImg;
		TextView tvProductName;
		TextView tvShopPrice;
		TextView tvCuPrice;
		TextView tvProductNumber;
		TextView tvZheKou;
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		PromotionBean tradeBean;

		public MyListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public int getCount() {
			return productList.size();
		}

		public Object getItem(int position) {
			// Hands back the position rather than the PromotionBean; callers index productList
			// themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView gets a freshly inflated row whose child views are cached in a
			// ViewHolder tag, so reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.promotion_item, null);
				holder = new ViewHolder();
				holder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				holder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);
				holder.tvShopPrice = (TextView) convertView
						.findViewById(R.id.tvShopPrice);
				holder.tvCuPrice = (TextView) convertView
						.findViewById(R.id.tvCuPrice);
				holder.tvProductNumber = (TextView) convertView
						.findViewById(R.id.tvProductNumber);
				holder.tvZheKou = (TextView) convertView
						.findViewById(R.id.tvZheKou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			tradeBean = (PromotionBean) productList.get(position);
			holder.tvProductName.setText(tradeBean.getProduct().getName());
			holder.tvShopPrice.setText("店铺价:￥"
					+ (StringUtil.getDoubleTwo(tradeBean.getProduct().getPrice())));
			holder.tvCuPrice.setText(" ￥"
					+ (StringUtil.getDoubleTwo(tradeBean.getPrice())));
			holder.tvProductNumber.setText("月销量 "
					+ tradeBean.getProduct().getMonthSales() + " 笔");
			// Crossed-out shop price: the strike-through bit is added to whatever paint flags are
			// already set.
			holder.tvShopPrice.getPaint().setFlags(
					holder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			String zheKou = String.valueOf((Double
					.parseDouble(tradeBean.getPrice()) / Double
					.parseDouble(tradeBean.getProduct().getPrice()) * 10));
			// Shows the promotion price over the shop price scaled to tenths, with one decimal and
			// 折; for example 8 over 10 gives 8.0折 and 27 over 36 gives 7.5折.
			DecimalFormat df = new DecimalFormat("#0.0");
			holder.tvZheKou.setText(df.format(Double.parseDouble(tradeBean
					.getPrice())
					/ Double.parseDouble(tradeBean
							.getProduct().getPrice()) * 10)
					+ "折");
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							tradeBean.getProduct().getImg() + "!small.jpg",
							holder.ivProductImg);
			return convertView;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent productActivity = new Intent(this, ProductActivity.class);
		// Subtracting one maps list position 1 to productList index 0.
		productActivity.putExtra("productId", productList
				.get(position - 1).getProduct().getId());
		startActivity(productActivity);
	}

	public void loadMoreData() {
		// Schedules another page only while the requested count is below total; e.g. with total 2
		// and totalLinShi 1 it schedules page 2, and the next call reports no more.
		if (totalLinShi < total) {
			// After 500 ms the runnable runs on the main thread, increments begin, starts the task
			// for that page and clears the list's loading state.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin++;
					new LoadProductListTask(begin).execute();
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvProductList.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}
	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}
}
