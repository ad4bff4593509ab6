/*
 * Shows the tracking page for a group-purchase order: the order read from the application cache
 * under "orderGroupon" fills the header, and a background request to "step/search" returns the
 * steps shown in the list. onCreate must fetch the cached order before findView, which reads it,
 * and must set orderId before the task starts, since doInBackground posts it. onPostExecute
 * replaces stepsList, sizes the list to fit every row through setListViewHeight, then refreshes
 * MyStepAdapter. That adapter reads stepsList directly and pushes each row's state into the header
 * label through showOrderState.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridViewAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.GrouponOrderBean;
import com.renlera.yinwan.bean.StepsBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliuGrouponActivity extends UIBaseActivity implements View.OnClickListener {

	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;
	private GridView gridview;
	private TextView tvUserName;
	private TextView tvUserTel;
	private TextView tvlocation;
	private TextView tvNo;
	private TextView tvOrderState;
	private ListView lvSteps;
	private MyStepAdapter myStepAdapter;

	/**
	 * Set once in onCreate from the application cache; findView dereferences its groupon, location
	 * and company, so each must be non-null by then.
	 */
	GrouponOrderBean orderResponseBean;
	private List<String> imgList = new ArrayList<String>();
	private List<StepsBean> stepsList = new ArrayList<StepsBean>();
	/**
	 * Copied from the cached order before the task runs; doInBackground sends it as
	 * query.grouponOrderId.
	 */
	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_groupon_layout);
		// Must run before findView, because the step adapter is built with mContext.
		initContext();

		// 缓存中取
		orderResponseBean = (GrouponOrderBean) ((CommonApplication) getApplicationContext())
				.gethmCache("orderGroupon");

		findView();

		orderId = orderResponseBean.getId();

		// Without a connection no request is made and the step list keeps its initial empty
		// contents.
		if(NetUtil.checkNet(this)){
			new LoadSendDetailTask().execute();
		}else{
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	Context mContext;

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
		tvmoreleft.setText("订单跟踪");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvNo = (TextView) findViewById(R.id.tvNO);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);

		lvSteps = (ListView) findViewById(R.id.lvSteps);
		// The adapter reads the activity's stepsList field, so it starts with zero rows and later
		// shows whatever list onPostExecute assigns there.
		myStepAdapter = new MyStepAdapter(mContext);
		lvSteps.setAdapter(myStepAdapter);

		gridview = (GridView) findViewById(R.id.gridview);

		// Only the groupon's one image is listed; concatenating with "" turns a null image into
		// the text "null" rather than a null entry.
		imgList.clear();
		imgList.add("" + orderResponseBean.getGroupon().getImg());
		GridViewAdapter ga = new GridViewAdapter(this, imgList);

		// 计算gridview的长度，单个图片的长度
		int size = ga.getCount();

		// 屏幕类
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		// One 70dp column per item plus 10dp spare; e.g. a count of 1 at density 2.0 gives
		// 1*70*2.0 + 10*2.0 = 160px, with itemWidth 140px.
		int gridviewWidth = (int) (size * 70 * density + 10 * density);

		// 单个图片长度
		int itemWidth = (int) (70 * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT); // 设置GridView组件的总宽度
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth); // 每个item大小
		gridview.setStretchMode(GridView.NO_STRETCH);
		// One column per item with NO_STRETCH keeps all images on a single row instead of
		// wrapping.
		gridview.setNumColumns(size);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(ga);

		tvNo.setText("订单号：" + orderResponseBean.getNo());
		tvUserName.setText(orderResponseBean.getAddrName());
		tvUserTel.setText(orderResponseBean.getAddrMobile());
		// Location name and address share the first line; the company name goes on the second.
		tvlocation.setText(orderResponseBean.getLocation().getName() + " "
				+ orderResponseBean.getAddress() + "\n"
				+ orderResponseBean.getCompany().getName());

	}

	@Override
	public void fillData() {
		super.fillData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.llmoreback:
			this.finish();
			break;

		case R.id.btnSendDetail:

			Intent btnSendDetailintent = new Intent(WuliuGrouponActivity.this,
					WuliuGrouponActivity.class);
			startActivity(btnSendDetailintent);
			break;

		default:
			break;
		}

	}

	/**
	 * Sets the header label from a step's state code; codes outside the listed cases, such as 4,
	 * leave the previous text untouched. MyStepAdapter calls this for every row it binds, so the
	 * label shows the state of the row bound last.
	 */
	public void showOrderState(int LastState) {

		switch (LastState) {
		case -1:// 已取消
			tvOrderState.setText("已取消");
			break;
		case 0:// 待配送
			tvOrderState.setText("待配送");
			break;
		case 1:// 已完成
			tvOrderState.setText("已完成");
			break;
		case 2:// 已配送
			tvOrderState.setText("已配送");
			break;
		case 3:// 待付款
			tvOrderState.setText("待付款");
			break;
		case 5:// 已付款
			tvOrderState.setText("已付款");
			break;
		case 6:// 退款中
			tvOrderState.setText("退款中");
			break;
		case 7:// 已退款
			tvOrderState.setText("已退款");
			break;
		}
	}

	/**
	 * Gives the ListView a fixed height covering all its rows. Each row is measured unconstrained
	 * and the heights summed, then one divider per gap is added: three rows of 60px with 2px
	 * dividers give 180 + 2*2 = 184px. The cast below requires MarginLayoutParams, and its margins
	 * are raw pixels, not dp.
	 */
	public void setListViewHeight(ListAdapter mylistAdapter, ListView lvList) {

		if (mylistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mylistAdapter.getCount(); i++) {
				// A null convertView makes every call inflate a fresh row, and this also runs
				// showOrderState for each row.
				View listItem = mylistAdapter.getView(i, null, lvList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvList.getLayoutParams();
			params.height = totalHeight
					+ (lvList.getDividerHeight() * (mylistAdapter.getCount() - 1));

			((ViewGroup.MarginLayoutParams) params).setMargins(20, 10, 20, 10);
			lvList.setLayoutParams(params);
		}
	}

	/************** 获取订单跟踪步骤的任务 **************/

	class LoadSendDetailTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the call throws SystemException; onPostExecute treats null as a failed
			// load.
			JSONObject json = null;
			try {
				List<PostParameter> plist = new ArrayList<PostParameter>();
				plist.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				plist.add(new PostParameter("query.grouponOrderId", orderId));

				BusinessHelper businessHelper = new BusinessHelper();
				json = businessHelper.call("step/search", plist);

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
					// Status 1 loads the steps. Any other status hides the progress bar and shows
					// the failure message.
					if (result.getInt("status") == Constants.SUCCESS) {
						JSONObject tempresult = result
								.getJSONObject("grouponOrder");

						// A missing stepSize key throws JSONException, which skips everything
						// below and ends in the failure toast of the outer catch.
						int stepSize = result.getInt("stepSize");

						try {
							// If parsing fails, stepsList keeps its previous contents and the code
							// below still resizes and refreshes the list with them.
							stepsList = StepsBean.constractList(tempresult
									.getJSONArray("steps"));
						} catch (SystemException e) {
							e.printStackTrace();
							Toast.makeText(WuliuGrouponActivity.this, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						}

						// Sizing runs before the refresh, but the adapter counts stepsList
						// directly, so the measured rows already reflect the new list.
						WuliuGrouponActivity.this.setListViewHeight(
								myStepAdapter, lvSteps);

						myStepAdapter.notifyDataSetChanged();

						progressbar.setVisibility(View.GONE);

					} else {
						// 加载失败
						progressbar.setVisibility(View.GONE);
						Toast.makeText(WuliuGrouponActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
						if (result.getInt("status") == Constants.FAIL) {

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WuliuGrouponActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(WuliuGrouponActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	/************** 订单跟踪步骤适配器 **************/

	private class MyStepAdapter extends BaseAdapter {
		public MyStepAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return stepsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the StepsBean; callers needing the step read
			// stepsList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		Context mContext;
		StepsBean stepsBean;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder2 viewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.step_item_layout, null);
				viewHolder = new ViewHolder2();
				viewHolder.ivStepImg = (ImageView) convertView
						.findViewById(R.id.ivStepImg);
				viewHolder.tvStepName = (TextView) convertView
						.findViewById(R.id.tvStepName);
				viewHolder.tvStepTime = (TextView) convertView
						.findViewById(R.id.tvStepTime);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}

			stepsBean = stepsList.get(position);

			// getState is parsed as an int, so a non-numeric state throws NumberFormatException
			// from inside getView.
			showOrderState(Integer.parseInt(stepsBean.getState()));

			// Picks the timeline icon by row position: a lone step gets step_now_one, otherwise
			// the first row gets step_top, the last step_now and the rest step_mid; with three
			// steps that is top, mid, now. Only the lone or last row sets its name to green.
			if (position == 0) {
				if (stepsList.size() == 1) {

					viewHolder.ivStepImg
							.setBackgroundResource(R.drawable.step_now_one);

					viewHolder.tvStepName.setTextColor(0xff0eb160);
				} else {

					viewHolder.ivStepImg
							.setBackgroundResource(R.drawable.step_top);

				}
			} else {
				if (position == stepsList.size() - 1) {
					viewHolder.ivStepImg
							.setBackgroundResource(R.drawable.step_now);

					viewHolder.tvStepName.setTextColor(0xff0eb160);
				} else {
					viewHolder.ivStepImg
							.setBackgroundResource(R.drawable.step_mid);

				}
			}

			viewHolder.tvStepName.setText(stepsBean.getContent());
			viewHolder.tvStepTime.setText(stepsBean.getAddTime());

			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView ivOrderProductImg;
		TextView tvOrderProductName;
		TextView tvItemPrice;
		TextView tvQuantity;
	}

	/**
	 * Caches the three child views of a step row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder2 {
		ImageView ivStepImg;
		TextView tvStepName;
		TextView tvStepTime;
	}

}
