/*
 * Shows one shop's header (image, name, comment and call counts) and a paged list of its product
 * comments. A top-right overflow popup offers feedback, sharing and adding the shop to favourites.
 * The shop arrives as a serialized intent extra and must be read before the views are bound,
 * because the title text comes from it. LoadProductCommentSearchTask fetches a page using the
 * shared begin counter; each successful result fills commentList, which ProductCommentsAdapter
 * renders, and sets total from the server's page count. Reaching the list bottom calls
 * loadMoreData, which compares its own counter with total to decide whether to request another
 * page.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailCommentAllActivity extends UIBaseActivity implements View.OnClickListener{

	private Context mContext = null;

	private LinearLayout llTopTitle, llshare, llPopupAll, llfeedback, llcollection;
	/**
	 * Inflated once in findView and reused as the content of every PopupWindow that initPopWindow
	 * builds, so the popup item listeners are attached only once.
	 */
	private View popupView;
	private PopupWindow popupWindow;
	private TextView tvmoreleft, tvmorelew;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private ShopBean shopBean;
	private String shopName, shopId;
	private ImageView ivShopImg;
	private TextView tvShopName,tvShopCommentSize,tvCallSize;
	private LinearLayout llCall;

	private CustomListView clvComment;
	/**
	 * Backing rows for ProductCommentsAdapter; only the search task's onPostExecute clears or
	 * extends it.
	 */
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	private ProductCommentsAdapter productCommentsAdapter = null;
	/**
	 * begin is the page sent as query.begin, total is the page count from the last successful
	 * response, and totalLinShi counts pages loadMoreData has scheduled. All start at 1, so a
	 * one-page result allows no further loads.
	 */
	private int begin = 1,total=1,totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_comment_all_layout);
		mContext = this;
		// The caller must pass a ShopBean under "shopBean". shopId and shopName are read before
		// findView because findView writes shopName into the title bar.
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		shopId = shopBean.getId()+"";
		shopName = shopBean.getName();
		findView();
		fillData();
		
		// 网络判断
		if (NetUtil.checkNet(this)) {
			// Loads the first page while begin is still 1; with no network only a toast appears
			// and the list stays empty.
			new LoadProductCommentSearchTask().execute(shopId);
		}else {
			Toast.makeText(this,R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}		
	}

	@Override
	public void findView() {
		super.findView();
		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);

		// Inflated without a parent; it takes its size from the PopupWindow it is later placed in.
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_more_layout, null);
		llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
		llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
		llshare.setOnClickListener(this);
		llPopupAll.setOnClickListener(this);
		llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
		llfeedback.setOnClickListener(this);
		llcollection = (LinearLayout) popupView
				.findViewById(R.id.llcollection);
		llcollection.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		
		tvmoreleft.setText(shopName);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);

		tvmorelew.setVisibility(View.VISIBLE);

		// Subtitle built from the stored location and company names, e.g. "(A · B)".
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(this)+" · "+SharedPrefUtil.getCompanyName(this)+")");

		ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
		
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
		tvCallSize = (TextView) findViewById(R.id.tvCallSize);
		
		llCall = (LinearLayout) findViewById(R.id.llCall);
		llCall.setOnClickListener(this);
		
		clvComment = (CustomListView) findViewById(R.id.clvComment);
		productCommentsAdapter = new ProductCommentsAdapter(this);
		clvComment.setAdapter(productCommentsAdapter);
		
		clvComment.setAutoLoadMore(true);
		// Created before the load-more listener is registered, because loadMoreData posts its
		// delayed request onto this handler.
		mHandler = new Handler();
		clvComment.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}
	
	@Override
	public void fillData() {
		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg(), ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		tvShopCommentSize.setText("评论 "+shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 "+shopBean.getCallCount());
	}
	
	/**
	 * Opens login with HasNext and NextClass extras so the given screen can follow a successful
	 * login; the share item uses this for the invitation screen.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(this, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onClick(View v) {
		Intent feedbackintent;
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		case R.id.btnmoreright:
			// A new PopupWindow is built on each tap. The popup item cases below dismiss the
			// current one, which exists because those items are only reachable through it.
			initPopWindow();
			break;
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;
		case R.id.llfeedback:
			// Logged-in users get their username appended as a query parameter so the feedback
			// page receives it; others get the bare URL.
			if (SharedPrefUtil.checkLogin(this)) {
				feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra(
						"url",
						"http://api.service.example/feedback?username="
								+ SharedPrefUtil
										.getUserBean(this)
										.getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra(
						"url",
						"http://api.service.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llshare:
			if (SharedPrefUtil.checkLogin(this)) {
				startActivity(new Intent(this, InvitationActivity.class));
			} else {
				LoginAction(InvitationActivity.class);
			}
			popupWindow.dismiss();
			break;
		case R.id.llcollection:
			if (SharedPrefUtil.checkLogin(this)) {
				// When not logged in, login opens without a next screen, so the user must tap
				// favourite again afterwards.
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent =new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			popupWindow.dismiss();
			break;
		case R.id.llCall:
			Intent intentPhone = new Intent();
			intentPhone.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			intentPhone.setData(Uri.parse("tel:"+shopBean.getPhone()));
			startActivity(intentPhone);
			break;
		default:
			break;
		}
	}

	private void initPopWindow() {
		popupWindow = new PopupWindow(this);
		// Focus plus a non-null background drawable let the back key and outside taps dismiss the
		// popup. MATCH_PARENT makes it cover the screen below the title bar.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llTopTitle);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls the activity's own onTrimMemory with TRIM_MEMORY_MODERATE after the normal
		// teardown.
		this.onTrimMemory(TRIM_MEMORY_MODERATE); 
	}

	/**
	 * Adds the shop to the user's favourites, showing the shared loading dialog while the request
	 * runs.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {

		private String id;
		
		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// pd is created lazily and reused across runs.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(ShopDetailCommentAllActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				ShopHelper helper = new ShopHelper();
				result = helper.addShop(SharedPrefUtil.getToken(ShopDetailCommentAllActivity.this),
						id, SharedPrefUtil.getLocationId(ShopDetailCommentAllActivity.this));

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Any status other than SUCCESS or FAIL only closes the dialog and shows
					// nothing.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ShopDetailCommentAllActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ShopDetailCommentAllActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailCommentAllActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
					.show();
				}
			} else {
				Toast.makeText(ShopDetailCommentAllActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}

	public void NoloadMore(){
		clvComment.onNoLoadMore();
	}
	
	/**
	 * Worked case with totalPage 3: the first call sees 1<3, schedules page 2 and sets totalLinShi
	 * to 2; the second sees 2<3 and schedules page 3; the third sees 3<3 false and stops further
	 * loading.
	 */
	protected void loadMoreData() {
		if(totalLinShi<total){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin ++;
					new LoadProductCommentSearchTask().execute(shopId);
					// Marks loading finished as soon as the request starts, not when its rows
					// arrive.
					clvComment.onLoadMoreComplete();
				}}, 500L);
					// totalLinShi rises immediately, while begin rises only when the runnable runs
					// 500 ms later.
					totalLinShi ++;
		}else{
			clvComment.onNoLoadMore();
		}
	}
	public void loadComplete(){
		clvComment.onLoadMoreComplete();
	}

	/**
	 * Renders commentList rows; it reads the activity's list directly, so notifyDataSetChanged
	 * must follow each change.
	 */
	private class ProductCommentsAdapter extends BaseAdapter{

		Context mContext;

		public ProductCommentsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; row data must be taken from commentList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field below is overwritten, except tvStar when the
			// score is outside 0–5.
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.review_already_item2, null);
			}

			ImageView ivProductImg = ViewHolder.get(convertView, R.id.ivProductImg);
			TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
			TextView tvProductTime = ViewHolder.get(convertView, R.id.tvProductTime);
			RatingBar ratingBar = ViewHolder.get(convertView, R.id.RatingBar);
			TextView tvProductContent = ViewHolder.get(convertView, R.id.tvProductContent);
			TextView tvCategory = ViewHolder.get(convertView, R.id.tvCategory);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			TextView tvStar = ViewHolder.get(convertView, R.id.tvStar);
			TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
			CircularImage ivUser = ViewHolder.get(convertView, R.id.ivUser);


			ProductCommentsBean productCommentsBean = commentList.get(position);
			tvUserName.setText(productCommentsBean.getUser().getNickname());
			tvCategory.setText("类别："+productCommentsBean.getProduct().getProductCategory().getName());
			tvProductName.setText(productCommentsBean.getProduct().getName());
			// Drops the last three characters of addTime, so addTime needs at least three
			// characters.
			tvProductTime.setText(productCommentsBean.getAddTime().substring(0, productCommentsBean.getAddTime().length() - 3));
			// The score string is parsed and truncated, so "4.5" shows 4 stars.
			ratingBar.setRating((int)Float.parseFloat(productCommentsBean.getScore()));
			

			// Truncated score picks the label: 0–2 gives 差评, 3 gives 中评, 4–5 gives 好评; e.g. "2.9"
			// becomes 2 and shows 差评.
			switch ((int)Float.parseFloat(productCommentsBean.getScore())) {
			case 0:
			case 1:
			case 2:
				tvStar.setText("差评");
				break;
			case 3:
				tvStar.setText("中评");
				break;
			case 4:
			case 5:
				tvStar.setText("好评");
				break;

			default:
				break;
			}
			
			tvPrice.setText("¥"+productCommentsBean.getProduct().getPrice());
			// getContent must not be null; an empty string shows the placeholder text.
			if (productCommentsBean.getContent().isEmpty()) {
				tvProductContent.setText("暂无评论");
			}else {
				tvProductContent.setText(productCommentsBean.getContent()+"");
			}
			
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(productCommentsBean.getProduct().getImg()+"!small.jpg", ivProductImg);
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(productCommentsBean.getUser().getPhoto()+"!small.jpg", ivUser);

			return convertView;
		}

	}

	/**
	 * Fetches one page of the shop's comments and merges it into commentList.
	 */
	private class LoadProductCommentSearchTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Sends the shop id and the current begin page as form parameters to
				// product-comment/search.
				parameters.add(new PostParameter("query.shopId", params[0]));
				parameters.add(new PostParameter("query.begin", begin));
				BusinessHelper helper = new BusinessHelper();
				// A SystemException leaves result null, which onPostExecute reports with a toast.
				result = helper.call("product-comment/search", parameters);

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

						List<ProductCommentsBean> temp = ProductCommentsBean.constractList(result.getJSONArray("productComments"));
						// The first page replaces the list and a later page is added to it.
						if (begin == 1 && !commentList.isEmpty()) {
							commentList.clear();
						}
						commentList.addAll(temp);

						//动态设置listvew高度
						ViewGroup.LayoutParams params = Utils.getListViewHeight(productCommentsAdapter, clvComment);
						if(!StringUtil.isBlank(params + "")){
							clvComment.setLayoutParams(params);
						}

						// progressbar is hidden on status 1 or 0 and on a null result. An
						// exception leaves it visible.
						progressbar.setVisibility(View.GONE);
						productCommentsAdapter.notifyDataSetChanged();
						// total is read after the rows are shown, so a missing totalPage throws
						// JSONException with the new rows visible and total unchanged.
						total = result.getInt("totalPage");

					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						progressbar.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败",Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败",Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败",Toast.LENGTH_LONG).show();
				progressbar.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Sizes the list to its full content by inflating and measuring each row. For example, 3 rows
	 * of 100 px with 2 px dividers give 300 + 2×2 = 304 px. The margins are also zeroed.
	 */
	public void setListViewHeight(){
		if(productCommentsAdapter != null){
			int totalHeight = 0;
			for(int i = 0; i < productCommentsAdapter.getCount(); i++){
				View listItem = productCommentsAdapter.getView(i, null, clvComment);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = clvComment.getLayoutParams();
			params.height = totalHeight + (clvComment.getDividerHeight() * (productCommentsAdapter.getCount()-1));
			((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, 0);
			clvComment.setLayoutParams(params);
		}
	}

}
