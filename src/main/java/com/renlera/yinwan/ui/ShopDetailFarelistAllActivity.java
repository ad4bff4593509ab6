/*
 * Shows one shop's header (image, name, comment and call counts) above a paged list of that shop's
 * products, sorted by monthSales descending. onCreate reads the ShopBean extra, binds views in
 * findView, fills the header, then starts LoadProductSearchTask for page 1. The list's auto
 * load-more callback runs loadMoreData, which advances the page counter and starts another search
 * task. Each successful response is appended to productList, which the adapter shares by
 * reference. A popup menu from the title bar offers invite, feedback and adding the shop to
 * favourites through LoadAddCollectTask.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.InvitationActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailFarelistAllActivity extends UIBaseActivity implements View.OnClickListener{

	private Context mContext = null;
	private LinearLayout llCall,llTopTitle;
	private TextView tvShopName,tvmoreleft,tvmorelew,tvShopCommentSize,tvCallSize;
	private Button btnmoreright;
	private LinearLayout llmoreback, llshare, llfeedback, llcollection,llPopupAll;
	private ImageView ivShopImg;
	private CustomListView clvFareList;
	private ShopBean shopBean;
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private PopupWindow popupWindow;
	private View popupView;
	private String shopId,shopName;
	private ShopFarelistAdapter shopFarelistAdapter = null;
	/**
	 * Page number sent as query.begin; it starts at 1 and is raised only inside loadMoreData's
	 * delayed runnable.
	 */
	private int begin = 1;//分页页码
	/**
	 * Page count reported by the server as totalPage; it stays 1 until a search succeeds, so a
	 * failed first load means loadMoreData asks for no further pages.
	 */
	private int total = 1;
	/**
	 * Pages requested so far, compared with total in loadMoreData; it is raised right away, before
	 * the delayed request runs.
	 */
	private int totalLinShi = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_fare_list_all_layout);
		mContext = ShopDetailFarelistAllActivity.this;
		
		// The intent must carry a ShopBean under "shopBean", because getId and getName are called
		// on it straight away.
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		shopId = shopBean.getId()+"";
		shopName = shopBean.getName();
		
		findView();
		fillData();
		
		if (NetUtil.checkNet(this)) {
			// Makes sure page 1 is appended to an empty list.
			if(!productList.isEmpty()){
				productList.clear();
			}
			new LoadProductSearchTask().execute(new String[]{shopId, "monthSales", "true"});
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
		
	}

	public void findView(){
		super.findView();
		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		// The popup content is inflated once here, and its row listeners are set once;
		// initPopWindow then wraps this same view in a new PopupWindow on every tap.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_more_layout, null);
		llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);
		
		llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		
		llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);
		
		tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(shopName);
		btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(this)+" · "+ SharedPrefUtil.getCompanyName(this) + ")");
		
		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
		tvCallSize = (TextView) findViewById(R.id.tvCallSize);
		llCall = (LinearLayout) findViewById(R.id.llCall);
		llCall.setOnClickListener(this);
		
		clvFareList = (CustomListView) findViewById(R.id.clvFareList);
		// The adapter holds productList itself, so the search task's addAll followed by
		// notifyDataSetChanged is enough to show new rows.
		shopFarelistAdapter = new ShopFarelistAdapter(ShopDetailFarelistAllActivity.this, productList);
		clvFareList.setAdapter(shopFarelistAdapter);
		clvFareList.setAutoLoadMore(true);
		// mHandler has to exist before the list can fire onLoadMore, because loadMoreData posts
		// its delayed request to it.
		mHandler = new Handler();
		clvFareList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}

	public void fillData(){
		((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg(), ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 " + shopBean.getCallCount());
	}
	
	/**
	 * Opens the login screen with HasNext true and the target activity class passed as NextClass.
	 */
	public void LoginAction(Class<?> nextClass){
		Intent intentlogin = new Intent(this, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
		case R.id.llPopupAll:
			// Popup rows can only be tapped while the popup is showing, and initPopWindow has
			// assigned popupWindow by then.
			popupWindow.dismiss();
			break;
		case R.id.llshare:
			if(SharedPrefUtil.checkLogin(this)){
				Intent inviteIntent = new Intent(this,InvitationActivity.class);
				startActivity(inviteIntent);
			}else{
				// A user who is not logged in goes to login with InvitationActivity passed along
				// as the next screen.
				LoginAction(InvitationActivity.class);
			}
			popupWindow.dismiss();
			break;
		case R.id.llfeedback:
			if(SharedPrefUtil.checkLogin(this)){
				Intent feedbackintent = new Intent(this,UrlWebView.class);
				// A logged-in user's username is added to the feedback URL as a query parameter;
				// otherwise the bare URL is opened.
				feedbackintent.putExtra("url", "http://api.shopapp.example/feedback?username=" + SharedPrefUtil.getUserBean(this).getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}else{
				Intent feedbackintent = new Intent(this,UrlWebView.class);
				feedbackintent.putExtra("url", "http://api.shopapp.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llcollection:
			if(SharedPrefUtil.checkLogin(ShopDetailFarelistAllActivity.this)){
				new LoadAddCollectTask(shopId).execute();
			}else{
				Intent intent = new Intent(ShopDetailFarelistAllActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llCall:
			Intent intentPhone = new Intent();
			// ACTION_DIAL opens the dialer with the shop's number filled in but does not place the
			// call.
			intentPhone.setAction(Intent.ACTION_DIAL);
			intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));   
			startActivity(intentPhone);
			break;
		default:
			break;
		}
	}
	
	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		// A background drawable is set so that the popup can be dismissed by touching outside it
		// or pressing back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llTopTitle);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onTrimMemory(TRIM_MEMORY_MODERATE);
	}
	
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject>{
		
		private String id;
		
		protected LoadAddCollectTask(String id) {
			super();
			this.id = id;
		}
		@Override
		protected void onPreExecute() {
			// The inherited progress dialog is created on first use and reused on later favourite
			// requests.
			if(pd == null){
				pd = ProgressDialog.createLoadingDialog(ShopDetailFarelistAllActivity.this, "请稍后...");
			}
			pd.show();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Sends the stored token, this shop's id and the stored location id; a
				// SystemException leaves result null, and onPostExecute then shows the failure
				// toast.
				result = new ShopHelper().addShop(SharedPrefUtil.getToken(ShopDetailFarelistAllActivity.this), id, SharedPrefUtil.getLocationId(ShopDetailFarelistAllActivity.this));
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null){
				pd.dismiss();
			}
			if(result != null){
				try {
					// Only SUCCESS and FAIL produce a message; FAIL shows the server's "msg", and
					// any other status shows nothing.
					if(result.getInt("status") == Constants.SUCCESS){
						Toast.makeText(ShopDetailFarelistAllActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						
					}else if(result.getInt("status") == Constants.FAIL){
						Toast.makeText(ShopDetailFarelistAllActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailFarelistAllActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} 
			}else{
				Toast.makeText(ShopDetailFarelistAllActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private class LoadProductSearchTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> paramList = new ArrayList<PostParameter>();
				// Parameters come from execute in a fixed order (shopId, order field, descending
				// flag), while the page number is read from begin when the task runs.
				paramList.add(new PostParameter("query.shopId", params[0]));
				paramList.add(new PostParameter("query.order", params[1]));
				paramList.add(new PostParameter("query.desc", params[2]));
				paramList.add(new PostParameter("query.begin", begin));
				result = new BusinessHelper().call("product/search", paramList);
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
						// The new page is appended rather than replacing earlier pages, so the
						// list grows by one page per load-more.
						List<ProductBean> temp = ProductBean.constractList(result.getJSONArray("products"));
						productList.addAll(temp);
						// The list's height is recomputed from the adapter after addAll, so the
						// measured rows include the page just added.
						ViewGroup.LayoutParams params= Utils.getListViewHeight(shopFarelistAdapter, clvFareList);
						clvFareList.setLayoutParams(params);
						shopFarelistAdapter.notifyDataSetChanged();
						// Refreshed on every successful response, so loadMoreData always compares
						// against the latest page count.
						total = result.getInt("totalPage");
						
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				progressbar.setVisibility(View.GONE);
			}
		}
	}
	
	private class ShopFarelistAdapter extends BaseAdapter {
		/**
		 * These fields hide the activity's mContext and productList; productList here is the same
		 * list object passed in from findView.
		 */
		Context mContext;
		List<ProductBean> productList;
		ProductBean productBean;

		public ShopFarelistAdapter(Context context, List<ProductBean> objects) {
			mContext = context;
			productList = objects;
		}

		@Override
		public int getCount() {
			return productList.size();
		}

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
			if (convertView == null) {
				// A new row is inflated only when the list has no recycled view to hand over, so
				// the name and price must be set on every call.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_farelist, null);
			}
			TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
			TextView tvProductPrice = ViewHolder.get(convertView, R.id.tvProductPrice);

			productBean = productList.get(position);
			tvProductName.setText(productBean.getName());
			// Price is shown as "元" alone when the unit is blank, otherwise with "/unit" after it,
			// for example 12 with unit 斤 gives "12元 /斤".
			if(StringUtil.isBlank(productBean.getUnit()+"")){
				tvProductPrice.setText(productBean.getPrice() + "元 ");
			}else{
				tvProductPrice.setText(productBean.getPrice() + "元 /" + productBean.getUnit());
			}
			return convertView;
		}
	}
	
	/**
	 * Tells the list that there are no more pages to load.
	 */
	public void NoloadMore(){
		clvFareList.onNoLoadMore();
	}
	
	protected void loadMoreData() {
		// Worked example: the first response sets total to 3 and totalLinShi is 1; the first
		// load-more passes (1<3), makes totalLinShi 2 and after 500 ms requests page 2. The second
		// passes (2<3) and requests page 3, and the third fails (3<3), so the list is told there
		// is no more.
		if(totalLinShi < total){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					new LoadProductSearchTask().execute(new String[]{shopId, "monthSales", "true"});
					// The list's loading state is cleared as soon as the task is started, without
					// waiting for its response.
					clvFareList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi = totalLinShi +1;
		}else{
			clvFareList.onNoLoadMore();
		}
	}
	
	/**
	 * Clears the list's load-more indicator.
	 */
	public void loadComplete(){
		clvFareList.onLoadMoreComplete();
	}
}
