/*
 * Lists products matching the search name in Constants.SEARCHNAME one page at a time, in a list
 * that asks for more when scrolled to its end. fillData clears the list and requests page 1.
 * loadMoreData requests the next page after 500 ms while fewer pages have been scheduled than the
 * server's totalPage. Each LoadProductListTask appends its products, stores the page count, and
 * reports the match count to ProductShopSearchActivity.productshopsearch. Tapping a row opens
 * ProductActivity for that product.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductViewActivity extends UIBaseActivity implements CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private CustomListView cmlvProductList;
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private TextView tvNoData;
	private Handler mHandler;
	/**
	 * Static handle to the live instance, set in onCreate.
	 */
	public static SearchProductViewActivity searchproduct = null;
	private MyListAdapter mylistAdapter;
	/**
	 * begin is the 1-based page last requested, total is the server's page count, and totalLinShi
	 * counts pages already scheduled. With total 3, two load-more calls fetch pages 2 and 3, and
	 * the third calls NoloadMore.
	 */
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_one_list_layout);
		searchproduct=this;
		findView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// It is cleared only if it still points here, so a newer instance's handle survives this
		// one being destroyed.
		if (searchproduct == this) {
			searchproduct = null;
		}
	}

	public void findView() {
		super.findView();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		tvNoData.setText("暂无商品");
		cmlvProductList = (CustomListView) findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(this);
		cmlvProductList.setAdapter(mylistAdapter);
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();
	}

	@Override
	public void fillData() {
		super.fillData();
		if (NetUtil.checkNet(this)) {
			progressbar.setVisibility(View.VISIBLE);
			// Earlier results are dropped before page 1 is requested, so a new search never
			// appends to an old one; notifying keeps the list from reading removed rows.
			if (!productList.isEmpty()) {
				productList.clear();
				mylistAdapter.notifyDataSetChanged();
			}
			begin = 1;
			totalLinShi = 1;
			new LoadProductListTask(Constants.SEARCHNAME, begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	// 调用刷新，加载
	public void loadMoreData() {
		if (totalLinShi < total) {

			// begin advances inside the delayed runnable, but totalLinShi advances at once, so
			// triggers within the 500 ms delay still count toward the page limit.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin += 1;
					new LoadProductListTask(Constants.SEARCHNAME, begin).execute();
				}
			}, 500);
			totalLinShi++;

		} else {
			NoloadMore();
		}

	}

	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}

	/** 设置产品适配器 **/
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;
		ProductBean productBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the product; callers index productList directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_detail_one_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
				viewHolder.tvProductCategory = (TextView) convertView.findViewById(R.id.tvProductCategory);
				viewHolder.tvShopPrice = (TextView) convertView.findViewById(R.id.tvShopPrice);
				viewHolder.tvProductNumber = (TextView) convertView.findViewById(R.id.tvProductNumber);
				viewHolder.ivcuxiao = (ImageView) convertView.findViewById(R.id.ivcuxiao);

				viewHolder.llPromotionInfo = (LinearLayout) convertView.findViewById(R.id.llPromotionInfo);
				viewHolder.llVipInfo = (LinearLayout) convertView.findViewById(R.id.llVipInfo);
				viewHolder.tvVipPrice = (TextView) convertView.findViewById(R.id.tvVipPrice);
				viewHolder.tvPromotionPrice = (TextView) convertView.findViewById(R.id.tvPromotionPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// productBean is one adapter field, overwritten for each row as it is bound.
			productBean = productList.get(position);
			viewHolder.tvProductName.setText(productBean.getName());
			if (!StringUtil.isBlank(productBean.getProductCategory() + "")) {
				viewHolder.tvProductCategory.setText(productBean.getProductCategory().getName());
			}

			// Both blocks are hidden on every bind, because a recycled row may still show them
			// from earlier.
			viewHolder.llPromotionInfo.setVisibility(View.GONE);
			viewHolder.llVipInfo.setVisibility(View.GONE);

			if (productBean.getIsPromotion()) {
				viewHolder.ivcuxiao.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivcuxiao.setVisibility(View.GONE);
			}
			viewHolder.tvShopPrice.setText("￥" + StringUtil.getDoubleTwo(productBean.getPrice()));

			viewHolder.tvProductNumber.setText("月销量" + productBean.getMonthSales() + "笔");
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(productBean.getImg(), viewHolder.ivProductImg);
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView ivProductImg;

		TextView tvProductName;

		TextView tvProductCategory;

		TextView tvShopPrice;

		TextView tvProductNumber;

		ImageView ivcuxiao;

		private LinearLayout llPromotionInfo;

		private LinearLayout llVipInfo;
		private TextView tvVipPrice;
		private TextView tvPromotionPrice;
	}

	@Override
	public void onLoadMore() {
		loadMoreData();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intenthome = new Intent();
		intenthome.setClass(this, ProductActivity.class);
		// List positions run one ahead of productList indexes, so the first product sits at
		// position 1 and is read with arg2 - 1.
		intenthome.putExtra("productId", productList.get(arg2 - 1).getId());
		// With CLEAR_TOP and SINGLE_TOP, an existing ProductActivity in the task is brought to the
		// front and receives the new productId instead of a new copy being stacked.
		intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intenthome);
	}

	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		private String name;
		private int begin;

		protected LoadProductListTask(String name, int begin) {
			this.name = name;
			this.begin = begin;
		};

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.name", name));
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(SearchProductViewActivity.this)));
				parameters.add(new PostParameter("query.begin", begin));

				BusinessHelper helper = new BusinessHelper();
				jsonObject = helper.call("product/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			loadComplete();
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {

						// This needs ProductShopSearchActivity.productshopsearch to be set while
						// results arrive; the server's "total" string is passed as the product
						// count.
						ProductShopSearchActivity.productshopsearch.updatePSNo("Product", result.getString("total"));
						productList.addAll(ProductBean.constractList(result.getJSONArray("products")));
						cmlvProductList.requestLayout();
						mylistAdapter.notifyDataSetChanged();
						// A single page means there is nothing more to load, so the list footer is
						// switched to its no-more state at once.
						total = result.getInt("totalPage");
						if(total==1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// A FAIL status reports zero products and shows the empty-list message.
						ProductShopSearchActivity.productshopsearch.updatePSNo("Product", "0");
                         progressbar.setVisibility(View.GONE);
						 tvNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
					Toast.makeText(SearchProductViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();

				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(SearchProductViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result means the request in doInBackground failed.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(SearchProductViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
