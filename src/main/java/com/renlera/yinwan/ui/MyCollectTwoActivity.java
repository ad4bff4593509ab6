/*
 * Lists the user's service favourites, using the same paged flow as the product list, with type
 * "service". onCreate builds the views, calls fillData (which only calls the superclass), and
 * requests page 1 when a network is present. Each LoadCollectListTask result is appended to
 * productList for MyListAdapter. begin, totalLinShi and total decide in loadMoreData whether
 * another page is posted after 500 ms. A tap opens ProductActivity with the favourite's product
 * id. A confirmed long press sends LoadDeleteFavoriteProduct and drops the row locally.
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
 *  服务收藏
 */
public class MyCollectTwoActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,CustomListView.OnLoadMoreListener{

	private MyListAdapter mylistAdapter;
	private CustomListView cmlvShopList;
	/**
	 * Rows shown by MyListAdapter. Pages are appended to it and deletes remove from it. Positions
	 * from the list view are one ahead of its indices.
	 */
	private List<FavoriteBean> productList = new ArrayList<FavoriteBean>();
	private LinearLayout llNoData;
	private Handler mHandler;
	/**
	 * Page number last requested. The delayed runnable raises it, and a failed load sets it back
	 * by one.
	 */
	private int begin= 1;
	/**
	 * totalPage taken from the latest successful response, 1 before any response.
	 */
	private int total = 1;
	/**
	 * Pages scheduled so far. It is raised as soon as a load is scheduled, ahead of the delayed
	 * request itself.
	 */
	private int totalLinShi = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_two_layout);
		findView();
		// Only calls through to the superclass.
		fillData();
		if (NetUtil.checkNet(this)) {
			// The first page is loaded only when NetUtil reports a connection. Otherwise a toast
			// is shown and the list stays empty.
			new LoadCollectListTask("service",begin).execute();
		}  else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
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
		// Load-more events reach onLoadMore, which calls loadMoreData.
		cmlvShopList.setOnLoadListener(this);
		// Delayed page requests from loadMoreData are posted through this Handler.
		mHandler = new Handler();
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
	}
	
	@Override
	public void fillData() {
		super.fillData();
	}

	/**
	 * Requests one page of favourites of one type. The page number is fixed when the task is
	 * built, so raising the activity's begin does not change a running task.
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
			// Returned as null when the call throws SystemException, and onPostExecute handles
			// null as a failed load.
			JSONObject jsonObject = null;
			try {
				// The query sends the access token and the stored location id, with the type and
				// page number. It asks only for enabled entries, sorted by addTime in descending
				// order.
				List<PostParameter> paramList = new ArrayList<PostParameter>();
				paramList.add(new PostParameter("accessToken", SharedPrefUtil.getToken(
						MyCollectTwoActivity.this)));
				paramList.add(new PostParameter("query.type", type));
				paramList.add(new PostParameter("query.begin", begin));
				paramList
						.add(new PostParameter("query.locationId", SharedPrefUtil
								.getLocationId(MyCollectTwoActivity.this)));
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
			// A null result hides the progress bar, shows a load-failure toast and rolls the page
			// counters back, so the next load-more asks for the same page again. Status 1 appends
			// the page, status 0 shows the empty view, and other statuses change nothing.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<FavoriteBean> tempProductList = FavoriteBean.constractList(result
								.getJSONArray("favorites"));
						productList.addAll(tempProductList);
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// A single-page result tells the list that there is nothing more to load.
						// Otherwise loadMoreData compares totalLinShi with total.
						if(total == 1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					} else if(result.getInt("status") == Constants.FAIL){
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectTwoActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectTwoActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// The rollback uses the task's page: if page 2 fails, begin and totalLinShi both
				// become 1. The next loadMoreData then passes 1 < total, raises begin back to 2
				// and repeats that page.
				MyCollectTwoActivity.this.begin = this.begin - 1;
				totalLinShi = this.begin - 1;
				progressbar.setVisibility(View.GONE);
				Toast.makeText(MyCollectTwoActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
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
		FavoriteBean tradeBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			// Gives back the position, not the favourite; the click handlers read productList
			// themselves.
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

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 开始填数据
			tradeBean = productList.get(position);
			
			viewHolder.tvProductName.setText(String.valueOf(tradeBean.getProduct().getName()));
			// The category is set to empty when missing, because a recycled row would otherwise
			// show the category of the favourite it held before.
			if (tradeBean.getProductCategory() != null && !StringUtil.isBlank(""+tradeBean.getProductCategory())) {
				viewHolder.tvProductCategory.setText(tradeBean.getProductCategory().getName());
			}else {
				viewHolder.tvProductCategory.setText(""); 
			}
			// The price goes through StringUtil.getDoubleTwo with a yuan prefix, and the sales
			// label shows getMonthSales.
			viewHolder.tvShopPrice.setText("￥"+StringUtil.getDoubleTwo(tradeBean.getProduct().getPrice()));
			viewHolder.tvProductNumber.setText("已售："+tradeBean.getProduct().getMonthSales());
			
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(tradeBean.getProduct().getImg(),
							viewHolder.ivProductImg);

			return convertView;
		}
	}

	/**
	 * Kept as each row's tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView ivProductImg;
		TextView tvProductName;
		TextView tvProductCategory;
		TextView tvShopPrice;
		TextView tvProductNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MyCollectTwoActivity.this,ProductActivity.class);
		// The extra carries the favourite's product id, read at position-1 because the click
		// position is one ahead of productList.
		intent.putExtra("productId", productList.get(position-1).getProduct().getId());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Kept final so that the confirm listener can read it after the dialog closes.
		final int clickPosition = position;
		
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("删除");
		builder.setMessage("确定取消收藏吗？");
		// The positive button only closes the dialog; removal happens on the negative button.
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
						if (NetUtil.checkNet(MyCollectTwoActivity.this) ) {
							// The delete request names the favourite's product. The row is dropped
							// locally without waiting for the server's answer.
							new LoadDeleteFavoriteProduct(productList.get(clickPosition-1).getProduct().getId(),MyCollectTwoActivity.this).execute();
							productList.remove(clickPosition-1);
							if (productList.size() == 0) {
								llNoData.setVisibility(View.VISIBLE);
							}
							mylistAdapter.notifyDataSetChanged();
							dialog.dismiss();
						} else {
							// Without a network the favourite stays, the dialog stays open, and a
							// toast is shown.
							Toast.makeText(MyCollectTwoActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();;
						}

					}
				});

		builder.create().show();
		return true;
	}
	
	/**
	 * Example with total 2: the first call sees totalLinShi 1 < 2, schedules page 2 and sets
	 * totalLinShi to 2. The next call finds 2 < 2 false and tells the list there is nothing more
	 * to load.
	 */
	public void loadMoreData() {
		if (totalLinShi < total) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						 // 更新数据  
						begin++;
						
						new LoadCollectListTask("service",begin).execute();
						// The list's load-more state ends as soon as the request starts, before
						// any result arrives.
						cmlvShopList.onLoadMoreComplete();
					} 
				}, 500);
				
				totalLinShi++;
			}else{
				cmlvShopList.onNoLoadMore();
			}
	}

	/**
	 * Called from onPostExecute when totalPage is 1.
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
