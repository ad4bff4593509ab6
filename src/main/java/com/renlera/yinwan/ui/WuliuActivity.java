/*
 * Shows an order-tracking screen for the order whose id arrives in the "orderId" intent extra.
 * onCreate binds the views and starts two background requests. "order/view" fills the recipient
 * name, phone and address. "step/search" runs only when NetUtil.checkNet passes; it parses the
 * order summary, its products and its delivery steps, replaces the activity's list fields, sizes
 * both ListViews to their full content height and refreshes the adapters. The two inner adapters
 * read productList and stepsList on every call, so reassigning those fields and then notifying is
 * how new data reaches the screen.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridViewAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.OrderResponseBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.StepsBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliuActivity extends UIBaseActivity implements View.OnClickListener {

	/**
	 * Both lists are given explicit heights by setListViewHeight, so every row is laid out at once
	 * and none is recycled by scrolling.
	 */
	private ListView lvSteps, lvOrderProduct;
	/**
	 * Set by initContext; findView passes it to both adapters, so initContext has to run first.
	 */
	Context mContext;
	private MyStepAdapter myStepAdapter;
	private MyProductAdapter myProductAdapter;

	private TextView tvmoreleft, tvUserName, tvUserTel, tvlocation;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private GridView gridview;
	private TextView tvOrderNO, tvOrderState, tvProductSize, tvTotalPrice;

	// 对象与数组
	private List<String> imgList = new ArrayList<String>();
	/**
	 * Both lists start empty and are replaced wholesale by LoadSendDetailTask; until then both
	 * adapters report zero rows.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private List<StepsBean> stepsList = new ArrayList<StepsBean>();
	OrderBean orderBean;
	OrderResponseBean orderResponseBean;
	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_layout);
		// initContext must precede findView, which builds the adapters from mContext.
		initContext();
		findView();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// This request is started before and apart from the network check below, so it goes out
		// whether or not checkNet passes.
		new LoadOrderUserTask(SharedPrefUtil.getToken(this), orderId).execute();
		if (NetUtil.checkNet(this)) {
			new LoadSendDetailTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Binds one product row per entry in the activity's productList.
	 */
	private class MyProductAdapter extends BaseAdapter {

		ProductBean productBean;
		Context mContext;

		public MyProductAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the outer field each time, so a reassigned productList is picked up after
			// notifyDataSetChanged.
			return productList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the boxed position, not the ProductBean.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its child views cached in a ViewHolder tag; a recycled
			// row reuses that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_product_item, null);
				viewHolder = new ViewHolder();

				viewHolder.ivOrderProductImg = (ImageView) convertView
						.findViewById(R.id.ivOrderProductImg);
				viewHolder.tvOrderProductName = (TextView) convertView
						.findViewById(R.id.tvOrderProductName);
				viewHolder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tvQuantity);
				viewHolder.tvItemPrice = (TextView) convertView
						.findViewById(R.id.tvItemPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			productBean = productList.get(position);
			viewHolder.tvOrderProductName.setText(productBean.getName());
			viewHolder.tvQuantity.setText("数量:x " + productBean.getQuantity());
			// The line total is price times quantity, printed with two decimals: "2.5" and "3" show
			// as ￥7.50. A missing or non-numeric price or quantity throws.
			viewHolder.tvItemPrice.setText("￥"
					+ String.format("%.2f", Double.parseDouble(productBean.getPrice())
					* Double.parseDouble(productBean.getQuantity())));
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
					productBean.getImg() + "!icon.jpg",
					viewHolder.ivOrderProductImg);
			return convertView;
		}

	}

	/**
	 * Binds one delivery step per entry in stepsList and, as a side effect, updates the
	 * order-state label.
	 */
	private class MyStepAdapter extends BaseAdapter {

		StepsBean stepsBean;
		Context mContext;

		public MyStepAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return stepsList.size();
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
			ViewHolder2 viewHolder2;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.step_item_layout, null);
				viewHolder2 = new ViewHolder2();
				viewHolder2.ivStepImg = (ImageView) convertView
						.findViewById(R.id.ivStepImg);
				viewHolder2.tvStepName = (TextView) convertView
						.findViewById(R.id.tvStepName);
				viewHolder2.tvStepTime = (TextView) convertView
						.findViewById(R.id.tvStepTime);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			stepsBean = stepsList.get(position);
			// Runs for every row bound, so the label ends up showing the state of the last row
			// bound; a non-numeric state throws NumberFormatException.
			showOrderState(Integer.parseInt(stepsBean.getState()));

			// Picks the step marker by position: a single step gets step_now_one; otherwise the
			// first row gets step_top, the last gets step_now and the rest step_mid. With 3 steps
			// that is top, mid, now. Only the single and last rows have their text set to green.
			if (position == 0) {
				if (stepsList.size() == 1) {
					viewHolder2.ivStepImg.setBackgroundResource(R.drawable.step_now_one);
					viewHolder2.tvStepName.setTextColor(0xff0eb160);
				} else {
					viewHolder2.ivStepImg.setBackgroundResource(R.drawable.step_top);
				}
			} else if (position == stepsList.size() - 1) {
				viewHolder2.ivStepImg.setBackgroundResource(R.drawable.step_now);
				viewHolder2.tvStepName.setTextColor(0xff0eb160);
			} else {
				viewHolder2.ivStepImg.setBackgroundResource(R.drawable.step_mid);
			}
			viewHolder2.tvStepName.setText(stepsBean.getContent());
			viewHolder2.tvStepTime.setText(stepsBean.getAddTime());

			return convertView;
		}

	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserTel = (TextView) findViewById(R.id.tvUserTel);
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// The title bar's right-hand button is hidden and the back area closes the screen through
		// onClick.
		tvmoreleft.setText("订单跟踪");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvOrderNO = (TextView) findViewById(R.id.tvOrderNO);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvProductSize = (TextView) findViewById(R.id.tvProductSize);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

		lvOrderProduct = (ListView) findViewById(R.id.lvOrderProduct);
		lvSteps = (ListView) findViewById(R.id.lvSteps);

		myProductAdapter = new MyProductAdapter(mContext);
		lvOrderProduct.setAdapter(myProductAdapter);

		myStepAdapter = new MyStepAdapter(mContext);
		lvSteps.setAdapter(myStepAdapter);
	}

	/**
	 * Needs orderBean to be set already; only LoadSendDetailTask calls it, right after parsing the
	 * order.
	 */
	public void initData() {
		tvOrderNO.setText(orderBean.getShopNo() + "号");
		tvProductSize.setText("共" + orderBean.getProductSize() + "件商品");
		// The total price is formatted through StringUtil.getDoubleTwo.
		tvTotalPrice.setText("￥" + StringUtil.getDoubleTwo(orderBean.getPrice()));
	}

	/**
	 * Sizes the grid so all images sit in one row: each column is 70dp wide, plus 10dp in total.
	 */
	@Override
	public void fillData() {
		super.fillData();

		// gridview显示所有图

		GridViewAdapter ga = new GridViewAdapter(this, imgList);

		int size = ga.getCount();

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;

		// With 3 images on a density-2 screen: 70*3*2 + 10*2 = 440 px wide, and each column is 140
		// px.
		int allWidth = (int) (70 * size * density + 10 * density);

		int itemWidth = (int) (70 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(

				allWidth, LinearLayout.LayoutParams.FILL_PARENT);

		gridview.setLayoutParams(params);

		gridview.setColumnWidth(itemWidth);

		gridview.setStretchMode(GridView.NO_STRETCH);

		// One column per image keeps the grid to a single row.
		gridview.setNumColumns(size);

		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridview.setAdapter(ga);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// Opens another instance of this screen with no extras, so that instance reads a null
		// orderId.
		case R.id.btnSendDetail:
			Intent btnSendDetailintent = new Intent(this, WuliuActivity.class);
			startActivity(btnSendDetailintent);
			break;
		default:
			break;
		}
	}

	public static class ViewHolder {

		ImageView ivOrderProductImg;
		TextView tvOrderProductName, tvQuantity, tvItemPrice;

	}

	public static class ViewHolder2 {
		ImageView ivStepImg;
		TextView tvStepName, tvStepTime;
	}

	/**
	 * Loads the order's delivery address and shows who receives it.
	 */
	class LoadOrderUserTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadOrderUserTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				BusinessHelper requestHelper = new BusinessHelper();
				// A SystemException is printed and leaves result null, which onPostExecute reports
				// as a load failure.
				result = requestHelper.call("order/view", parameters);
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

					int status = result.getInt("status");
					// The location name and street address are joined with no separator.
					if (status == Constants.SUCCESS) {
						orderResponseBean = JSON.parseObject(
								result.getJSONObject("order").toString(),
								OrderResponseBean.class);
						tvUserName
								.setText(orderResponseBean.getAddress().getName());
						tvUserTel.setText(orderResponseBean.getAddress()
								.getMobile());
						tvlocation.setText(orderResponseBean.getLocation()
								.getName()
								+ orderResponseBean.getAddress().getAddr());

					} else {
						// A non-success status only re-reads the field; no message is shown.
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuliuActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(WuliuActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}

		}

	}

	/**
	 * Loads the order summary, its products and its step history, then sizes and refreshes both
	 * lists.
	 */
	class LoadSendDetailTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				// The order id is sent under "query.orderId", unlike the plain "id" used by
				// order/view.
				parameters.add(new PostParameter("query.orderId", orderId));
				BusinessHelper requestHelper = new BusinessHelper();
				result = requestHelper.call("step/search", parameters);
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
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						JSONObject tempresult = result.getJSONObject("order");
						orderBean = JSON.parseObject(tempresult.toString(),
								OrderBean.class);
						initData();
						// If products fails to parse, steps is not parsed either, and each list
						// field keeps its previous value.
						try {
							productList = ProductBean.constractList(tempresult
									.getJSONArray("products"));

							stepsList = StepsBean.constractList(tempresult
									.getJSONArray("steps"));

						} catch (SystemException e) {
							e.printStackTrace();

						}
						// Heights are measured from the newly assigned lists, because getView
						// reads the fields directly, and this happens before the notify calls.
						setListViewHeight(myProductAdapter, lvOrderProduct);
						setListViewHeight(myStepAdapter, lvSteps);
						myProductAdapter.notifyDataSetChanged();
						myStepAdapter.notifyDataSetChanged();
						// The progress bar is hidden once the lists are refreshed.
						progressbar.setVisibility(View.GONE);
					} else {
						status = result.getInt("status");
						// The progress bar is hidden on a success status and on a failure status.
						// A JSONException or a null result shows a toast but leaves it visible.
						progressbar.setVisibility(View.GONE);
						Toast.makeText(WuliuActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuliuActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(WuliuActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps a numeric step state to a label; 4 and any other unlisted value leave the current text
	 * unchanged.
	 */
	public void showOrderState(int LastState) {
		switch (LastState) {
		case 0:
			tvOrderState.setText("待配送");

			break;
		case 1:
			tvOrderState.setText("已完成");
			break;
		case 2:
			tvOrderState.setText("配送中");
			break;
		case 3:
			tvOrderState.setText("待付款");
			break;
		case 5:
			tvOrderState.setText("已付款");
			break;
		case -1:
			tvOrderState.setText("已取消");

			break;
		case 6:
			tvOrderState.setText("退款中");
			break;
		case 7:
			tvOrderState.setText("已退款");
			break;

		default:
			break;
		}
	}

	/**
	 * Gives a ListView a fixed height equal to all its rows, so it shows everything without
	 * scrolling on its own. A null adapter leaves the view untouched.
	 */
	public void setListViewHeight(ListAdapter mylistAdapter, ListView lvList) {
		if (mylistAdapter != null) {
			int height = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				View listItem = mylistAdapter.getView(i, null, lvList);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				height += listItem.getMeasuredHeight();
			}
			// 获取listView的布局参数
			ViewGroup.LayoutParams params = lvList.getLayoutParams();
			// Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider
			// give 304 px; an empty adapter gives 0.
			params.height = height
					+ (lvList.getDividerHeight() * Math.max(0, mylistAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(20, 10, 20, 10);
			// The margins are raw pixels, and the cast throws ClassCastException if the parent's
			// layout params are not MarginLayoutParams.
			lvList.setLayoutParams(params);
		}
	}
}
