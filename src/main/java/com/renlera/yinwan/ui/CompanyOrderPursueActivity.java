/*
 * Shows the progress of one company order, identified by the "serviceid" extra. onCreate starts
 * two independent tasks with the same token and id. LoadStepTask fills stepsList, takes orderstate
 * from the last step, binds MyListAdapter and calls fillData. LoadDetailTask fills the contact
 * name, phone and address. Both tasks assign companyOrderBean, so whichever finishes last leaves
 * its parse there. The adapter reads stepsList directly, so the list is replaced in place on the
 * UI thread before the adapter is set.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.bean.StepsBean;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderPursueActivity extends UIBaseActivity implements View.OnClickListener {
	
	
	private TextView tvordernum, tvstate, tvTime,tvTimetwo, tvtype,tvcompanyname,tvprice,
	tvmoreleft,tvlocation,tvUserName,tvUserTel;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private ListView lvSteps;
	private ImageView ivimage;
	private MyListAdapter mylistAdapter;
	/**
	 * Numeric state code taken from the last step. It stays 0 until the steps load, and fillData
	 * switches on it.
	 */
	private int orderstate=0;
	/**
	 * The same list object is shared with MyListAdapter. It is cleared and refilled rather than
	 * reassigned, so getCount and getView always see the current steps.
	 */
	private List<StepsBean> stepsList = new ArrayList<StepsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyorder_pursue_layout);

		findView();
		
		new LoadStepTask(
				SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("serviceid")).execute();
		
		// The two tasks run independently and nothing fixes which onPostExecute runs first. Each
		// one writes only its own views, apart from companyOrderBean.
		new LoadDetailTask(
				SharedPrefUtil.getToken(this),
				getIntent().getStringExtra("serviceid")).execute();

	}

	public void findView() {
		super.findView();
		tvUserName=(TextView) findViewById(R.id.tvUserName);
		tvUserTel=(TextView) findViewById(R.id.tvUserTel);
		tvlocation=(TextView) findViewById(R.id.tvlocation);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单追踪");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		

        tvordernum= (TextView) findViewById(R.id.tvordernum);
        tvstate= (TextView) findViewById(R.id.tvstate);
        tvTime= (TextView) findViewById(R.id.tvTime);
        tvTimetwo= (TextView) findViewById(R.id.tvTimetwo);
        tvtype= (TextView) findViewById(R.id.tvtype);
        tvcompanyname= (TextView) findViewById(R.id.tvcompanyname);
        tvprice= (TextView) findViewById(R.id.tvprice);
        ivimage= (ImageView) findViewById(R.id.ivimage);
        lvSteps=(ListView) findViewById(R.id.lvSteps);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();

			break;

		default:
			break;
		}
	}
	@Override
	public void fillData() {
		super.fillData();
		tvordernum.setText(companyOrderBean.getNo());
		// Uses the same codes as the string states on the detail screen, held here as an int. For
		// example orderstate 7 shows 已退款. Codes not listed leave the label unchanged.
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
		default:
			break;
		}
		// addTime must be at least 19 characters long. For a value shaped like yyyy-MM-dd
		// HH:mm:ss, indexes 0 to 10 give the date and 11 to 19 give the time after the separator
		// at index 10. A shorter string throws StringIndexOutOfBoundsException.
		tvTime.setText(companyOrderBean.getAddTime().substring(0, 10));
		tvTimetwo.setText(companyOrderBean.getAddTime().substring(11, 19));
		tvtype.setText(companyOrderBean.getCompanyService().getName());
		// The company name comes from the intent extra set by the detail screen, not from the
		// bean.
		tvcompanyname.setText("服务商："+getIntent().getStringExtra("companyname"));
		tvprice.setText("￥"+companyOrderBean.getPrice());
		((CommonApplication) getApplicationContext()).getImgLoader()
		.DisplayImage(
				companyOrderBean.getCompanyService().getImg(),
				ivimage);
		
	}
	
	/**
	 * Written by both tasks' onPostExecute, and read by fillData, which only LoadStepTask calls.
	 */
	CompanyOrderBean companyOrderBean;
	
	//地址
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
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new CompanyHelper().companyorderview(accessToken, id);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// Fills only the contact views. It neither calls fillData nor hides the
						// progress bar, which is left to LoadStepTask.
						companyOrderBean = JSON.parseObject(result.getJSONObject("companyOrder").toString(), CompanyOrderBean.class);
						tvUserName.setText(companyOrderBean.getAddress().getName());
						tvUserTel.setText(companyOrderBean.getAddress().getMobile());
						tvlocation.setText(companyOrderBean.getLocation().getName()+" "+companyOrderBean.getAddress().getAddr());
					} else if (result.getInt("status") == Constants.FAIL) {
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
	
	//步骤
	class LoadStepTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private String companyOrderId;

		protected LoadStepTask(String accessToken, String companyOrderId) {
			this.accessToken = accessToken;
			this.companyOrderId = companyOrderId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Same token and id as the detail request, but this response's "companyOrder"
				// object also carries a "steps" array.
				result = new CompanyHelper().companyorderStep(accessToken, companyOrderId);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// Both the bean and the step list are parsed from the same "companyOrder"
						// object, so fillData reads the bean from this response.
						companyOrderBean = JSON.parseObject(result.getJSONObject("companyOrder").toString(), CompanyOrderBean.class);
						List<StepsBean> temp = StepsBean.constractList(result.getJSONObject("companyOrder").getJSONArray("steps"));
						stepsList.clear();
						stepsList.addAll(temp);
						// The order state is taken from the last step, the current one, so the steps
						// array needs at least one entry. An empty array makes get throw
						// IndexOutOfBoundsException, which is not caught here.
						orderstate=Integer.parseInt(stepsList.get(stepsList.size()-1).getState());
						// A new adapter is created and set on every successful load, so the list
						// view redraws from the refilled stepsList.
						mylistAdapter=new MyListAdapter(CompanyOrderPursueActivity.this);
						lvSteps.setAdapter(mylistAdapter);
						mylistAdapter.notifyDataSetChanged();
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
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
	
	/**
	 * Row count and row data come straight from the activity's stepsList, indexed by position.
	 */
	private class MyListAdapter extends BaseAdapter {
		StepsBean stepsBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		private Context mContext;

		@Override
		public int getCount() {
			return stepsList.size();
		}

		/**
		 * Always returns null, and getItemId always returns 0. getView reads each row from
		 * stepsList by position instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A row is inflated and its child views looked up only when no recycled view is passed
			// in. The ViewHolder kept in the tag saves repeating findViewById on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.companyorder_pursue_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvStepContent = (TextView) convertView.findViewById(R.id.tvStepContent);
				viewHolder.tvStepTime=(TextView) convertView.findViewById(R.id.tvStepTime);
				viewHolder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}		
			// Overwritten for every row rendered, so it holds only the step of the latest getView
			// call.
			stepsBean=stepsList.get(position);
			viewHolder.tvStepContent.setText(stepsList.get(position).getContent());
			viewHolder.tvStepTime.setText(stepsBean.getAddTime());
			// A single step gets step_now_one with green text. With more steps, the first row gets
			// step_top with grey text, the last gets step_now with green text, and rows in between
			// get step_mid with grey text.
			if(position==0){
				if(stepsList.size()==1){
					viewHolder.ivState.setBackgroundResource(R.drawable.step_now_one);
					viewHolder.tvStepContent.setTextColor(0xff0eb160);
				}else{
				viewHolder.ivState.setBackgroundResource(R.drawable.step_top);
				viewHolder.tvStepContent.setTextColor(0xff999999);
				}
			}else if(position == stepsList.size()-1){
				viewHolder.ivState.setBackgroundResource(R.drawable.step_now);
				viewHolder.tvStepContent.setTextColor(0xff0eb160);
			}else{
				viewHolder.ivState.setBackgroundResource(R.drawable.step_mid);
				viewHolder.tvStepContent.setTextColor(0xff999999);
			}
			return convertView;
		}

	}

	/**
	 * Caches the step text, step time and state icon of one row.
	 */
	static class ViewHolder {

		TextView tvStepContent,tvStepTime;
	    ImageView ivState;
	}

}
