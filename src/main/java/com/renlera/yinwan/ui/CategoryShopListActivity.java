/*
 * Shows the shops of one category for the user's stored location, loaded a page at a time from the
 * "shop/search" service and appended to a pull-to-load list. onCreate fetches the first page, and
 * each pull at the bottom calls onLoadMore, which schedules another LoadShopListTask. The page
 * counters begin, total and totalLinShi are shared by onLoadMore, the task's result handling and
 * onLoad. Tapping a row opens the shop's detail screen, and the header button opens shop search.
 * When the server reports failure, an empty panel appears whose button opens the merchant download
 * page.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.XListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//分类商家列表
public class CategoryShopListActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private LinearLayout llmoreback, llNoData;
	private TextView tvmoreleft, tvmorelew;
	private Button btnmoreright, btnGo;
	private MyListAdapter mylistAdapter;
	private XListView xlvShopList;
	/**
	 * Rows shown by the adapter; each loaded page is appended here and the list is never cleared,
	 * so rows keep the order in which pages arrive.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	/**
	 * Page number sent as query.begin; starts at 1, is raised just before each extra page request
	 * and is lowered again if that request returns nothing.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server in totalPage; it stays 1 until the first response arrives.
	 */
	private int total = 1;
	/**
	 * Pages requested so far, compared with total in onLoadMore; it is raised as soon as a load is
	 * scheduled, a second before begin is raised.
	 */
	private int totalLinShi = 1;
	/**
	 * Used to delay the next page request by one second on the main thread.
	 */
	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_category);
		findView();
		// Only the first page is fetched here; later pages come from onLoadMore. Without a
		// connection, only a toast is shown and the list stays empty.
		if (NetUtil.checkNet(this)) {
			new LoadShopListTask().execute();
		} else {
			Toast.makeText(CategoryShopListActivity.this,
					R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// Subtitle joins the stored location name and company name, for example "(A · B)".
		tvmorelew.setText("("
				+ SharedPrefUtil.getLocationName(CategoryShopListActivity.this)
				+ " · "
				+ SharedPrefUtil.getCompanyName(CategoryShopListActivity.this)
				+ ")");

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft
				.setText(getIntent().getStringExtra("categoryName"));
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.so);
		btnmoreright.setOnClickListener(this);
		xlvShopList = (XListView) findViewById(R.id.xlvShopList);
		// Pull-to-load starts enabled and is switched off once the last page is reached or the
		// server reports a single page.
		xlvShopList.setPullLoadEnable(true);
		mylistAdapter = new MyListAdapter(CategoryShopListActivity.this);
		xlvShopList.setAdapter(mylistAdapter);
		xlvShopList.setOnItemClickListener(this);
		xlvShopList.setXListViewListener(this);
		mHandler = new Handler();

		// Shown only when the server answers with the FAIL status; hidden again after any
		// successful page.
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
	}

	public void fillData() {
		super.fillData();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intent = new Intent(CategoryShopListActivity.this,
					ProductShopSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btnGo:
			Intent intentDown = new Intent(CategoryShopListActivity.this,
					UrlWebView.class);
			// Opens the merchant download page in the in-app web view, passing its address and
			// title as extras.
			intentDown.putExtra("url", "http://m.app.example/download-sh.jsp");
			intentDown.putExtra("title", "商户版下载");
			startActivity(intentDown);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(CategoryShopListActivity.this,
				ShopDetailActivity.class);
		// The click position is one ahead of shopList: position 1 opens shopList index 0.
		intent.putExtra("shopId", shopList.get(position - 1).getId() + "");
		intent.putExtra("shopName",
				shopList.get(position - 1).getName() + "");
		startActivity(intent);
	}

	/**
	 * Fetches one page, using the value begin holds when the task runs, and appends its shops on
	 * the UI thread.
	 */
	class LoadShopListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The request carries the stored location id, the category id from the launching
				// intent and the current page number.
				List<PostParameter> postParams = new ArrayList<>();
				postParams.add(new PostParameter("query.locationId",
						SharedPrefUtil
								.getLocationId(CategoryShopListActivity.this)));
				postParams.add(new PostParameter("query.categoryId",
								getIntent().getStringExtra("categoryId")));
				postParams.add(new PostParameter("query.begin", begin));
				json = new BusinessHelper().call("shop/search", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					System.out.println(result);
					// Only the SUCCESS and FAIL statuses change the UI; any other status leaves
					// the list, the indicators and the empty panel as they were.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<ShopBean> temp = ShopBean.constractList(result
								.getJSONArray("shops"));
						// Appending rather than replacing puts page 2 below page 1;
						// notifyDataSetChanged makes the adapter redraw with the larger count.
						shopList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						// total is refreshed on every page. A totalPage of 1 turns pull-to-load
						// off at once, so onLoadMore never schedules another request.
						total = result.getInt("totalPage");
						if (total == 1) {
							xlvShopList.setPullLoadEnable(false);
						}
						// progressbar comes from the base activity and is hidden after the first
						// answer of either status.
						progressbar.setVisibility(View.GONE);
						onLoad();
						llNoData.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						llNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CategoryShopListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CategoryShopListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// When a later page fails, both counters step back so the next pull asks for the
				// same page again; for example, begin 3 and totalLinShi 3 return to 2 and 2. A
				// failed first page is not retried.
				if (begin > 1) {
					begin--;
					totalLinShi--;
					onLoad();
				}
				Toast.makeText(CategoryShopListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}

		}

	}

	/**
	 * Reads shopList of the enclosing activity directly, so its count always matches the rows
	 * loaded so far.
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
			// Each new row is inflated once and its child views are cached in a ViewHolder on the
			// tag; recycled rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder();
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);
				viewHolder.ivShopImg = (ImageView) convertView
						.findViewById(R.id.ivShopImg);
				viewHolder.tvShopName = (TextView) convertView
						.findViewById(R.id.tvShopName);
				viewHolder.tvStartTime = (TextView) convertView
						.findViewById(R.id.tvStartTime);
				viewHolder.tvEndTime = (TextView) convertView
						.findViewById(R.id.tvEndTime);
				viewHolder.tvSendPrice = (TextView) convertView
						.findViewById(R.id.tvSendPrice);
				viewHolder.ivISVip = (ImageView) convertView
						.findViewById(R.id.ivISVip);
				viewHolder.ivISPromotion = (ImageView) convertView
						.findViewById(R.id.ivISPromotion);
				viewHolder.ivISGroupon = (ImageView) convertView
						.findViewById(R.id.ivISGroupon);
				viewHolder.ivIsSend = (ImageView) convertView
						.findViewById(R.id.ivIsSend);
				viewHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tvDistance);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Overwritten on every call, so it only holds the row bound most recently.
			shopBean = shopList.get(position);
			viewHolder.tvShopName
					.setText(shopBean.getName());
			viewHolder.tvStartTime
					.setText(shopBean.getStartTime());
			viewHolder.tvEndTime.setText(shopBean
					.getEndTime());
			// Blank fields fall back to defaults; for example, price "20" with a blank speed shows
			// "20元起送/尽快分钟".
			String sendMoney = "0";
			String sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}
			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}
			viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet
					+ "分钟");
			// Distance is shown only when a latitude is stored; otherwise a placeholder is shown.
			if (StringUtil.isBlank(SharedPrefUtil
					.getLat(CategoryShopListActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean
						.getDistance() + "km");
			}
			// 判断标签
			if (shopBean.getVip()) {
				viewHolder.ivISVip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISVip.setVisibility(View.GONE);
			}
			// As with the VIP badge, each badge is set in both branches because a recycled row
			// still carries the previous shop's visibility.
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
			// The deliver flag is a string; only an exact "true" shows the icon.
			if (shopBean.getDeliver().equals("true") ) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
			}
			// The score string is parsed and then truncated, so "4.7" gives 4 stars. The image
			// address gets the "!small.jpg" suffix before loading.
			viewHolder.RatingBar.setRating((int) Float.parseFloat(shopBean.getScore()));
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(shopBean.getImg() + "!small.jpg",
							viewHolder.ivShopImg);

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so that getView can rebind them without searching the layout
	 * again.
	 */
	static class ViewHolder {
		RatingBar RatingBar;
		ImageView ivShopImg, ivISVip, ivISPromotion, ivISGroupon, ivIsSend;
		TextView tvShopName, tvStartTime, tvEndTime, tvSendPrice, tvDistance;
	}

	@Override
	public void onRefresh() {
		xlvShopList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// With total 3, the first pull makes totalLinShi 2 and later begin 2, the second pull
		// makes both 3, and the third pull fails the check and turns pull-to-load off.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadShopListTask().execute();
				}
			}, 1000);
			totalLinShi++;
		} else {
			xlvShopList.setPullLoadEnable(false);
		}

	}

	/**
	 * Closes both list indicators after any answer; the page count is passed on to the list.
	 */
	private void onLoad() {
		xlvShopList.stopRefresh();
		xlvShopList.stopLoadMore(total);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 展示shop的星级
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2,
			ImageView iv3, ImageView iv4, ImageView iv5) {
		// A score from 0 to 5 lights that many stars from the left with common_bg_star1 and leaves
		// the rest as common_bg_star2; for example, 3 gives three lit and two unlit. Any other
		// value changes nothing.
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
		default:
			break;
		}

	}

}
