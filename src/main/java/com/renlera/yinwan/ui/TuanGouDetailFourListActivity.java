/*
 * Shows the groupon items of one shop as a paged list that loads more items automatically.
 * onCreate starts a LoadProductListTask for page 1 when the network is available. Each successful
 * response appends its groupons to productList, which MyListAdapter renders. When the list asks
 * for more, loadMoreData counts the request in totalLinShi and, after 500 ms, advances begin and
 * starts the next task. A failed request rolls both counters back so the same page is requested
 * again, and total, taken from each response's totalPage, limits how far loading can go.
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

public class TuanGouDetailFourListActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
	private TextView tvNoData;
	private CustomListView cmlvProductList;
	private MyListAdapter mylistAdapter;
	/**
	 * Grows only by appending each loaded page; both the adapter and onItemClick index into it.
	 */
	private List<GrouponBean> productList = new ArrayList<GrouponBean>();
	/**
	 * Page number of the most recent request, starting at 1; it is advanced only inside the
	 * delayed runnable in loadMoreData.
	 */
	private int begin = 1;
	private int total = 1;// 总页数
	/**
	 * Counts the pages already requested; it is raised as soon as a load-more is scheduled and is
	 * compared against total to decide whether more pages exist.
	 */
	private int totalLinShi = 1;// 临时页数
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);
		findView();
		// Without a network at start, no request is made and the list stays empty.
		if (NetUtil.checkNet(this)) {
			new LoadProductListTask(begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TuanGouItemActivity.class);
		// Reads position - 1, so list position 1 maps to the first loaded item.
		intent.putExtra("productId", productList.get(position-1).getId());
		startActivity(intent);
	}
	

	/**
	 * 加载商品数据
	 */
	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * The page this task requests; it is kept apart from the activity's begin so onPostExecute
		 * can tell whether this was the latest request.
		 */
		private int begin;

		protected LoadProductListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			try {
				List<PostParameter> params = new ArrayList<PostParameter>();
				// Filters by the shopId extra passed down from the hosting screen and by the
				// stored location, sorts by count in descending order, and asks for the page held
				// in begin.
				params.add(new PostParameter("query.shopId", getIntent().getStringExtra("shopId")));
				params.add(new PostParameter("query.order", "count"));
				params.add(new PostParameter("query.desc","true"));
				params.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(TuanGouDetailFourListActivity.this)));
				params.add(new PostParameter("query.enabled", "true"));
				params.add(new PostParameter("query.begin", begin));
				BusinessHelper worker = new BusinessHelper();
				// A SystemException leaves json null, which onPostExecute treats as a failed load.
				json = worker.call("groupon/search", params);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result, which comes from a SystemException in the background, hides the
			// progress bar, shows a message and lets the same page be requested again.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<GrouponBean> temp = GrouponBean.constractList(result
								.getJSONArray("groupons"));
						// New items are appended and never replace earlier pages, so the order of
						// pages in the list follows the order in which responses arrive.
						productList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						// total is refreshed from every response. Only a value of 1 stops
						// load-more here; larger totals are checked against totalLinShi in
						// loadMoreData.
						total = result.getInt("totalPage");
						// 判断加载更多数据是否结束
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
					Toast.makeText(TuanGouDetailFourListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouDetailFourListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(TuanGouDetailFourListActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				// Rolls back only when this task's page is above 1 and is still the latest one
				// requested. Example: with totalLinShi at 2, a load-more raises it to 3 and begin
				// to 3; if page 3 fails, both drop back to 2, so the next load-more asks for page
				// 3 again.
				if (begin > 1 && begin == TuanGouDetailFourListActivity.this.begin) {
					TuanGouDetailFourListActivity.this.begin--;
					totalLinShi--;
				}
			}
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		TextView tvShopPrice;
		TextView tvTuanGouPrice;
		TextView tvSelse;
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private GrouponBean productBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		/**
		 * Both methods return the position itself rather than a bean; onItemClick reads
		 * productList directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is offered; otherwise the holder stored
			// as its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tuangou_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvShopPrice = (TextView) convertView.findViewById(R.id.tvShopPrice);
				viewHolder.tvTuanGouPrice = (TextView) convertView.findViewById(R.id.tvTuanGouPrice);
				viewHolder.tvSelse = (TextView) convertView.findViewById(R.id.tvSelse);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			productBean = productList.get(position);
			viewHolder.tvName.setText(productBean.getProduct().getName()+"");
			viewHolder.tvShopPrice.setText("店铺价:￥"+StringUtil.getDoubleTwo(productBean.getProduct().getPrice()));
			// Adds the strike-through flag to the shop price on every bind. OR-ing keeps the other
			// paint flags, and repeating it on a recycled row has no further effect.
			viewHolder.tvShopPrice.getPaint().setFlags(viewHolder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvTuanGouPrice.setText(" ￥"+StringUtil.getDoubleTwo(productBean.getPrice()));
			viewHolder.tvSelse.setText(productBean.getSales()+"");
			
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productBean.getProduct().getImg(), viewHolder.ivImg);
			return convertView;
		}
	}

	public void loadMoreData() {
		// Schedules the next page only while fewer pages than total have been requested; otherwise
		// it tells the list there is nothing more to load.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					new LoadProductListTask(begin).execute();
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			// Raised at once rather than inside the runnable, so a second call within the 500 ms
			// delay already sees the new count.
			totalLinShi++;
		} else {
			cmlvProductList.onNoLoadMore();
		}
	}

	/**
	 * Called from onPostExecute when a response reports a total of one page.
	 */
	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}

	/**
	 * Load-more callback from CustomListView; all paging decisions are made in loadMoreData.
	 */
	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
