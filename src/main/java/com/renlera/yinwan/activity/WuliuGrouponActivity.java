/*
 * Shows tracking for one group-buy order. The order bean is read from the application cache under
 * "orderGroupon" and fills the header: address, order number and a one-image grid. If the network
 * is up, a background task posts the token and order id to "step/search" and parses the returned
 * steps into stepsList. It then resizes the list to fit every row and refreshes the adapter. The
 * adapter reads the outer stepsList field directly, and each row it binds also rewrites the
 * order-state label from that row's step.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.GrouponOrderBean;
import com.renlera.yinwan.bean.StepsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliuGrouponActivity extends UIBaseActivity implements View.OnClickListener {
	Context mContext;
	private TextView tvUserName;
	private TextView tvUserTel;
	private TextView tvlocation;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvNo; //订单号
	private TextView tvOrderState; //订单状态
	private GridView gridview;
	private ListView lvSteps;
	private List<String> imgList = new ArrayList<String>();
	private MyStepAdapter myStepAdapter;
	String orderId;
	GrouponOrderBean orderResponseBean;
	private List<StepsBean> stepsList = new ArrayList<StepsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_groupon_layout);
		initContext();
		// The bean must already be in the cache before this activity starts. findView and orderId
		// both dereference it, so it has to be read before findView runs.
		orderResponseBean = (GrouponOrderBean) ((CommonApplication) getApplicationContext())
				.gethmCache("orderGroupon");
		findView();
		// orderId must be set before the task starts because doInBackground reads it.
		orderId = orderResponseBean.getId();
		// With no network the task never runs, stepsList stays empty and only the header fields
		// are filled.
		if (NetUtil.checkNet(this)) {
			new LoadSendDetailTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();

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
		tvmoreleft.setText("订单跟踪");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvNo = (TextView) findViewById(R.id.tvNO);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		lvSteps = (ListView) findViewById(R.id.lvSteps);
		// The adapter is attached while stepsList is still empty, so it reports zero rows until
		// the task replaces the list.
		myStepAdapter = new MyStepAdapter(mContext);
		lvSteps.setAdapter(myStepAdapter);
		gridview = (GridView) findViewById(R.id.gridview);
		// Clearing first keeps exactly one entry, so the grid always shows one image. String
		// concatenation turns whatever getImgs returns into text, a null included.
		imgList.clear();

		imgList.add("" + orderResponseBean.getGroupon().getImgs());
		GridViewAdapter ga = new GridViewAdapter(this, imgList);

		/** 设置gridView列的宽度 ,自适应 **/
		int size = ga.getCount();
		int allWidth, itemWidth;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Width scales with the image count. For example, with size 1 and density 2, allWidth is
		// 1*70*2 + 10*2 = 160 px and itemWidth is 140 px. The fixed width, NO_STRETCH and
		// numColumns = size keep every image in one row of 70 dp columns.
		allWidth = (int) (size * 70 * density + 10 * density);// 允许总宽度（px）
		itemWidth = (int) (70 * density);// 每个图片宽度（px）

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth);
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(size);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(ga);
		tvNo.setText("订单号：" + orderResponseBean.getNo());
		tvUserName.setText(orderResponseBean.getAddrName());
		tvUserTel.setText(orderResponseBean.getAddrMobile());
		// getLocation and getCompany must both return non-null here, or findView throws.
		tvlocation.setText(orderResponseBean.getLocation().getName() + " " + orderResponseBean.getAddress() + "\n" + orderResponseBean.getCompany().getName());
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
			case R.id.btnSendDetail:
				Intent btnSendDetailintent = new Intent(this, WuliuGrouponActivity.class);
				startActivity(btnSendDetailintent);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the activity's stepsList field rather than a copy, so assigning a new list in
	 * onPostExecute and calling notifyDataSetChanged is enough to show new rows.
	 */
	private class MyStepAdapter extends BaseAdapter {
		Context mContext;
		StepsBean stepsBean;

		public MyStepAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return stepsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the StepsBean at that position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.step_item_layout, null);
				viewHolder = new ViewHolder2();
				viewHolder.ivStepImg = (ImageView) convertView.findViewById(R.id.ivStepImg);
				viewHolder.tvStepName = (TextView) convertView.findViewById(R.id.tvStepName);
				viewHolder.tvStepTime = (TextView) convertView.findViewById(R.id.tvStepTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			// stepsBean only holds the row currently being bound and is overwritten on every call.
			stepsBean = stepsList.get(position);
			// getState must parse as an int or getView throws NumberFormatException. Because every
			// bound row calls this, the header shows the state of whichever row was bound last.
			showOrderState(Integer.parseInt(stepsBean.getState()));//设置订单当前状态

			// Picks the timeline icon. A sole step gets the single "now" icon in green; otherwise
			// the first row gets the top icon, the last gets the "now" icon in green, and any
			// others get the middle icon. For example, three steps give top, mid, now.
			if (position == 0) {
				if (stepsList.size() == 1) {
					viewHolder.ivStepImg.setBackgroundResource(R.drawable.step_now_one);
					viewHolder.tvStepName.setTextColor(0xff0eb160);
				} else {
					viewHolder.ivStepImg.setBackgroundResource(R.drawable.step_top);
				}
			} else if (position == stepsList.size() - 1) {
				viewHolder.ivStepImg.setBackgroundResource(R.drawable.step_now);
				viewHolder.tvStepName.setTextColor(0xff0eb160);

			} else {
				viewHolder.ivStepImg.setBackgroundResource(R.drawable.step_mid);
			}

			viewHolder.tvStepName.setText(stepsBean.getContent());
			viewHolder.tvStepTime.setText(stepsBean.getAddTime());
			return convertView;
		}

	}

	/**
	 * Maps the server's state codes to labels. Code 4 and any unlisted code fall to default and
	 * leave the previous text unchanged.
	 */
	public void showOrderState(int LastState) {

		switch (LastState) {
			case -1:
				tvOrderState.setText("已取消");
				break;
			case 0:
				tvOrderState.setText("待配送");
				break;
			case 1:
				tvOrderState.setText("已完成");
				break;
			case 2:
				tvOrderState.setText("已配送");
				break;
			case 3:
				tvOrderState.setText("待付款");

				break;
			case 5:
				tvOrderState.setText("已付款");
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

	public static class ViewHolder {
		TextView tvOrderProductName;
		TextView tvItemPrice;
		TextView tvQuantity;
		ImageView ivOrderProductImg;

	}

	public static class ViewHolder2 {
		ImageView ivStepImg;
		TextView tvStepName;
		TextView tvStepTime;

	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows. For example,
	 * three 100 px rows with 1 px dividers give 302 px. The cast requires lvList's existing params
	 * to be MarginLayoutParams, or a ClassCastException follows.
	 */
	public void setListViewHeight(ListAdapter mylistAdapter, ListView lvList) {
		if (mylistAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = mylistAdapter.getCount(); i < len; i++) {
			// Rows are inflated fresh with no recycled view. With MyStepAdapter this also runs
			// showOrderState for every row.
			View listItem = mylistAdapter.getView(i, null, lvList);
			// Passing 0 for both specs measures with UNSPECIFIED mode, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lvList.getLayoutParams();
		params.height = totalHeight + (lvList.getDividerHeight() * Math.max(0, mylistAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(20, 10, 20, 10);
		lvList.setLayoutParams(params);
	}

	class LoadSendDetailTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadSendDetailTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException; onPostExecute treats null as a
			// failed load.
			JSONObject object = null;
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.grouponOrderId", orderId));
				object = new BusinessHelper().call("step/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Only status 1 updates the list. Any other status hides the progress bar and
					// shows the failure message.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						JSONObject tempresult = result.getJSONObject("grouponOrder");
						// The value is not kept, but getInt throws JSONException if stepSize is
						// missing or not numeric, sending control to the outer catch and its
						// failure toast.
						result.getInt("stepSize");
						try {
							// If parsing fails, stepsList keeps its previous contents, and the
							// resize and refresh below still run.
							stepsList = StepsBean.constractList(tempresult.getJSONArray("steps"));
						} catch (SystemException e) {
							e.printStackTrace();
							Toast.makeText(WuliuGrouponActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
						// Must come after stepsList is replaced, because the height is measured
						// from the adapter's current count. notifyDataSetChanged then rebinds the
						// visible rows.
						setListViewHeight(myStepAdapter, lvSteps);
						myStepAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else {
						progressbar.setVisibility(View.GONE);
						Toast.makeText(WuliuGrouponActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WuliuGrouponActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(WuliuGrouponActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
