/*
 * Shows a shop's promotional products, newest first, in a paged list. onCreate builds the views,
 * then starts LoadProductListTask for page 1 if the network is available. The task posts the
 * location, shop id and page number to promotion/search off the main thread. Back on the main
 * thread it appends the returned promotions to productList, which MyListAdapter renders. Scrolling
 * to the end calls onLoadMore, and loadMoreData requests the next page while fewer pages have been
 * requested than the server's totalPage; the task rolls back the shared begin and totalLinShi
 * counters when a page fails.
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

public class PromotionOneListActivity extends UIBaseActivity implements
		OnItemClickListener, OnLoadMoreListener {
	private CustomListView cmlvProductList;
	/**
	 * Grows by one server page per successful load; the adapter reads it directly and nothing here
	 * removes entries.
	 */
	private List<PromotionBean> productList = new ArrayList<PromotionBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * Page number of the most recent request, starting at 1; incremented just before each later
	 * page is requested.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server as totalPage; stays 1 until the first successful response.
	 */
	private int total = 1;
	/**
	 * Number of pages already requested, advanced as soon as a load is scheduled so that repeated
	 * scroll events before the delay ends see the new count.
	 */
	private int totalLinShi = 1;
	private Handler mHandler;
	private TextView tvNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);
		// Views and the adapter must exist before the task starts, because onPostExecute writes to
		// them.
		findView();
		if (NetUtil.checkNet(this)) {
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
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();
	}

	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Page this task fetches, fixed at construction so it is unaffected by later changes to
		 * the activity's begin.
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
			// Stays null if the call throws SystemException, which onPostExecute treats as a
			// failed load.
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("query.locationId",
						(SharedPrefUtil.getLocationId(PromotionOneListActivity.this))));
				// Newest promotions first: sorted by addTime, descending.
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				postParams.add(new PostParameter("query.shopId",
						PromotionActivity.shopId));
				postParams.add(new PostParameter("query.begin", begin));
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
			// A null result means the call threw SystemException, and the user is told the load failed.
			if (jsonBean != null) {
				try {
					if (jsonBean.getInt("status") == Constants.SUCCESS) {
						List<PromotionBean> list = PromotionBean.constractList(jsonBean
								.getJSONArray("promotions"));
						// Appends rather than replaces, so each page adds to the rows already
						// shown.
						productList.addAll(list);
						mylistAdapter.notifyDataSetChanged();
						total = jsonBean.getInt("totalPage");
						// With a single page there is nothing more to fetch, so the list's
						// load-more is switched off at once.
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
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(PromotionOneListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}

			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(PromotionOneListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				// Rolls back the page counters only if this task fetched the current page and it
				// is past page 1, so the same page is requested again on the next scroll; e.g.
				// page 3 failing with begin 3 sets begin and totalLinShi back to 2.
				if (begin > 1 && begin == PromotionOneListActivity.this.begin) {
					PromotionOneListActivity.this.begin--;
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
			// Returns the index itself, not the bean; rows are read from productList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its child views once; reused rows take them from the
			// tag.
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
					+ (StringUtil.getDoubleTwo(tradeBean.getProduct()
							.getPrice())));
			holder.tvCuPrice.setText(" ￥"
					+ (StringUtil.getDoubleTwo(tradeBean.getPrice())));
			holder.tvProductNumber.setText("月销量 "
					+ tradeBean.getProduct().getMonthSales() + " 笔");
			// ORs in the strike-through flag so the shop price shows crossed out while keeping the
			// paint's other flags.
			holder.tvShopPrice.getPaint().setFlags(
					holder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			String zheKou = String
					.valueOf((Double
							.parseDouble(tradeBean.getPrice()) / Double
							.parseDouble(tradeBean.getProduct().getPrice()) * 10));
			// The discount is the promotion price over the shop price times ten, shown to one
			// decimal with the 折 suffix; e.g. 45 over 50 gives 9.0折 and 30 over 45 gives 6.7折.
			DecimalFormat df = new DecimalFormat("#0.0");
			holder.tvZheKou.setText(df.format(
					Double.parseDouble(tradeBean.getPrice())
							/ Double.parseDouble(tradeBean.getProduct()
									.getPrice()) * 10)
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
		// Subtracting one maps list position 1 to the first product in productList.
		productActivity.putExtra("productId", productList
				.get(position - 1).getProduct().getId());
		startActivity(productActivity);
	}

	public void loadMoreData() {
		// Example with total 3: the first call schedules page 2 and sets totalLinShi to 2, the
		// second schedules page 3 and sets it to 3, and the third turns load-more off.
		if (totalLinShi < total) {
			// The 500 ms delay runs on the main thread through the handler created in findView;
			// begin is bumped only when the runnable fires.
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
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
}
