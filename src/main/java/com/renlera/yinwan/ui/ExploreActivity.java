/*
 * Shows the recently browsed shops saved under the "homeShopSP" key of CustomSharedPref. findView
 * reads that list once into shopList and attaches MyListAdapter, which draws each shop's name,
 * hours, distance, badges, rating and image straight from shopList. It also switches between the
 * list and the no-data layout. Tapping a row starts the screen that ShopCatgoryUtil picks for that
 * shop, and btnGo opens ShopNearbyActivity. The right title button asks through showDeletDialog
 * before writing an empty list back under the same key and closing.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class ExploreActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tvmoreleft;
	private Button btnmoreright, btnGo;
	private LinearLayout llmoreback;
	/**
	 * Starts empty and is replaced by the stored list in findView; the adapter and the click
	 * handler index into it directly.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private MyListAdapter mylistAdapter;
	private ListView xlvShopList;
	private LinearLayout llNoData;
	private TextView tvmorelew;
	private View moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_layout);
		findView();
		fillData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("最近浏览");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setText("清空");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);
		// Subtitle built from the stored location and company names, e.g. "A" and "B" give "(A ·
		// B)".
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(this)+" · "+SharedPrefUtil.getCompanyName(this)+")");
		llNoData = (LinearLayout) findViewById(R.id.llNoData);

		// If getData throws, the assignment never happens and shopList keeps its empty list, so
		// the no-data layout is shown.
		try {
			shopList = (List<ShopBean>) CustomSharedPref.getData(this,
					"homeShopSP", shopList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		xlvShopList = (ListView) findViewById(R.id.xlvShopList);
		mylistAdapter = new MyListAdapter(this);
		// The footer appears only when exactly 10 shops are stored. It is added before setAdapter,
		// as ListView on older Android versions requires. Passing false makes it unselectable, so
		// taps on it do not reach onItemClick.
		if (shopList.size() == 10) {
			moreView = getLayoutInflater().inflate(R.layout.my_max_item, null);
			xlvShopList.addFooterView(moreView, null, false);
		}
		xlvShopList.setAdapter(mylistAdapter);
		xlvShopList.setOnItemClickListener(this);
		if (shopList.size() == 0) {
			llNoData.setVisibility(View.VISIBLE);
		} else {
			xlvShopList.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
		}
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
	}

	/**
	 * Adds nothing beyond the base implementation; onCreate calls it after findView.
	 */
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
			showDeletDialog();
			break;
		case R.id.btnGo: 
			Intent intentGo = new Intent(this, ShopNearbyActivity.class);
			startActivity(intentGo);
			break;
		default:
			break;
		}
	}

	/**
	 * list的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		// With no header view, the click position maps straight to shopList; the Intent returned
		// by checkShopBean for that shop is the one started.
		startActivity(ShopCatgoryUtil.checkShopBean(this, intent, shopList.get(arg2)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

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
			// Returns the position itself rather than a ShopBean; the code here reads shopList
			// directly instead.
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder();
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
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);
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

			shopBean = shopList.get(position);
			viewHolder.tvShopName.setText(shopBean.getName());
			viewHolder.tvStartTime.setText(shopBean.getStartTime());
			viewHolder.tvEndTime.setText(shopBean.getEndTime());

			// Defaults used when the shop's values are blank, e.g. send price "20" with a blank
			// speed time gives "20元起送/尽快分钟".
			String sendMoney = "0";
			String sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}
			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}
			// Distance is shown in km only when a latitude is stored; otherwise the no-information
			// text is shown.
			if (StringUtil.isBlank(SharedPrefUtil.getLat(ExploreActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
			}
			Boolean[] attri = new Boolean[] { false, false, false, false };
			// The deliver string is split on commas, and each part equal to "true" turns on the
			// flag at that position, in the order VIP, promotion, groupon, delivery. For example,
			// "true,false,true" shows the VIP and groupon badges and hides the other two.
			String[] tempattri = shopBean.getDeliver().split(",");
			for (int i = 0; i < tempattri.length; i++) {
				if (tempattri[i].equals("true")) {
					attri[i] = true;
				}
			}
			if (attri[0]) {
				viewHolder.ivISVip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISVip.setVisibility(View.GONE);
			}
			if (attri[1]) {
				viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISPromotion.setVisibility(View.GONE);
			}
			if (attri[2]) {
				viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISGroupon.setVisibility(View.GONE);
			}
			// Only the delivery flag also reveals the send price line.
			if (attri[3]) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet
						+ "分钟");
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
				viewHolder.tvSendPrice.setVisibility(View.GONE);
			}
			// The score is parsed as a float and truncated, so "4.7" shows 4 stars. A blank or
			// non-numeric score shows 0 stars.
			int rating = 0;
			if (!StringUtil.isBlank(shopBean.getScore())) {
				try {
					rating = (int) Float.parseFloat(shopBean.getScore());
				} catch (NumberFormatException e) {
					rating = 0;
				}
			}
			viewHolder.RatingBar.setRating(rating);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(shopBean.getImg() + "!small.jpg",
							viewHolder.ivShopImg);
			return convertView;
		}
	}

	/**
	 * 商家评分星星
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2,
			ImageView iv3, ImageView iv4, ImageView iv5) {
		// Scores 1 to 5 fill that many leading stars with common_bg_star1 and leave the rest as
		// common_bg_star2, so 3 fills the first three. A score of 0 empties all five, and any
		// other value leaves the backgrounds as they were.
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

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById; the RatingBar
	 * field is named after its type.
	 */
	static class ViewHolder {
		ImageView ivShopImg, ivISVip, ivISPromotion, ivISGroupon, ivIsSend;
		TextView tvShopName, tvStartTime, tvEndTime, tvDistance, tvSendPrice;
		RatingBar RatingBar;
	}

	public void showDeletDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("注意");
		builder.setMessage("是否清空历史记录?");
		// The positive button carries the cancel label and only dismisses; the confirming action
		// is wired to the negative button.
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
						Toast.makeText(ExploreActivity.this, "最近浏览记录已清空",
								Toast.LENGTH_SHORT).show();
						// finish() only asks for the activity to close, so the following lines
						// still run. The list is cleared and the empty list is stored under
						// "homeShopSP", which findView reads back the next time this screen opens.
						ExploreActivity.this.finish();
						shopList.clear();
						CustomSharedPref.setData(ExploreActivity.this,
								"homeShopSP", shopList);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
