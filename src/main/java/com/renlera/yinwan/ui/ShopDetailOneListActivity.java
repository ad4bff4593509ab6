/*
 * Shows one shop's products as a single-column, paged list that the user can filter by category
 * and reorder, with an overflow menu for going home, opening the cart or sharing. onCreate builds
 * all views and, when the network is available, starts one task that fetches the shop's categories
 * and one that fetches the first page of products; both read the shop id from the launching
 * intent. Picking a category or sort option writes categoryid, rank and desc, resets the paging
 * counters, empties the product list and starts a new product fetch. Reaching the end of the list
 * triggers onLoadMore, which schedules the next page. Each successful fetch appends to productList
 * and rebuilds productIds, so that list positions map to the product ids passed to
 * ProductActivity.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.ProductActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表单列样式
 *
 */
public class ShopDetailOneListActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CustomListView.OnLoadMoreListener {
	
	/**
	 * Rows of the overflow popup (popupViewthr), not of the activity layout; they are wired in
	 * findView.
	 */
	private LinearLayout llhome,llgouwuche,llshared;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;

	
	/**
	 * llstart opens the sort popup and llallcategory opens the category popup; tvpaixu and
	 * tvcategory show the current choice.
	 */
	private LinearLayout lltop,llstart,llallcategory;
	private TextView tvpaixu,tvcategory;
	/**
	 * A new window is built each time its menu opens, so these fields stay null until the first
	 * open; the content views are inflated once and reused.
	 */
	private PopupWindow popupWindow,popupWindowtwo,popupWindowthr;
	private View popupView,popupViewtwo,popupViewthr;
	private TextView tvmoren,tvnew,tvpricelow,tvpricehig,tvrenqi,tvall;
	
	private CustomListView cmlvProductList;	
	/**
	 * Product ids as strings, rebuilt from productList after every successful fetch so that the
	 * same index names the same product in both lists.
	 */
	private List<String> productIds = new ArrayList<String>();
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private Handler mHandler;
	/**
	 * Page number sent as query.begin; it starts at 1, loadMoreData raises it, and every filter or
	 * sort reset sets it back to 1.
	 */
	private int begin=1;//数据加载，历史已加载页
	/**
	 * Overwritten with totalPage from each successful product response.
	 */
	private int total=1;//数据加载，总页数
	/**
	 * Count of pages already scheduled; loadMoreData compares it with total to decide whether
	 * another page may be requested.
	 */
	private int totalLinShi=1;//数据加载时使用
	
	private GridView gvallcategory;
	private MyCategoryAdapter mycategoryAdapter;
	private List<ProductCategorieBean> categorylist = new ArrayList<ProductCategorieBean>();
	private MyListAdapter mylistAdapter;
	private TextView tvNoData;
	
	/**
	 * Sent as query.productCategoryId; the all-categories option sets it back to the empty string.
	 */
	private String categoryid = "";//类别
	/**
	 * Sort field sent as query.order: addTime, price or monthSales, depending on the option
	 * chosen.
	 */
	private String rank = "addTime";
	/**
	 * Sent as query.desc; only the lowest-price option sets it false.
	 */
	private boolean desc = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_one_list_layout);
        findView();
		fillData();
		// Without a connection neither fetch starts; the category grid is filled nowhere else,
		// while a later sort choice still starts a product fetch.
		if(NetUtil.checkNet(ShopDetailOneListActivity.this)){
			new LoadProductListTask().execute();
			new LoadCategoryTask().execute();
		}else{
			Toast.makeText(ShopDetailOneListActivity.this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
		
    }
    @Override
    public void findView() {
    	super.findView();
		btnmoreright = (Button)findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		
		tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
		// The title comes from the shopName extra of the launching intent.
		tvmoreleft.setText(getIntent().getStringExtra("shopName"));
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);//返回
		
		// The overflow menu layout is inflated here so its rows can be wired before any popup
		// exists.
		popupViewthr = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_productlist_more_layout, null); 
		llhome=(LinearLayout)popupViewthr.findViewById(R.id.llhome);//首页
		llgouwuche=(LinearLayout)popupViewthr.findViewById(R.id.llgouwuche);//购物车
		llshared = (LinearLayout) popupViewthr.findViewById(R.id.llshared);
		llshared.setOnClickListener(this);
		llhome.setOnClickListener(this);
		llgouwuche.setOnClickListener(this);

		
		tvpaixu = (TextView)findViewById(R.id.tvpaixu);
		tvcategory = (TextView)findViewById(R.id.tvcategory);
		
		lltop = (LinearLayout)findViewById(R.id.lltop);
		llstart = (LinearLayout)findViewById(R.id.llstart);
		llstart.setOnClickListener(this);//默认排序
		llallcategory = (LinearLayout)findViewById(R.id.llallcategory);
		llallcategory.setOnClickListener(this);
		
		// Inflated once; initPopWindow shows this same view every time it opens.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popu_allcategorylist_layout, null); 
		mycategoryAdapter = new MyCategoryAdapter(ShopDetailOneListActivity.this);
		
		
		popupViewtwo = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popuwindow_starta_layout, null); 
		tvmoren = (TextView)popupViewtwo.findViewById(R.id.tvmoren);
		tvnew = (TextView)popupViewtwo.findViewById(R.id.tvnew);
		tvpricelow = (TextView)popupViewtwo.findViewById(R.id.tvpricelow);
		tvpricehig = (TextView)popupViewtwo.findViewById(R.id.tvpricehig);
		tvrenqi = (TextView)popupViewtwo.findViewById(R.id.tvrenqi);

		tvmoren.setOnClickListener(this);
		tvnew.setOnClickListener(this);
		tvpricelow.setOnClickListener(this);
		tvpricehig.setOnClickListener(this);
		tvrenqi.setOnClickListener(this);

		

		gvallcategory = (GridView) popupView.findViewById(R.id.gvallcategory);
		tvall = (TextView) popupView.findViewById(R.id.tvall);
		tvall.setOnClickListener(this);

		gvallcategory.setAdapter(mycategoryAdapter);
		// The grid position indexes categorylist directly, because MyCategoryAdapter renders
		// categorylist in order.
		gvallcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ShopDetailOneListActivity.this.progressbar.setVisibility(View.VISIBLE);
				categoryid = categorylist.get(arg2).getId();
				tvcategory.setText(categorylist.get(arg2).getName());
				// popupWindow is set here because the grid lives inside popupView, which only
				// initPopWindow puts on screen.
				popupWindow.dismiss();
				// Paging is reset and the list emptied before refetching; otherwise the new
				// category's page 1 would be appended after the old results.
				begin=1;
				total = 1;
				totalLinShi = 1;
				productList.clear();
				mylistAdapter.notifyDataSetChanged();
				new LoadProductListTask().execute();
			}
		});

		cmlvProductList = (CustomListView)findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(ShopDetailOneListActivity.this);
		cmlvProductList.setAdapter(mylistAdapter);
		// With auto load on, reaching the end of the list calls onLoadMore and then loadMoreData.
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		// Created in onCreate on the main thread; loadMoreData uses it to delay page requests.
		mHandler = new Handler();
		tvNoData = (TextView) findViewById(R.id.tvNoData);
    }
    @Override
    public void fillData() {
    	super.fillData();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, ProductActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The row position minus one indexes productIds: position 1 opens the first product and
		// position 2 the second.
		intent.putExtra("productId", productIds.get(arg2-1));
		startActivity(intent);
	}
	/**
	 * Handles every click registered in findView: back, the overflow button and its rows, and the
	 * options of both popups. Each filter or sort option repeats the same reset-and-refetch
	 * sequence and varies only the label and the query fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindowthr();
			break;

		// Clears the category filter, then resets paging, empties the list and fetches page 1 like
		// the other options.
		case R.id.tvall:
			tvcategory.setText("全部分类");
			progressbar.setVisibility(View.VISIBLE);
			categoryid = "";
			begin=1;
			total = 1;
			totalLinShi = 1;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindow.dismiss();
			break;

		case R.id.llshared:
			// Shares fixed promotional text through the system chooser, then closes the overflow
			// popup.
			shareText(this, "分享", "银湾社区生活网，中国最大的业主生活综合服务平台，我和我的小伙伴都惊呆啦！手机下载地址是：http://m.shop.example/download");
			popupWindowthr.dismiss();
			break;
		case R.id.llgouwuche:
			Constants.isProductToCart = false;
			Intent intentCart = new Intent();
			intentCart.setClass(ShopDetailOneListActivity.this, HomeMineCartActivity.class);
			startActivity(intentCart);
			break;
		case R.id.llhome:
			Intent intenthomemain = new Intent();
			intenthomemain.setClass(ShopDetailOneListActivity.this, MainActivity.class);
			// SINGLE_TOP together with CLEAR_TOP returns to an existing MainActivity and removes
			// the activities above it, instead of stacking a new instance.
			intenthomemain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intenthomemain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthomemain);
			break;
		// The default and newest options send the same query (addTime, descending); only the label
		// differs.
		case R.id.tvmoren:
			progressbar.setVisibility(View.VISIBLE);
			tvpaixu.setText("默认排序");
			begin=1;
			total = 1;
			totalLinShi = 1;
			rank = "addTime";
			desc = true;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindowtwo.dismiss();
			break;

		case R.id.tvnew:
			progressbar.setVisibility(View.VISIBLE);
			tvpaixu.setText("最新上架");
			begin=1;
			total = 1;
			totalLinShi = 1;
			rank = "addTime";
			desc = true;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindowtwo.dismiss();
			break;

		// Ascending price; this is the only option that sets desc to false.
		case R.id.tvpricelow:
			progressbar.setVisibility(View.VISIBLE);
			tvpaixu.setText("最低价排序");
			begin=1;
			total = 1;
			totalLinShi = 1;
			rank = "price";
			desc = false;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindowtwo.dismiss();
			break;

		case R.id.tvpricehig:
			progressbar.setVisibility(View.VISIBLE);
			tvpaixu.setText("最高价排序");
			begin=1;
			total = 1;
			totalLinShi = 1;
			rank = "price";
			desc = true;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindowtwo.dismiss();
			break;

		case R.id.tvrenqi:
			progressbar.setVisibility(View.VISIBLE);
			tvpaixu.setText("人气最高");
			begin=1;
			total = 1;
			totalLinShi = 1;
			// Popularity orders by monthSales, highest first.
			rank = "monthSales";
			desc = true;
			productList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadProductListTask().execute();
			popupWindowtwo.dismiss();
			break;

		case R.id.llallcategory:
			
			initPopWindow();

			break;

		case R.id.llstart:
			
			initPopWindowtwo();

			break;

		default:
			break;
		}
	}
	/**
	 * Shows the category popup at full width below the category bar. Focusable lets it take key
	 * input, and the empty BitmapDrawable gives it the background PopupWindow needs before outside
	 * touches dismiss it.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow(ShopDetailOneListActivity.this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llallcategory);
	}
	/**
	 * Same setup for the sort options popup, anchored below llallcategory, the same spot as the
	 * category popup.
	 */
	private void initPopWindowtwo() {
		popupWindowtwo = new PopupWindow(ShopDetailOneListActivity.this);
		popupWindowtwo.setFocusable(true);
		popupWindowtwo.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindowtwo.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowtwo.setContentView(popupViewtwo);
		popupWindowtwo.setBackgroundDrawable(new BitmapDrawable());
		popupWindowtwo.showAsDropDown(llallcategory);
	}
	/**
	 * The overflow menu is sized to its content and dropped below the overflow button.
	 */
	private void initPopWindowthr() {
		popupWindowthr = new PopupWindow(ShopDetailOneListActivity.this);
		popupWindowthr.setFocusable(true);
		popupWindowthr.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowthr.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowthr.setContentView(popupViewthr);
		popupWindowthr.setBackgroundDrawable(new BitmapDrawable());
		popupWindowthr.showAsDropDown(btnmoreright);
	}
	

	
	/**
	 * Worked example with total=3 after page 1: the first call sees 1<3, sets totalLinShi to 2,
	 * and 500 ms later begin becomes 2. The second call sets totalLinShi to 3 and begin becomes 3.
	 * The third call sees 3<3 as false and tells the list nothing more will load.
	 */
	public void loadMoreData() {
		if (totalLinShi<total) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					begin=begin+1;
					new LoadProductListTask().execute();
					// The list's loading state ends as soon as the fetch starts, not when its
					// result arrives.
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			// Raised at once rather than inside the delayed runnable, so a second onLoadMore
			// within the 500 ms delay is measured against the page already scheduled.
			totalLinShi++;
		} else {
			cmlvProductList.onNoLoadMore();
		}
	}
	
	
	

	/**
	 * Thin wrappers over CustomListView; NoloadMore runs when a response reports a single page.
	 */
	public void NoloadMore(){
		cmlvProductList.onNoLoadMore();
	}
	
	public void loadComplete(){
		cmlvProductList.onLoadMoreComplete();
	}
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
	
	
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND; the title serves as both the subject
	 * extra and the chooser title. Being static, it works with any Context.
	 */
	public static void shareText(Context context, String title, String text){  
	      Intent intent=new Intent(Intent.ACTION_SEND);   
	      intent.setType("text/plain");   
	      intent.putExtra(Intent.EXTRA_SUBJECT, title); 
	      intent.putExtra(Intent.EXTRA_TEXT, text);      
	      context.startActivity(Intent.createChooser(intent, title));  
	   }
	
	/**
	 * Fetches the shop's product categories and appends them to categorylist for the category
	 * grid. doInBackground only makes the network call; the list and adapter are updated in
	 * onPostExecute.
	 */
	class LoadCategoryTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				
				// shopId from the launching intent is the only query parameter.
				parameters.add(new PostParameter("query.shopId",getIntent().getStringExtra("shopId")));

				BusinessHelper helper = new BusinessHelper();
				result = helper.call("shop/product-category/list", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						
						// Appended rather than replaced; the task is started only from onCreate,
						// so entries are not doubled.
						categorylist.addAll(ProductCategorieBean.constractList(result.getJSONArray("productCategories")));
						mycategoryAdapter.notifyDataSetChanged();

					} else if (result.getInt("status") == Constants.FAIL) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Log.i("ProductListActivity", "SystemException");
				}

			} else {
				// 为空提示错误
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	
	
	/**
	 * Fetches one page of the shop's products using the current filter, sort and page fields, and
	 * appends it to productList. The fields are read when doInBackground runs, so any choice
	 * changed before then is what gets sent.
	 */
	class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				
				parameters.add(new PostParameter("query.shopId",getIntent().getStringExtra("shopId")));
				parameters.add(new PostParameter("query.order",rank));//排序字段
				parameters.add(new PostParameter("query.desc", desc));
				parameters.add(new PostParameter("query.enabled", true));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.productCategoryId", categoryid));//类别
				
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("product/search", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						
						// Appends this page after the pages loaded earlier.
						productList.addAll(ProductBean.constractList(result.getJSONArray("products")));
						mylistAdapter.notifyDataSetChanged();
						// totalPage bounds later loadMoreData calls; a value of 1 stops further
						// loading straight away.
						total = result.getInt("totalPage");
						if (total==1) {
							NoloadMore();
						}
						// Rebuilt from the whole list instead of appended, so indexes stay aligned
						// with productList after any clear.
						productIds.clear();
						for (ProductBean product : productList) {
							productIds.add(String.valueOf(product.getId()));
						}
						ShopDetailOneListActivity.this.progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status shows the no-data message in place of the list.
						tvNoData.setVisibility(View.VISIBLE);
						ShopDetailOneListActivity.this.progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailOneListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}

			} else {
				// 为空提示错误
				ShopDetailOneListActivity.this.progressbar.setVisibility(View.GONE);
				Toast.makeText(ShopDetailOneListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	
	/**
	 * Renders productList as rows; the count follows the list, so notifyDataSetChanged after each
	 * append or clear redraws it. getItem and getItemId both return the position, so callers map
	 * positions to products themselves through productIds.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext = null;
		ProductBean tradeBean;

		
		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; because rows are reused,
			// each flag below sets visibility in both branches.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_detail_one_list_item, null);
			}
			ImageView ivProductImg = ViewHolder.get(convertView, R.id.ivProductImg);
			TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
			TextView tvProductCategory = ViewHolder.get(convertView, R.id.tvProductCategory);
			TextView tvShopPrice = ViewHolder.get(convertView, R.id.tvShopPrice);
			
			TextView tvProductNumber = ViewHolder.get(convertView, R.id.tvProductNumber);
			ImageView ivcuxiao = ViewHolder.get(convertView, R.id.ivcuxiao);
			ImageView ivtuangou = ViewHolder.get(convertView, R.id.ivtuangou);
			TextView tvPromotionPrice = ViewHolder.get(convertView, R.id.tvPromotionPrice);
			TextView tvPromotionText = ViewHolder.get(convertView, R.id.tvPromotionText);

			tradeBean = productList.get(position);
			if (tradeBean.getIsGroupon()) {
				ivtuangou.setVisibility(View.VISIBLE);
			}else{
				ivtuangou.setVisibility(View.GONE);
			}
			if (tradeBean.getIsPromotion()) {
				tvPromotionText.setVisibility(View.VISIBLE);
				ivcuxiao.setVisibility(View.VISIBLE);
			}else{
				ivcuxiao.setVisibility(View.GONE);
				tvPromotionPrice.setVisibility(View.GONE);
				tvPromotionText.setVisibility(View.GONE);
				tvPromotionPrice.setText("￥"+StringUtil.getDoubleTwo(tradeBean.getPrice()));
			}
			tvProductName.setText(tradeBean.getName()+"");
			
			// The category name is written only when the category, converted to text, is not
			// blank.
			if (!StringUtil.isBlank(""+tradeBean.getProductCategory())) {
				tvProductCategory.setText(tradeBean.getProductCategory().getName());
			}
			tvShopPrice.setText("￥"+StringUtil.getDoubleTwo(tradeBean.getPrice()));
			
			// Monthly sales shown inside a fixed label.
			tvProductNumber.setText("月成交"+tradeBean.getMonthSales()+"笔");
			
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tradeBean.getImg(),ivProductImg);
			
			return convertView;
		}

	}
	
	
	
	
	/**
	 * Backs the category grid with categorylist; the position of a tapped cell is used as the
	 * index into that list.
	 */
	private class MyCategoryAdapter extends BaseAdapter {

		private Context mContext = null;
		ProductCategorieBean productCategorieBean;

		public MyCategoryAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return categorylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView; only the name text is set for each cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popucate_item, null);
			}
			TextView tvcatename = ViewHolder.get(convertView, R.id.tvcatename);

			productCategorieBean = categorylist.get(position);
			tvcatename.setText(productCategorieBean.getName());
			
			return convertView;
		}

	}
	

}
