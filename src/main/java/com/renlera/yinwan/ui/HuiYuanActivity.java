/*
 * Shows the signed-in user's membership card (balance, frozen balance, points and level) above a
 * list of member shops. onCreate runs initContext and then findView to wire the views, then, if a
 * network is available, starts LoadVipShopListTask. That task posts a search to "shop/search",
 * replaces shopList, resizes the list and refreshes MyListAdapter. onResume runs LoadCardViewTask
 * against "card/mine" when logged in; on success it stores the parsed CardBean in cardBean and
 * calls fillData, which fills the card views and picks a level badge through showVipLevel. Click
 * handlers and the rejection dialog read the cardBean that this task sets, and the adapter and
 * item clicks both index the shared shopList.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CommonDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡信息及会员商家列表
 */

public class HuiYuanActivity extends UIBaseActivity implements View.OnClickListener {
	/**
	 * Member-shop list; setListViewHeight sets its height to the sum of its measured rows.
	 */
	private ListView lvVipShop;
	private LinearLayout llTip, llVipState, llMoney, llIntegral, llExchange,
			llreason, llmoreback, llmoneyall, llNoData, llData;
	private TextView tvMoney, tvFrzMoney, tvPoint, tvFrzpPoint, tvVipNo,
			tvLevel, tvmoreleft, tvmorelew;
	private Button btnmoreright;
	private CircularImage ivVipLevel;
	private ImageView ivRecharge, ivIntegral, ivExchange, ivRecord;
	private TextView tvHuiyuankaCenter;
	private LinearLayout llRecord;
	private Button btnApply;
	private Context mContext;
	/**
	 * String ids of the entries in shopList, cleared and rebuilt in step with it by
	 * LoadVipShopListTask.
	 */
	private List<String> shopIds = new ArrayList<String>();
	/**
	 * Backing data for MyListAdapter and for item clicks, which index it by list position; a
	 * successful search swaps in a new list object.
	 */
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private MyListAdapter mylistAdapter;
	/**
	 * Red colour resolved once in findView and applied by fillData to the money and point texts.
	 */
	private int colortext;
	private Button btnreason, btnagain;
	/**
	 * Stays null until LoadCardViewTask succeeds; fillData, showAlertDialog, intentIntegral and
	 * the edit button all read it.
	 */
	CardBean cardBean;
	private DataBaseAdapter dataBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huiyuan_layout);
		initContext();
		findView();

		if (NetUtil.checkNet(this)) {
			new LoadVipShopListTask().execute();
		} else {
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Must run before findView, which uses mContext to build the adapter and the location header.
	 */
	@Override

	public void initContext() {
		mContext = this;
	}

	/**
	 * The card is fetched again on every resume while logged in, so returning from another screen
	 * reloads it; when logged out no request is made and cardBean keeps its last value.
	 */
	protected void onResume() {
		super.onResume();
		if (SharedPrefUtil.checkLogin(this)) {
			new LoadCardViewTask().execute();
		}
	}

	@Override
	public void findView() {
		super.findView();
		dataBaseAdapter = ((CommonApplication) getApplicationContext())
				.getDbAdapter();
		colortext = getResources().getColor(R.color.red);
		llVipState = (LinearLayout) findViewById(R.id.llVipState);
		llVipState.setOnClickListener(this);

		ivVipLevel = (CircularImage) findViewById(R.id.ivVipLevel);// 会员等级的图表
		tvLevel = (TextView) findViewById(R.id.tvLevel);// 会员级别

		llTip = (LinearLayout) findViewById(R.id.llTip);// 未绑定卡时的头提示框

		// 积分的图表
		ivRecharge = (ImageView) findViewById(R.id.ivRecharge);
		ivIntegral = (ImageView) findViewById(R.id.ivIntegral);
		ivExchange = (ImageView) findViewById(R.id.ivExchange);
		ivRecord = (ImageView) findViewById(R.id.ivRecord);

		btnagain = (Button) findViewById(R.id.btnagain);
		btnagain.setOnClickListener(this);
		btnreason = (Button) findViewById(R.id.btnreason);
		btnreason.setOnClickListener(this);

		llreason = (LinearLayout) findViewById(R.id.llreason);
		llmoneyall = (LinearLayout) findViewById(R.id.llmoneyall);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("会员卡");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("编辑");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmorelew = (TextView) findViewById(R.id.tvmorelew);
		tvmorelew.setVisibility(View.VISIBLE);// 显示所在位置
		tvmorelew.setText("(" + SharedPrefUtil.getLocationName(mContext) + " · "
				+ SharedPrefUtil.getCompanyName(mContext) + ")");

		lvVipShop = (ListView) findViewById(R.id.lvVipShop);
		tvHuiyuankaCenter = (TextView) findViewById(R.id.tvHuiyuankaCenter);
		tvHuiyuankaCenter.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		mylistAdapter = new MyListAdapter(mContext);
		lvVipShop.setAdapter(mylistAdapter);
		// Stores the tapped shop's categories through bantchCategories, then starts whatever
		// intent ShopCatgoryUtil.checkShopBean returns for that shop; the position is used
		// directly on shopList.
		lvVipShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dataBaseAdapter.bantchCategories(shopList.get(position));
				Intent intent = new Intent();
				HuiYuanActivity.this.startActivity(ShopCatgoryUtil
						.checkShopBean(mContext, intent,
								shopList.get(position)));
			}
		});
		btnApply = (Button) findViewById(R.id.btnApply);// 绑定，领取
		// Only recolours the button text: white while pressed, and pink on up, cancel, outside and
		// any other action except move. Returning false lets the click listener still receive the
		// tap.
		btnApply.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					btnApply.setTextColor(getResources().getColor(R.color.pink));

					break;
				case MotionEvent.ACTION_DOWN:
					btnApply.setTextColor(getResources().getColor(
							R.color.color_white));

					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					btnApply.setTextColor(getResources().getColor(R.color.pink));
					break;
				default:
					btnApply.setTextColor(getResources().getColor(R.color.pink));
				}
				return false;
			}

		});
		btnApply.setOnClickListener(this);
		tvVipNo = (TextView) findViewById(R.id.tvVipNo);// 卡号

		llMoney = (LinearLayout) findViewById(R.id.llMoney);// 充值明细
		llMoney.setOnClickListener(this);
		llIntegral = (LinearLayout) findViewById(R.id.llIntegral);
		llIntegral.setOnClickListener(this);

		llExchange = (LinearLayout) findViewById(R.id.llExchange);
		llExchange.setOnClickListener(this);

		llRecord = (LinearLayout) findViewById(R.id.llRecord);
		llRecord.setOnClickListener(this);

		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvFrzMoney = (TextView) findViewById(R.id.tvFrzMoney);
		tvPoint = (TextView) findViewById(R.id.tvPoint);
		tvFrzpPoint = (TextView) findViewById(R.id.tvFrzpPoint);

		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		llData = (LinearLayout) findViewById(R.id.llData);

	}

	@Override
	public void fillData() {
		super.fillData();
		// 填充数据
		progressbar.setVisibility(View.GONE);
		if (!StringUtil.isBlank("" + cardBean.getPoint())) {
			tvPoint.setText(cardBean.getPoint().toString());
		}
		llTip.setVisibility(View.GONE);
		llreason.setVisibility(View.GONE);
		btnApply.setVisibility(View.GONE);
		llmoneyall.setVisibility(View.VISIBLE);
		tvVipNo.setText("No." + cardBean.getNo());
		tvMoney.setText(StringUtil.getDoubleTwo(cardBean.getMoney() + ""));
		tvMoney.setTextColor(colortext);
		tvFrzMoney.setText(StringUtil.getDoubleTwo(cardBean.getFrzMoney() + ""));
		tvFrzMoney.setTextColor(colortext);
		tvPoint.setTextColor(colortext);
		tvFrzpPoint.setText(cardBean.getFrzpPoint());
		tvFrzpPoint.setTextColor(colortext);

		ivRecharge.setBackgroundResource(R.drawable.recharge);
		ivIntegral.setBackgroundResource(R.drawable.integral);
		ivExchange.setBackgroundResource(R.drawable.exchange);
		ivRecord.setBackgroundResource(R.drawable.record);
		tvLevel.setVisibility(View.VISIBLE);
		// showVipLevel compares getPoint() with int bounds, which unboxes the value, so it runs
		// only when the value is non-null.
		if (cardBean.getPoint() != null) {
			showVipLevel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// Stores cardBean in the application cache under "cardInfo" and opens CardUpdateActivity
		// only when a lookup under the same key returns non-null.
		case R.id.btnmoreright:
			((CommonApplication) getApplicationContext()).sethmCache(
					"cardInfo", cardBean);
			if (((CommonApplication) getApplicationContext())
					.gethmCache("cardInfo") != null) {
				Intent intent = new Intent(mContext, CardUpdateActivity.class);
				startActivity(intent);
			}
			// 跳转到编辑页面
			break;

		// Tapping the card's level area opens the same points page as the points entry.
		case R.id.llVipState:
			intentIntegral();
			break;
		case R.id.btnreason:
			// 查看驳回理由
			showAlertDialog();
			break;
		// Opens the membership application screen again.
		case R.id.btnagain:
			Intent intent = new Intent(mContext, HuiYuanApplyActivity.class);
			startActivity(intent);
			break;
		case R.id.llMoney:
			// 充值明细
			if (SharedPrefUtil.checkLogin(this)) {
				Intent intentMoney = new Intent(mContext,
						CardMoneyActivity.class);
				startActivity(intentMoney);
			} else {
				LoginAction();
			}
			break;
		case R.id.llIntegral:
			intentIntegral();
			break;
		// Opens the gift-exchange page in UrlWebView, with the access token and the saved location
		// id added as query parameters and the page title passed as the "title" extra.
		case R.id.llExchange:
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent giftintent = new Intent(HuiYuanActivity.this,
						UrlWebView.class);
				giftintent.putExtra(
						"url",
						"http://api.app.example/point/gift?accessToken="
								+ SharedPrefUtil.getToken(mContext)
								+ "&locationId="
								+ SharedPrefUtil
										.getLocationId((HuiYuanActivity.this)));
				giftintent.putExtra("title", "礼品兑换");
				startActivity(giftintent);

			} else {
				LoginAction();
			}
			break;
		case R.id.llRecord:
			// 会员卡记录
			if (SharedPrefUtil.checkLogin(this)) {
				Intent intentRecord = new Intent(this, CardRecordActivity.class);
				startActivity(intentRecord);
			} else {
				LoginAction();
			}
			break;
		}
	}

	/**
	 * Logged-out users go to login. A logged-in user whose card has not loaded yet gets no
	 * response. Otherwise the points page opens with the card id in its query string.
	 */
	private void intentIntegral() {
		if (SharedPrefUtil.checkLogin(mContext)) {
			if (cardBean == null) {
				return;
			}
			Intent intentIntegral = new Intent(mContext, UrlWebView.class);
			intentIntegral.putExtra("url", "http://api191.app.example/point/?cardId="+cardBean.getId());

			intentIntegral.putExtra("title", "我的积分");
			startActivity(intentIntegral);
		} else {
			LoginAction();
		}
	}

	/**
	 * 进入登陆页面
	 */
	private void LoginAction() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Each row is built through getView with no recycled view and measured with unspecified size.
	 * The heights are summed and one divider height is added per gap. Example: 3 rows of 120 px
	 * with a 2 px divider give 360 + 2 × 2 = 364 px. The cast requires the list's layout params to
	 * be MarginLayoutParams.
	 */
	public void setListViewHeight() {
		// 获取ListView对应的Adapter
		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				View listItem = mylistAdapter.getView(i, null, lvVipShop);
				listItem.measure(0, 0);// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = lvVipShop.getLayoutParams();
			params.height = totalHeight
					+ (lvVipShop.getDividerHeight() * (mylistAdapter
							.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			// 重新设置ListView的高度
			lvVipShop.setLayoutParams(params);
		}
	}

	/**
	 * Rounds to a given number of decimals: 3.14159 with point 2 becomes 314.159, Math.round gives
	 * 314, and dividing by 100 gives 3.14. A null number throws when it is unboxed.
	 */
	public static double toDecimal(Double number, int point) {
		return Math.round(number * Math.pow(10, point))
				/ (Math.pow(10, point));
	}

	/**
	 * 加载我的会员卡
	 */
	class LoadCardViewTask extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * Sends only the access token; a SystemException is printed and null is returned, which
		 * onPostExecute reports as a load failure.
		 */
		protected JSONObject doInBackground(
				String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(HuiYuanActivity.this)));
				json = new BusinessHelper().call("card/mine", postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * On SUCCESS, fastjson maps the "card" object onto CardBean and the data view is shown. On
		 * FAIL, the no-data view is shown. Any other status changes nothing, and a missing key
		 * raises a JSONException that is reported with a toast.
		 */
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						cardBean = JSON.parseObject(result
								.getJSONObject("card").toString(),
								CardBean.class);
						fillData();
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.GONE);
						llData.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
						llData.setVisibility(View.GONE);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 加载会员商家列表
	 */
	class LoadVipShopListTask extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * Requests only member shops, sorted by count in descending order, near the saved
		 * latitude, longitude and location id.
		 */
		protected JSONObject doInBackground(
				String... params) {
			JSONObject json = null;
			try {

				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("query.vip", "true"));
				postParameters.add(new PostParameter("query.order", "count"));
				postParameters.add(new PostParameter("query.desc", "true"));
				postParameters.add(new PostParameter("query.lat", SharedPrefUtil
						.getLat(HuiYuanActivity.this)));
				postParameters.add(new PostParameter("query.lng", SharedPrefUtil
						.getLng(HuiYuanActivity.this)));
				postParameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(HuiYuanActivity.this)));
				json = new BusinessHelper().call("shop/search",
						postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * ShopBean.constractList can throw SystemException, which is caught here along with JSON
		 * errors.
		 */
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<ShopBean> temp = ShopBean.constractList(result
								.getJSONArray("shops"));
						// clear() empties the previous list object before shopList is pointed at
						// the newly parsed list.
						shopList.clear();
						shopIds.clear();
						shopList = temp;
						for (ShopBean post : shopList) {
							shopIds.add(post.getId() + "");
						}
						
						// getCount reads shopList directly, so the height is computed from the new
						// list before the adapter is notified.
						setListViewHeight();
						mylistAdapter.notifyDataSetChanged();
					} else if (result.getInt("status") == Constants.FAIL) {
						shopList.clear();
						shopIds.clear();
						mylistAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(HuiYuanActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the outer shopList rather than holding its own copy; getItem and getItemId both return
	 * the position, not the ShopBean.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		ShopBean shopBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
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

		/**
		 * The row layout is inflated only when no recycled view is given; its child views are kept
		 * in a ViewHolder2 stored as the view's tag and reused afterwards.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder2();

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
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			shopBean = (ShopBean) shopList.get(position);
			viewHolder.tvShopName.setText(shopBean.getName());
			viewHolder.tvStartTime.setText(shopBean.getStartTime());
			viewHolder.tvEndTime.setText(shopBean.getEndTime());
			// Blank fields fall back to "0" and "尽快". Example: price "20" and speed "30" give
			// "20元起送/30分钟".
			String sendMoney = "0", sendSpeet = "尽快";
			if (!StringUtil.isBlank(shopBean.getSendPrice())) {
				sendMoney = shopBean.getSendPrice();
			}

			if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
				sendSpeet = shopBean.getSpeedTime();
			}

			viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet
					+ "分钟");

			if (shopBean.getVip().equals("true") || shopBean.getVip()) {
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
			if (shopBean.getDeliver().equals("true")) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);

			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
			}
			// Shows a placeholder when no latitude is saved; otherwise the shop's distance is
			// shown with the 米 suffix.
			if (StringUtil.isBlank(SharedPrefUtil.getLat(HuiYuanActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean.getDistance() + "米");
			}
			// The score string is parsed as a double and truncated, so "4.7" gives 4 stars; a
			// non-numeric score throws NumberFormatException.
			viewHolder.RatingBar.setRating((int) Double.parseDouble(shopBean
					.getScore()));
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(shopBean.getImg(), viewHolder.ivShopImg);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that getView can skip findViewById on recycled rows.
	 */
	static class ViewHolder2 {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		ImageView ivISVip;
		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivSendIc;
		ImageView ivIsSend;
		TextView tvDistance;
		RatingBar RatingBar;

	}

	/**
	 * 未通过，查看原因
	 */
	public void showAlertDialog() {
		// Requires cardBean to be set, since its reason is read for the title; both buttons only
		// dismiss the dialog, and a blank reason shows the fallback title.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (!StringUtil.isBlank(cardBean.getReason())) {
			builder.setTitle("驳回理由：" + cardBean.getReason());
		} else {
			builder.setTitle("暂无理由");
		}

		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Maps points to a level name and badge using inclusive ranges 0–99, 100–299, 300–499,
	 * 500–999, 1000–1999, 2000–2999 and 3000–4999. Any other value, including 5000 and above or a
	 * negative number, gets the top level. Example: 350 points fall in 300–499 and show 金卡业主.
	 */
	private void showVipLevel() {
		if (cardBean.getPoint() >= 0 && cardBean.getPoint() <= 99) {
			tvLevel.setText("新业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_new);
		} else if (cardBean.getPoint() >= 100 && cardBean.getPoint() <= 299) {
			tvLevel.setText("银卡业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_uncommon);
		} else if (cardBean.getPoint() >= 300 && cardBean.getPoint() <= 499) {
			tvLevel.setText("金卡业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_jinka);
		} else if (cardBean.getPoint() >= 500 && cardBean.getPoint() <= 999) {
			tvLevel.setText("白金卡业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_wrb);
		} else if (cardBean.getPoint() >= 1000 && cardBean.getPoint() <= 1999) {
			tvLevel.setText("白钻卡业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_platinum);
		} else if (cardBean.getPoint() >= 2000 && cardBean.getPoint() <= 2999) {
			tvLevel.setText("黄金卡业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_huangzuanka);
		} else if (cardBean.getPoint() >= 3000 && cardBean.getPoint() <= 4999) {
			tvLevel.setText("土豪业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_tuhao);
		} else {
			tvLevel.setText("超级土豪业主");
			ivVipLevel.setBackgroundResource(R.drawable.vip_verytuhao);
		}

	}

}
