/*
 * Shows the user's product favourites as a paged list, fetching pages of "favorite/mine" with type
 * "product" through LoadCollectListTask and appending each page to productList, which
 * MyListAdapter renders. onCreate requests page 1 when the network check passes. Later pages come
 * from onLoadMore through loadMoreData, which compares totalLinShi (pages scheduled) with total
 * (totalPage from the last successful response) and posts a request after a 500 ms delay. A tap
 * opens ProductActivity for that favourite's product. A long press asks for confirmation, then
 * sends LoadDeleteFavoriteProduct and removes the row locally.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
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
import com.renlera.yinwan.activity.ProductActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.FavoriteBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadDeleteFavoriteProduct;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品收藏
 */
public class MyCollectThreeActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,CustomListView.OnLoadMoreListener{

	private MyListAdapter mylistAdapter;
	private CustomListView cmlvShopList;
	/**
	 * Backing list for the adapter, in server order. Pages are appended to it and long-press
	 * deletes remove from it. Click handlers index it at position-1.
	 */
	private List<FavoriteBean> productList = new ArrayList<FavoriteBean>();
	private LinearLayout llNoData;
	private Handler mHandler;
	/**
	 * Page number of the latest request. It starts at 1, is raised inside the delayed runnable of
	 * loadMoreData, and is lowered again after a failed load.
	 */
	private int begin= 1;
	/**
	 * Page count from the last successful response's totalPage field; it stays 1 until a response
	 * arrives.
	 */
	private int total = 1;
	/**
	 * Count of pages already requested or scheduled. loadMoreData raises it at once, before the
	 * delayed request runs, so a second onLoadMore inside the 500 ms window already sees the new
	 * count.
	 */
	private int totalLinShi = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_three_layout);
		findView();
		
		// Only page 1 is requested here. Without a network the list stays empty until onLoadMore
		// schedules a page.
		if (NetUtil.checkNet(this)) {
			new LoadCollectListTask("product",begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
		
		
		
	}
	
	@Override
	public void findView() {
		super.findView();
		cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
		mylistAdapter = new MyListAdapter(this);
		cmlvShopList.setAdapter(mylistAdapter);
		cmlvShopList.setAutoLoadMore(true);
		cmlvShopList.setOnItemClickListener(this);
		cmlvShopList.setOnItemLongClickListener(this);
		// This activity is the load-more listener, and onLoadMore forwards to loadMoreData.
		cmlvShopList.setOnLoadListener(this);
		// Created in findView so that loadMoreData can post its delayed requests through it.
		mHandler = new Handler();
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
	}

	/**
	 * Loads one page of favourites of the given type. The page number is copied at construction,
	 * so later changes to the activity's begin do not affect a request already made.
	 */
	class LoadCollectListTask extends AsyncTask<String, Void, JSONObject> {

		private String type;
		private int begin;
		

		protected LoadCollectListTask(String type,int begin) {
			super();
			this.type = type;
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException, and onPostExecute treats null as a
			// failed load.
			JSONObject jsonObject = null;
			try {
				// The query asks for enabled favourites of this type at this page and at the
				// stored location, newest first by addTime, sent with the stored access token.
				List<PostParameter> paramList = new ArrayList<PostParameter>();
				paramList.add(new PostParameter("accessToken", SharedPrefUtil.getToken(
						MyCollectThreeActivity.this)));
				paramList.add(new PostParameter("query.type", type));
				paramList.add(new PostParameter("query.begin", begin));
				paramList
						.add(new PostParameter("query.locationId", SharedPrefUtil
								.getLocationId(MyCollectThreeActivity.this)));
				paramList.add(new PostParameter("query.enabled", true));
				paramList.add(new PostParameter("query.order", "addTime"));
				paramList.add(new PostParameter("query.desc", "true"));
				
				BusinessHelper businessHelper = new BusinessHelper();
				jsonObject = businessHelper.call("favorite/mine",
						paramList);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only Constants.SUCCESS and Constants.FAIL are handled. Any other status
					// leaves the progress bar visible and the list unchanged.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<FavoriteBean> tempProductList = FavoriteBean.constractList(result
								.getJSONArray("favorites"));
						productList.addAll(tempProductList);
						mylistAdapter.notifyDataSetChanged();
						// When total is 1 the list is told at once that nothing more can load. For
						// larger totals, loadMoreData decides by comparing totalLinShi with this
						// value.
						total = result.getInt("totalPage");
						if(total == 1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if(result.getInt("status") == Constants.FAIL){
						// FAIL shows the empty view but keeps any rows that earlier pages added.
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectThreeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectThreeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result means the request failed. The page counters are rolled back so the
				// next load-more requests this page again.
				MyCollectThreeActivity.this.begin = this.begin - 1;
				// this.begin is the task's own page. A failed request for page 3 sets both begin
				// and totalLinShi to 2, so the next loadMoreData sees 2 < total, raises begin to 3
				// and asks for page 3 again.
				totalLinShi = this.begin - 1;
				progressbar.setVisibility(View.GONE);
				Toast.makeText(MyCollectThreeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * 自定义的商品列表适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		FavoriteBean facoritesBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the favourite; the handlers in this class read
			// productList directly.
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
						R.layout.shop_detail_one_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);
				viewHolder.tvProductCategory = (TextView) convertView
						.findViewById(R.id.tvProductCategory);
				viewHolder.tvShopPrice = (TextView) convertView
						.findViewById(R.id.tvShopPrice);
				viewHolder.tvProductNumber = (TextView) convertView
						.findViewById(R.id.tvProductNumber);
				viewHolder.tvPromotionPrice = (TextView) convertView
						.findViewById(R.id.tvPromotionPrice);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 开始填数据
			facoritesBean = productList.get(position);
			
			viewHolder.tvProductName.setText(String.valueOf(facoritesBean.getProduct().getName()));
			// Rows are recycled, so the category text is reset to empty when the favourite has no
			// category; otherwise a reused row would keep the old text.
			if (facoritesBean.getProductCategory() != null && !StringUtil.isBlank(""+facoritesBean.getProductCategory())) {
				viewHolder.tvProductCategory.setText(facoritesBean.getProductCategory().getName());
			}else {
				viewHolder.tvProductCategory.setText(""); 
			}
			// The price is formatted by StringUtil.getDoubleTwo and shown with a yuan sign, and
			// the sales line shows getMonthSales.
			viewHolder.tvShopPrice.setText("￥"+StringUtil.getDoubleTwo(facoritesBean.getProduct().getPrice()));
			viewHolder.tvProductNumber.setText("已售："+facoritesBean.getProduct().getMonthSales());
			
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(facoritesBean.getProduct().getImg(),
							viewHolder.ivProductImg);

			return convertView;
		}
	}

	/**
	 * Stored as each row's tag, so a recycled row reuses its looked-up views instead of calling
	 * findViewById again.
	 */
	static class ViewHolder {
		ImageView ivProductImg;
		TextView tvProductName;
		TextView tvProductCategory;
		TextView tvShopPrice;
		TextView tvProductNumber;
		TextView tvPromotionPrice;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Intent intent = new Intent(MyCollectThreeActivity.this,ProductActivity.class);
			intent.putExtra("productId", productList.get(position-1).getProduct().getId());
			startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Copied into a final local so that the dialog's listener can use the position later.
		final int clickPosition = position;
		
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("删除");
		builder.setMessage("确定取消收藏吗？");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetUtil.checkNet(MyCollectThreeActivity.this)) {
							// The delete request is sent and the row is removed right away,
							// without waiting for the server. With no network the dialog stays
							// open and only a toast appears.
							new LoadDeleteFavoriteProduct(productList.get(clickPosition-1).getProduct().getId(),MyCollectThreeActivity.this).execute();
							productList.remove(clickPosition-1);
							mylistAdapter.notifyDataSetChanged();
							if (productList.size() == 0) {
								llNoData.setVisibility(View.VISIBLE);
							}
							dialog.dismiss();
						} else {
							Toast.makeText(MyCollectThreeActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();;
						}

					}
				});

		builder.create().show();
		return true;
	}
	
	/**
	 * Example with total 3: the first call sees totalLinShi 1 < 3, schedules page 2 and raises
	 * totalLinShi to 2. The second call schedules page 3. The third call finds 3 < 3 false and
	 * signals that no more pages exist.
	 */
	public void loadMoreData() {
		if (totalLinShi < total) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						 // 更新数据  
						begin++;
						
						new LoadCollectListTask("product",begin).execute();
						// Load-more completion is signalled right after the request starts, not
						// when its result arrives.
						cmlvShopList.onLoadMoreComplete();
					} 
				}, 500);
				
				totalLinShi++;
			}else{
				cmlvShopList.onNoLoadMore();
			}
	}

	/**
	 * Called from onPostExecute when the server reports a single page.
	 */
	public void NoloadMore() {
		cmlvShopList.onNoLoadMore();
		
	}

	
	public void loadComplete() {
		cmlvShopList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	
	
}
