/*
 * Shows the user's recently viewed shops, lets them clear that history, and links to the
 * nearby-shops screen. findView reads the stored list under the key "homeShopSP" into the shopList
 * field. The list adapter, the row click handler and the clear dialog all use that same field, so
 * row positions match list indexes. The adapter draws each ShopBean into a recycled row through a
 * ViewHolder, showing icons that depend on the bean's comma-separated deliver flags. Confirming
 * the clear dialog empties the list, writes the empty list back under the same key and closes the
 * screen.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class ExploreActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Footer view, inflated and attached only when the stored list holds exactly 10 entries.
	 */
	private View moreView;
	private TextView tvmoreleft, tvmorelew;
	private LinearLayout llmoreback;
	private Button btnmoreright, btnGo;
	private ListView xlvShopList;
	private LinearLayout llNoData;
	/**
	 * Starts empty so the size checks in findView still work when reading the stored list throws
	 * and the assignment never happens.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private MyListAdapter mylistAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_layout);
		
		findView();
		fillData();
	}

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
		// Subtitle built from the stored location and company names, for example "(A · B)".
		tvmorelew.setText("("+SharedPrefUtil.getLocationName(ExploreActivity.this)+" · "+SharedPrefUtil.getCompanyName(ExploreActivity.this)+")");
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		// If reading the stored list throws, the trace is printed and shopList stays the empty
		// list, which leads to the no-data layout below.
		try {
			shopList = (List<ShopBean>) CustomSharedPref.getData(
					ExploreActivity.this, "homeShopSP", shopList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		xlvShopList = (ListView) findViewById(R.id.xlvShopList);
		mylistAdapter = new MyListAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require, and is not
		// selectable, so taps on it never reach onItemClick.
		if (shopList.size() == 10) {
			moreView = getLayoutInflater().inflate(
					R.layout.my_max_item, null);
			xlvShopList.addFooterView(moreView, null, false);
		}
		xlvShopList.setAdapter(mylistAdapter);
		xlvShopList.setOnItemClickListener(this);
		// The no-data layout is shown only for an empty list; otherwise the list is made visible
		// and the no-data layout is hidden.
		if (shopList.size() == 0) {
			llNoData.setVisibility(View.VISIBLE);
		} else {
			xlvShopList.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
		}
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
			// Clearing history always goes through a confirmation dialog rather than happening at
			// once.
			showDeletDialog();
			break;
		case R.id.btnGo:
			Intent intentGo = new Intent(this, ShopNearbyActivity.class);
			this.startActivity(intentGo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is used as an index into shopList; checkShopBean fills the empty intent for that
		// shop and returns the intent that is started.
		Intent intent = new Intent();
		this.startActivity(ShopCatgoryUtil.checkShopBean(this, intent,
				shopList.get(arg2)));
	}

	
	/**
	 * listview 数据绑定
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * The bean for the row being bound, overwritten on every getView call.
		 */
		ShopBean shopBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the ShopBean; callers read shopList directly
			// instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Row views are inflated and looked up only when no recycled view is passed; a
			// recycled row reuses the holder stored in its tag.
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
			// Defaults used when the bean's fields are blank: a minimum order of "0" and the
			// default speed text.
			String sendMoney = "0";
			String sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}
			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}
			// A distance is shown only when a latitude is stored; otherwise a placeholder text is
			// shown.
			if (StringUtil
					.isBlank(SharedPrefUtil.getLat(ExploreActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
			}
			// 判断是否支持各种能力
			Boolean attri[] = { false, false, false, false };
			// The deliver string holds flags in the order VIP, promotion, group-buy, delivery;
			// only the exact text "true" sets a flag. For example, "true,false,true" shows the VIP
			// and group-buy icons and hides the other two.
			String[] tempattri = shopBean.getDeliver().split(",");
			for (int i = 0; i < tempattri.length; i++) {
				if (tempattri[i].equals("true")) {
					attri[i] = true;
				}
			}
			// Each flag sets both VISIBLE and GONE because a recycled row keeps the visibility
			// left by the previous row.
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
			// The delivery flag also controls the price text. For example, a send price of "20"
			// and a speed of "30" give "20元起送/30分钟".
			if (attri[3]) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setVisibility(View.VISIBLE);
				viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet
						+ "分钟");
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
				viewHolder.tvSendPrice.setVisibility(View.GONE);
			}
			// The score is truncated, not rounded, so "4.7" shows 4 stars. A blank or non-numeric
			// score shows 0 stars.
			int rating = 0;
			if (!StringUtil.isBlank(shopBean.getScore())) {
				try {
					rating = (int) Float.parseFloat(shopBean.getScore());
				} catch (NumberFormatException e) {
					rating = 0;
				}
			}
			// After the rating, the shop image is loaded through the application's shared image
			// loader, with "!small.jpg" appended to the bean's image path.
			viewHolder.RatingBar.setRating(rating);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(shopBean.getImg() + "!small.jpg",
							viewHolder.ivShopImg);
			return convertView;
		}

	}

	/**
	 * Caches the child views of one row so that getView does not repeat findViewById on recycled
	 * rows.
	 */
	static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		RatingBar RatingBar;
		ImageView ivISVip;
		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivIsSend;
		TextView tvDistance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills the first score stars with common_bg_star1 and the rest with common_bg_star2. For
	 * example, 3 fills iv1 to iv3 and leaves iv4 and iv5 empty. Any value outside 0 to 5 leaves
	 * all five unchanged.
	 */
	public void showScore(int score, ImageView iv1, ImageView iv2,
	                      ImageView iv3, ImageView iv4, ImageView iv5) {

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
	 * 清空历史记录确认框
	 */
	public void showDeletDialog() {
		// 创建Builder
		CommonDialog.Builder builder = new CommonDialog.Builder(this);

		// 设置标题
		builder.setTitle("注意");

		// 设置要显示的消息
		builder.setMessage("是否清空历史记录?");

		// 添加普通按钮，事件相应
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button labelled as cancel only closes the dialog and leaves the
						// history untouched.
						dialog.dismiss();
					}

				});
		// 添加确定按钮，事件相应
		builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish only schedules the close, so the statements after it still run.
						// They clear the in-memory list and save the empty list under the same
						// key, so the next visit shows the no-data layout.
						Toast.makeText(ExploreActivity.this, "最近浏览记录已清空",
								Toast.LENGTH_SHORT).show();
						ExploreActivity.this.finish();
			    	    shopList.clear();
						CustomSharedPref.setData(ExploreActivity.this,
								"homeShopSP", shopList);
							dialog.dismiss();
					}

				});

		// 显示出该对话框
		builder.create().show();
	}

}
