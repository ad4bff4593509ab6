/*
 * Shows promotion products for the saved location and the current PromotionActivity.shopId, newest
 * first, fetching one page at a time in the background. The first page loads in onCreate when the
 * network check passes, and each later page loads when the list asks for more. Results append to
 * productList, which the adapter is given in full after every page. begin tracks the page being
 * requested, total the page count from the server, and totalLinShi how many pages have been
 * requested so far.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.PromotionPrductAdaptr;
import com.renlera.yinwan.bean.PromotionBean;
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

/**
 * 促销商品列表
 */
public class PromotionOneListActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

	private CustomListView cmlvProductList;
	private PromotionPrductAdaptr adapter;
	private TextView tvNoData;
	private Handler mHandler;
	private List<PromotionBean> productList = new ArrayList<>();
	/**
	 * Server page number, starting at 1.
	 */
	private int begin = 1;
	private int total = 1;
	/**
	 * Counts pages requested so far; compared with total to decide whether another page exists.
	 */
	private int totalLinShi=1;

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

	/**
	 * 获取控件
	 */
	@Override
	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText("暂无促销商品");
		cmlvProductList = (CustomListView) findViewById(R.id.cmlvProductList);
		adapter = new PromotionPrductAdaptr(this);
		cmlvProductList.setAdapter(adapter);
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();
	}

	
	@Override
	public void onItemClick(AdapterView<?> paren, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProductActivity.class);
		// The row position is shifted down by one before indexing, so list row 1 opens the first
		// bean in productList.
		intent.putExtra("productId", productList.get(position-1).getProduct().getId());
		startActivity(intent);
	}

	/**
	 * 加载更多
	 */
	public void loadMoreData() {
		// Example with total = 3: after the first page totalLinShi is 1, so two more loads run (2,
		// then 3), and the third request calls onNoLoadMore.
		if(totalLinShi < total){
			// The request is delayed 500 ms, but totalLinShi is raised immediately below, so
			// another trigger during the delay cannot request a page past total.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadProductListTask(begin).execute();
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi=totalLinShi+1;
		}else{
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
	/**
	 * 获取服务器数据
	 *
	 */
	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {

		private int begin;

		protected LoadProductListTask(int begin) {
			super();
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<>();
				parameters.add(new PostParameter("query.locationId",SharedPrefUtil.getLocationId(PromotionOneListActivity.this)));
				// This tab sorts by add time descending; the second tab uses the same endpoint
				// sorted by price.
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.shopId",PromotionActivity.shopId));
				parameters.add(new PostParameter("query.begin", begin));
				object = new BusinessHelper().call("promotion/search",parameters);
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
						List<PromotionBean> temp = PromotionBean.constractList(result.getJSONArray("promotions"));
						// Pages accumulate and are never cleared, so the adapter always receives
						// every row loaded so far.
						productList.addAll(temp);
						adapter.updateData(productList);
						total = result.getInt("totalPage");//取得最大页数
						// With only one page, the list is told at once that nothing more can be
						// loaded.
						if(total==1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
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
				// Rolls both counters back so the next load-more retries the same page. If page 3
				// fails, begin and totalLinShi both become 2.
				if (begin > 1) {
					PromotionOneListActivity.this.begin = begin - 1;
					totalLinShi = begin - 1;
				}
				Toast.makeText(PromotionOneListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
