/*
 * Tracks a service order's progress. onCreate binds the views, then starts two independent
 * requests keyed by the "serviceid" extra. LoadStepTask calls "step/search", refills
 * companyOrderBean and stepsList from the response's "serveOrder" object, and takes the header
 * state from the last step. It then attaches a new MyListAdapter and calls fillData.
 * LoadDetailTask calls "serve-order/view" and fills only the customer name, phone and location
 * line. Both tasks assign companyOrderBean and run concurrently, so the field ends up holding
 * whichever result arrives last.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.bean.StepsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderPursueActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private TextView tvUserName, tvUserTel, tvlocation, tvmoreleft, tvordernum,
			tvstate, tvTime, tvtype, tvcompanyname, tvprice,tvTimetwo;
	private ImageView ivimage;
	private ListView lvSteps;
	/**
	 * Holds the header state code. It stays 0 until LoadStepTask sets it from the last step;
	 * fillData's switch reads it.
	 */
	private int orderstate=0;
	CompanyOrderBean companyOrderBean;
	/**
	 * Shared by LoadStepTask and MyListAdapter. The adapter reads this field directly, so getCount
	 * and getView always reflect its current contents.
	 */
	private List<StepsBean> stepsList = new ArrayList<StepsBean>();
	private MyListAdapter mylistAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyorder_pursue_layout);

		findView();

		// The two tasks start back to back, and nothing orders their completion, so neither
		// callback can rely on the other having run.
		new LoadStepTask(SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("serviceid")).execute();
		new LoadDetailTask(SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("serviceid")).execute();
	}

	@Override
	public void findView() {
		super.findView();

		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserTel = (TextView) findViewById(R.id.tvUserTel);
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单追踪");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvordernum = (TextView) findViewById(R.id.tvordernum);
		tvstate = (TextView) findViewById(R.id.tvstate);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTimetwo = (TextView) findViewById(R.id.tvTimetwo);

		tvtype = (TextView) findViewById(R.id.tvtype);
		tvcompanyname = (TextView) findViewById(R.id.tvcompanyname);
		tvprice = (TextView) findViewById(R.id.tvprice);

		ivimage = (ImageView) findViewById(R.id.ivimage);
		lvSteps = (ListView) findViewById(R.id.lvSteps);

	}

	@Override
	public void onClick(View v) {
		// Only the back bar registers this listener, in findView, so other views never reach this
		// switch.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;

		default:
			break;
		}
	}

	// 详情
	class LoadDetailTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private String id;

		protected LoadDetailTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... e) {
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				// Uses the same endpoint and parameters as the detail screen; here only the
				// customer fields are taken from the result.
				return new BusinessHelper().call("serve-order/view", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// This branch sets only the name, phone and "location address" line; the order
					// header and progress bar are left to LoadStepTask.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						companyOrderBean = JSON.parseObject(result
								.getJSONObject("serveOrder").toString(),
								CompanyOrderBean.class);
						tvUserName.setText(companyOrderBean.getAddress()
								.getName());
						tvUserTel.setText(companyOrderBean.getAddress()
								.getMobile());
						tvlocation.setText(companyOrderBean.getLocation()
								.getName()
								+ " "
								+ companyOrderBean.getAddress().getAddr());

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyOrderPursueActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderPursueActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyOrderPursueActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// 跟踪
	class LoadStepTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadStepTask(String accessToken, String companyOrderId) {
			this.accessToken = accessToken;
			this.companyOrderId = companyOrderId;
		}

		private String accessToken;
		private String companyOrderId;

		@Override
		protected JSONObject doInBackground(String... e) {
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				// The order is selected by "query.serveOrderId" rather than "id".
				parameters.add(new PostParameter("query.serveOrderId",
						companyOrderId));
				return new BusinessHelper().call("step/search", parameters);
			} catch (SystemException e1) {

				e1.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The step search response carries the whole order under "serveOrder",
						// with its "steps" array nested inside the same object.
						companyOrderBean = JSON.parseObject(result
								.getJSONObject("serveOrder").toString(),
								CompanyOrderBean.class);
						List<StepsBean> temp = StepsBean
								.constractList(result.getJSONObject(
										"serveOrder").getJSONArray("steps"));
						// Clearing before addAll makes the list hold only this response's steps,
						// even if the task's results arrive more than once.
						stepsList.clear();
						stepsList.addAll(temp);
						// The header state comes from the last step, which is the current row drawn
						// at the bottom. This expects at least one step in the response.
						orderstate=Integer.parseInt(stepsList.get(stepsList.size() - 1).getState());
						mylistAdapter = new MyListAdapter(
								CompanyOrderPursueActivity.this);
						// A new adapter is attached on each success, so the list view redraws from
						// the refreshed stepsList.
						lvSteps.setAdapter(mylistAdapter);
						mylistAdapter.notifyDataSetChanged();
						// Called only after orderstate is set, because fillData's header switch
						// reads it.
						fillData();
						
						progressbar.setVisibility(View.GONE);

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyOrderPursueActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderPursueActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CompanyOrderPursueActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void fillData() {
		super.fillData();

		tvordernum.setText(companyOrderBean.getNo());
		// Uses the same codes as the detail screen but compares ints; an unlisted code such as 4
		// leaves tvstate unchanged.
		switch (orderstate) {
		case -1:
			tvstate.setText("已取消");
			break;
		case 0:
			tvstate.setText("待服务");
			break;
		case 1:
			tvstate.setText("已完成");
			break;
		case 2:
			tvstate.setText("服务中");
			break;
		case 3:
			tvstate.setText("待付款");
			break;
		case 5:
			tvstate.setText("已付款");
			break;
		case 6:
			tvstate.setText("退款中");
			break;
		case 7:
			tvstate.setText("已退款");
			break;
		}
		// addTime is split in two: characters 0–9 go to tvTime and characters 11–18 go to
		// tvTimetwo, skipping index 10. The string needs at least 19 characters, or substring
		// throws StringIndexOutOfBoundsException.
		tvTime.setText(companyOrderBean.getAddTime().substring(0, 10));
		tvTimetwo.setText(companyOrderBean.getAddTime().substring(11, 19));
		tvtype.setText(companyOrderBean.getServe().getName());
		// The provider name comes from the intent extra set by the detail screen, not from the
		// loaded bean.
		tvcompanyname.setText("服务商："+getIntent().getStringExtra("companyname"));
		tvprice.setText("￥" + companyOrderBean.getPrice());

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyOrderBean.getServe().getImg(),
						ivimage);

	}

	// listview适配器
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		StepsBean stepsBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// The row count follows stepsList, so it is 0 until LoadStepTask fills the list.
			return stepsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Draws one timeline row per step, reusing recycled rows through the ViewHolder stored in
		 * the view's tag.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.companyorder_pursue_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvStepContent = (TextView) convertView
						.findViewById(R.id.tvStepContent);
				viewHolder.tvStepTime = (TextView) convertView
						.findViewById(R.id.tvStepTime);
				viewHolder.ivState = (ImageView) convertView
						.findViewById(R.id.ivState);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			stepsBean = stepsList.get(position);

			viewHolder.tvStepContent.setText(stepsList.get(position).getContent());
			viewHolder.tvStepTime.setText(stepsBean.getAddTime());

			// The marker depends on position. With three steps, the rows get step_top, step_mid
			// and step_now, and only the last is drawn in 0xff0eb160; a single step gets
			// step_now_one in that colour.
			if (position == 0) {
				if (stepsList.size() == 1) {
					viewHolder.ivState.setBackgroundResource(R.drawable.step_now_one);
					viewHolder.tvStepContent
							.setTextColor(0xff0eb160);
				} else {
					viewHolder.ivState.setBackgroundResource(R.drawable.step_top);
					viewHolder.tvStepContent
							.setTextColor(0xff999999);
				}

			} else if (position == stepsList.size() - 1) {
				viewHolder.ivState.setBackgroundResource(R.drawable.step_now);
				viewHolder.tvStepContent
						.setTextColor(0xff0eb160);
			} else {
				viewHolder.ivState.setBackgroundResource(R.drawable.step_mid);
				viewHolder.tvStepContent
						.setTextColor(0xff999999);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvStepContent, tvStepTime;
		ImageView ivState;
	}
}
