/*
 * Shows a paged list of shops for one category; the category id and title come from intent extras,
 * and the location comes from shared preferences. onCreate starts LoadShopListTask for page 1 only
 * when the network check passes. The task posts to "shop/search" with the current page in begin
 * and appends each returned page to shopList, which MyListAdapter renders. onLoadMore counts
 * requested pages in totalLinShi against the server's totalPage in total and advances begin. A
 * failed request rolls both counters back, so the next pull retries the same page.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.XListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryShopListActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private XListView xlvShopList;
	private Handler mHandler;
	/**
	 * Holds every page loaded so far in request order; it is only ever appended to.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();

	private MyListAdapter mylistAdapter;
	/**
	 * Page number sent as query.begin, starting at 1 and advanced by onLoadMore.
	 */
	private int begin = 1;
	/**
	 * Page count from the latest response's "totalPage"; it stays 1 until the first response
	 * arrives.
	 */
	private int total = 1;
	/**
	 * Number of pages requested so far; onLoadMore compares it with total to decide whether
	 * another page exists.
	 */
	private int totalLinShi = 1;
	
	private Button btnGo;
	private LinearLayout llNoData;
	private Button btnmoreright;	
	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	private TextView tvmorelew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_category);
		findView();
		if (NetUtil.checkNet(CategoryShopListActivity.this)) {
			new LoadShopListTask().execute();
		} else {
			Toast.makeText(CategoryShopListActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// Header subtitle in the form "(location · company)", built from the stored preference
		// values.
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(CategoryShopListActivity.this) + " · "
				+ SharedPrefUtil.getCompanyName(CategoryShopListActivity.this) + ")");
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(getIntent().getStringExtra("categoryName"));
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.so);
		btnmoreright.setOnClickListener(this);
		xlvShopList = (XListView) findViewById(R.id.xlvShopList);
		// Paging starts enabled and is switched off once the server reports one page or every page
		// has been requested.
		xlvShopList.setPullLoadEnable(true);
		mylistAdapter = new MyListAdapter(CategoryShopListActivity.this);
		xlvShopList.setAdapter(mylistAdapter);
		xlvShopList.setOnItemClickListener(this);
		xlvShopList.setXListViewListener(this);
		mHandler = new Handler();
		
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
	}
	
	@Override
	public void fillData() {
		super.fillData();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent searchIntent = new Intent(CategoryShopListActivity.this, ProductShopSearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.btnGo:
			Intent intentDown = new Intent(CategoryShopListActivity.this, UrlWebView.class);
			intentDown.putExtra("url", "http://m.shopapp.example/download-sh.jsp");
			intentDown.putExtra("title", "商户版下载");
			startActivity(intentDown);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(CategoryShopListActivity.this, FaseMovingActivity.class);
		// position 0 is the list header
		intent.putExtra("shopBean", shopList.get(arg2 - 1));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the indicator; no data is reloaded.
		xlvShopList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// With total = 3, the first two calls raise totalLinShi to 2 and then 3 and request pages
		// 2 and 3. The third call finds 3 < 3 false and disables paging.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// begin is raised inside the delayed Runnable, about a second after
					// totalLinShi is raised below.
					begin++;

					new LoadShopListTask().execute();
				}
			}, 1000);
			totalLinShi++;
		} else {
			xlvShopList.setPullLoadEnable(false);
		}
	}

	private void onLoad() {
		xlvShopList.stopRefresh();
		// Passes the page count to the XListView, which uses it when ending the load-more state.
		xlvShopList.stopLoadMore(total);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class LoadShopListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil
						.getLocationId(CategoryShopListActivity.this)));
				// The category id is read from the launching intent on every request, so each page
				// uses the same category.
				parameters.add(new PostParameter("query.categoryId", getIntent().getStringExtra("categoryId")));
				parameters.add(new PostParameter("query.begin", begin));

				result = new BusinessHelper().call("shop/search", parameters);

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
					System.out.println(result);
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Pages are appended, not replaced. A SystemException from constractList
						// is caught below with the same failure toast.
						List<ShopBean> temp = ShopBean.constractList(result.getJSONArray("shops"));
						shopList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						// Updated from every response, so a change in page count on the server
						// takes effect on the next onLoadMore.
						total = result.getInt("totalPage");

						if (total == 1) {
							xlvShopList.setPullLoadEnable(false);
						}
						
						// progressbar comes from the base activity and is hidden once any page has
						// been answered.
						progressbar.setVisibility(View.GONE);
						onLoad();
						llNoData.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						llNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CategoryShopListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CategoryShopListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// Rolls back a failed next-page request. With begin = 3 and totalLinShi = 3, both
				// become 2, so the next pull asks for page 3 again. The guard keeps a failed first
				// page from going below 1.
				if (begin > 1) {
					begin--;
					totalLinShi--;
				}
				onLoad();
				Toast.makeText(CategoryShopListActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	/**
	 * Renders shopList rows and reuses inflated rows through ViewHolder tags; getItem returns the
	 * position, not the ShopBean.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		ShopBean shopBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return shopList.size();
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder();

				viewHolder.RatingBar = (RatingBar) convertView.findViewById(R.id.RatingBar);
				viewHolder.ivShopImg = (ImageView) convertView.findViewById(R.id.ivShopImg);
				viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
				viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
				viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
				viewHolder.tvSendPrice = (TextView) convertView.findViewById(R.id.tvSendPrice);
				viewHolder.ivISVip = (ImageView) convertView.findViewById(R.id.ivISVip);
				viewHolder.ivISPromotion = (ImageView) convertView.findViewById(R.id.ivISPromotion);
				viewHolder.ivISGroupon = (ImageView) convertView.findViewById(R.id.ivISGroupon);
				viewHolder.ivIsSend = (ImageView) convertView.findViewById(R.id.ivIsSend);
				viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// shopBean is a shared field overwritten on every getView call, so it only holds the
			// row currently being bound.
			shopBean = shopList.get(position);

			viewHolder.tvShopName.setText(shopBean.getName());
			viewHolder.tvStartTime.setText(shopBean.getStartTime());
			viewHolder.tvEndTime.setText(shopBean.getEndTime());
			// Defaults used when the shop has no minimum order price or delivery time; for
			// example, both blank gives "0元起送/尽快分钟".
			String sendMoney = "0";
			String sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}
			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}
			viewHolder.tvSendPrice.setText(sendMoney + "元起送" + "/" + sendSpeet + "分钟");
			// The distance is shown only after a latitude has been stored in preferences;
			// otherwise a placeholder text is shown.
			if (StringUtil.isBlank(SharedPrefUtil.getLat(CategoryShopListActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			}else{
				viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
			}
			if (shopBean.getVip()) {
				viewHolder.ivISVip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISVip.setVisibility(View.GONE);
			}
			if (shopBean.getPromotion()) {
				viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISPromotion.setVisibility(View.GONE);
			}
			if (shopBean.getGroupon()) {
				viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISGroupon.setVisibility(View.GONE);
			}
			// Deliver is compared as the string "true", so any other value, including "TRUE",
			// hides the icon.
			if (shopBean.getDeliver().equals("true")) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
			}
			
			// The score string is parsed and truncated, so "4.7" shows 4 stars; a non-numeric
			// score throws NumberFormatException out of getView. The image URL below gets a
			// "!small.jpg" suffix.
			viewHolder.RatingBar.setRating((int) Float.parseFloat(shopBean.getScore()));

			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg() + "!small.jpg",
					viewHolder.ivShopImg);

			return convertView;
		}
	}

	/**
	 * Gives the first score views the common_bg_star1 background and the rest common_bg_star2, so
	 * score 3 gives three of one and two of the other. Values outside 0 to 5 match no case and
	 * leave the backgrounds unchanged.
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5) {
		switch (score) {
		case 0:
			iv1.setBackgroundResource(R.drawable.common_bg_star2);
			iv2.setBackgroundResource(R.drawable.common_bg_star2);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 1:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star2);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 2:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star2);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 3:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star2);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 4:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star1);
			iv5.setBackgroundResource(R.drawable.common_bg_star2);
			break;
		case 5:
			iv1.setBackgroundResource(R.drawable.common_bg_star1);
			iv2.setBackgroundResource(R.drawable.common_bg_star1);
			iv3.setBackgroundResource(R.drawable.common_bg_star1);
			iv4.setBackgroundResource(R.drawable.common_bg_star1);
			iv5.setBackgroundResource(R.drawable.common_bg_star1);
			break;
		}
	}
	
	/**
	 * Stored as each row's tag so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		ImageView ivShopImg, ivISVip, ivISPromotion, ivISGroupon, ivIsSend;
		RatingBar RatingBar;
		TextView tvShopName, tvStartTime, tvEndTime, tvSendPrice, tvDistance;
	}
}
