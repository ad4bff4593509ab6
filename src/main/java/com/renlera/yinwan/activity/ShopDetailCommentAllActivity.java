/*
 * Shows all comments on one shop's products as a paged list that loads more as the user scrolls,
 * under a header with the shop's image, name, comment count and call count. onCreate reads the
 * ShopBean from the intent, builds the views and the overflow popup in findView, fills the header
 * in fillData, and then, if a network is available, starts LoadProductCommentSearchTask for page
 * 1. Each page response is added to commentList, which ProductCommentsAdapter reads directly, and
 * the response also updates total. loadMoreData compares a request counter with total to decide
 * whether the list's load-more callback fetches another page. The overflow popup offers feedback,
 * sharing and saving the shop through LoadAddCollectTask, and the header can open the dialer for
 * the shop.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailCommentAllActivity extends UIBaseActivity implements
		View.OnClickListener {
	private CustomListView clvComment;
	/**
	 * Backing data for ProductCommentsAdapter, which indexes it directly, so every change must be
	 * followed by notifyDataSetChanged on the main thread; only LoadProductCommentSearchTask
	 * writes to it.
	 */
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	private ProductCommentsAdapter productCommentsAdapter = null;
	private View popupView;
	private TextView tvmoreleft, tvmorelew;
	private LinearLayout llTopTitle;
	private PopupWindow popupWindow;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private LinearLayout llshare, llPopupAll, llfeedback, llcollection;
	private Context mContext = null;
	private ImageView ivShopImg;
	private TextView tvShopName;
	private ShopBean shopBean;
	private String shopId;
	/**
	 * Page number sent as query.begin; starts at 1, and loadMoreData raises it just before each
	 * further request.
	 */
	private int begin = 1;
	/**
	 * Page count from the last successful response's totalPage; until the first response it is 1,
	 * so no extra page is requested.
	 */
	private int total = 1;
	private String shopName;
	private TextView tvShopCommentSize;
	private TextView tvCallSize;
	private LinearLayout llCall;
	/**
	 * Count of pages already requested, raised at once in loadMoreData, while begin is raised only
	 * when the delayed request runs, so repeated scroll callbacks cannot schedule more pages than
	 * total.
	 */
	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_comment_all_layout);
		mContext = this;
		// The activity needs a "shopBean" extra, because it is dereferenced on the next line;
		// shopName must be set before findView, which writes it into the title.
		shopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		shopId = "" + shopBean.getId();
		shopName = shopBean.getName();
		findView();
		fillData();
		// Only page 1 is requested here; later pages come from the list's load-more callback.
		if (NetUtil.checkNet(this)) {
			new LoadProductCommentSearchTask().execute(shopId);
		} else {
			Toast.makeText(ShopDetailCommentAllActivity.this,
					R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void findView() {
		super.findView();

		llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
		// The popup content is inflated once and its item listeners are set here; each call to
		// initPopWindow wraps this same view in a new PopupWindow.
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

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);// 店铺名称
		tvmoreleft.setText(shopName);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmorelew = (TextView) findViewById(R.id.tvmorelew);// 所在区域
		tvmorelew.setVisibility(View.VISIBLE);
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
				+ SharedPrefUtil.getCompanyName(this) + ")");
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
		// mHandler is inherited, not declared in this class; loadMoreData uses it to delay page
		// requests.
		mHandler = new Handler();

		// With auto load on, the list calls onLoadMore by itself when scrolled near its end, and
		// that call goes through loadMoreData's page check.
		clvComment
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadMoreData();
					}
				});
	}

	@Override
	public void fillData() {
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(shopBean.getImg(), ivShopImg);
		shopName = shopBean.getName();
		tvShopName.setText(shopName);
		tvmoreleft.setText(shopName);
		tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
		tvCallSize.setText("拨打 " + shopBean.getCallCount());
	}

	/**
	 * LoginAction(跳转方法) nextClass(实现类)
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(this, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.btnmoreright:
			initPopWindow();
			break;
		case R.id.llCall:
			Intent intentPhone = new Intent();
			intentPhone.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only fills in the dialer with the shop's number; the user still places
			// the call.
			intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
			startActivity(intentPhone);
			break;
		// The popup items are reachable only inside a shown popup, so popupWindow has already been
		// created by initPopWindow when these cases run.
		case R.id.llPopupAll:
			popupWindow.dismiss();
			break;

		case R.id.llfeedback:// 意见反馈
			// A logged-in user's username is added to the feedback URL as a query parameter; a
			// guest gets the same page without it.
			if (SharedPrefUtil.checkLogin(ShopDetailCommentAllActivity.this)) {
				Intent feedbackintent = new Intent(
						ShopDetailCommentAllActivity.this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.shop-app.example/feedback?username="
						+ SharedPrefUtil.getUserBean(
								ShopDetailCommentAllActivity.this).getUsername());
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			} else {
				Intent feedbackintent = new Intent(
						ShopDetailCommentAllActivity.this, UrlWebView.class);
				feedbackintent.putExtra("url", "http://api.shop-app.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
			}
			popupWindow.dismiss();
			break;

		case R.id.llshare:// 分享
			// Sharing needs a login; a guest is sent to login with InvitationActivity as the next
			// screen.
			if (SharedPrefUtil.checkLogin(ShopDetailCommentAllActivity.this)) {
				startActivity(new Intent(ShopDetailCommentAllActivity.this,
						InvitationActivity.class));
			} else {
				LoginAction(InvitationActivity.class);
			}
			popupWindow.dismiss();
			break;

		case R.id.llcollection:// 收藏
			if (SharedPrefUtil.checkLogin(ShopDetailCommentAllActivity.this)) {
				new LoadAddCollectTask(shopId).execute();
			} else {
				Intent intent = new Intent(ShopDetailCommentAllActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	private void initPopWindow() {
		// Each tap on the overflow button replaces popupWindow with a new window that holds the
		// shared popupView.
		popupWindow = new PopupWindow(this);
		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(popupView);// 设置PopupWindow的视图
		// Focus plus a non-null background lets the popup take touches outside it and the back
		// key, so the user can close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(llTopTitle);
	}

	/**
	 * Saves the current shop to the user's favorites for the stored location, using a blocking
	 * dialog while the request runs.
	 */
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {

		private String id;

		protected LoadAddCollectTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog pd is inherited and created on first use only, then reused by later
			// saves.
			if (pd == null) {
				pd = ProgressDialog
						.createLoadingDialog(ShopDetailCommentAllActivity.this,
								"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(ShopDetailCommentAllActivity.this)));
				parameters.add(new PostParameter("id", id));
				parameters.add(new PostParameter("favorite.location.id",
						SharedPrefUtil
								.getLocationId(ShopDetailCommentAllActivity.this)));
				// A SystemException is only logged, so object stays null and onPostExecute shows
				// the failure message.
				object = new BusinessHelper().call("favorite/shop", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null) {
						// A status other than SUCCESS or FAIL dismisses the dialog and shows
						// nothing.
						if (result.getInt("status") == Constants.SUCCESS) {
							Toast.makeText(ShopDetailCommentAllActivity.this,
									"收藏成功", Toast.LENGTH_SHORT).show();
						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
							Toast.makeText(ShopDetailCommentAllActivity.this,
									result.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShopDetailCommentAllActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ShopDetailCommentAllActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Renders one ProductCommentsBean per row from commentList; getItem returns the position, not
	 * the bean.
	 */
	private class ProductCommentsAdapter extends BaseAdapter {

		ProductCommentsBean productCommentsBean;
		Context mContext;

		public ProductCommentsAdapter(Context mContext) {
			this.mContext = mContext;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is, so every field is set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.review_already_item2, null);
			}
			ImageView ivProductImg = ViewHolder.get(convertView,
					R.id.ivProductImg);
			TextView tvProductName = ViewHolder.get(convertView,
					R.id.tvProductName);
			TextView tvProductTime = ViewHolder.get(convertView,
					R.id.tvProductTime);
			RatingBar RatingBar = ViewHolder.get(convertView, R.id.RatingBar);
			TextView tvProductContent = ViewHolder.get(convertView,
					R.id.tvProductContent);
			TextView tvCategory = ViewHolder.get(convertView, R.id.tvCategory);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			TextView tvStar = ViewHolder.get(convertView, R.id.tvStar);
			TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
			CircularImage ivUser = ViewHolder.get(convertView, R.id.ivUser);

			productCommentsBean = commentList.get(position);
			tvUserName.setText(productCommentsBean.getUser().getNickname());
			tvCategory.setText("类别："
					+ productCommentsBean.getProduct().getProductCategory()
							.getName());
			tvProductName.setText(productCommentsBean.getProduct().getName());
			// Drops the last three characters of addTime; a 19-character value keeps its first 16.
			tvProductTime.setText(productCommentsBean.getAddTime().substring(
					0, productCommentsBean.getAddTime().length() - 3));
			RatingBar
					.setRating((int) Float.parseFloat(productCommentsBean
							.getScore()));
			// The score string is cut to an integer, so "4.5" gives 4 (good) and "2.9" gives 2
			// (bad); a value outside 0 to 5 leaves tvStar with the text of the recycled row.
			switch ((int) Float.parseFloat(productCommentsBean.getScore())) {
			case 1:
			case 2:
			case 0:
				tvStar.setText("差评");
				break;
			case 3:
				tvStar.setText("中评");
				break;
			case 5:
			case 4:
				tvStar.setText("好评");
				break;
			}
			tvPrice.setText("¥" + productCommentsBean.getProduct().getPrice());
			if (productCommentsBean.getContent().isEmpty()) {
				tvProductContent.setText("暂无评论");
			} else {
				tvProductContent.setText("" + productCommentsBean.getContent());
			}

			((CommonApplication) mContext.getApplicationContext())
					.getImgLoader().DisplayImage(
							productCommentsBean.getProduct().getImg()
									+ "!small.jpg", ivProductImg);
			((CommonApplication) mContext.getApplicationContext())
					.getImgLoader().DisplayImage(
							productCommentsBean.getUser().getPhoto()
									+ "!small.jpg", ivUser);

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onTrimMemory(TRIM_MEMORY_MODERATE);
	}

	public void NoloadMore() {
		clvComment.onNoLoadMore();
	}

	protected void loadMoreData() {
		// With total = 3, the first call schedules page 2 and sets totalLinShi to 2, the second
		// schedules page 3, and the third finds 3 < 3 false and ends loading.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadProductCommentSearchTask().execute(shopId);
					// This runs right after the request starts, not when its data arrives, so the
					// list's loading state ends before the new rows appear.
					clvComment.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			clvComment.onNoLoadMore();
		}
	}

	public void loadComplete() {
		clvComment.onLoadMoreComplete();
	}

	/**
	 * Sizes the list to show every row at once: for three 100px rows and a 2px divider the height
	 * becomes 300 + 2 × 2 = 304px.
	 */
	public void setListViewHeight() {
		if (productCommentsAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < productCommentsAdapter.getCount(); i++) {
			// Passing null makes the adapter inflate a new row for each measurement, leaving the
			// rows on screen alone.
			View listItem = productCommentsAdapter.getView(i, null, clvComment);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = clvComment.getLayoutParams();
		// 子项总高度加上子项间分隔符的高度，即整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (clvComment.getDividerHeight() * (productCommentsAdapter
						.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		// The params are cast to MarginLayoutParams above, so the list's parent must supply that
		// type.
		clvComment.setLayoutParams(params);

	}

	/************************* 网络请求 ********************************/

	private class LoadProductCommentSearchTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.shopId", params[0]));
				parameters.add(new PostParameter("query.begin", begin));
				object = new BusinessHelper().call("product-comment/search",
						parameters);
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
					if (result != null) {
						// Only statuses 1 and 0 hide the progress bar. Another status leaves it
						// visible and shows no message.
						if (result.getInt("status") == Constants.SUCCESS) {
							List<ProductCommentsBean> temp = ProductCommentsBean
									.constractList(result
											.getJSONArray("productComments"));
							// The first page replaces the list and a later page is added to it.
							if (begin == 1 && !commentList.isEmpty()) {
								commentList.clear();
							}
							commentList.addAll(temp);
							// The list height is worked out after commentList has grown, because
							// the adapter counts rows straight from that list.
							ViewGroup.LayoutParams params = Utils
									.getListViewHeight(productCommentsAdapter,
											clvComment);
							if (!StringUtil.isBlank(params + "")) {
								clvComment.setLayoutParams(params);
							}
							progressbar.setVisibility(View.GONE);
							productCommentsAdapter.notifyDataSetChanged();
							// total is taken only from successful responses; after a failure
							// loadMoreData keeps comparing against the last known page count.
							total = result.getInt("totalPage");

						} else if (result != null
								&& result.getInt("status") == Constants.FAIL) {
							ToastUtil.showShort(mContext,
									result.getString("msg"));
							progressbar.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// A null result means the request threw or returned nothing; only here and on
				// SUCCESS or FAIL is the progress bar hidden.
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				progressbar.setVisibility(View.GONE);
			}
		}
	}

}
