/*
 * Shows the "more services" screen. On create it binds the title bar and four service sections. It
 * then starts a LoadFunctionTask that posts the stored access token and location id to "mine/more"
 * off the main thread. On success, fastjson parses the response into a MoreFunctionBean.
 * setFunctionUI then fills each section's grid, padding the items out to full rows of four, and
 * hides any section with no items. Failures show a toast, and the only click handled is the back
 * row, which closes the screen.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.FirstHomeFunctionAdapter;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.bean.MoreFunctionBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.BounceScrollView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多功能页
 * 
 */
public class MoreFunctionActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * The activity itself, used for the adapter, the preference reads and the toasts raised from
	 * the task callbacks.
	 */
	private Context mContext = MoreFunctionActivity.this;
	private String tag = "MainHomeActivity.this";
	private BounceScrollView vScrollView;
	/**
	 * Each service section has a header row (rl...), a container (ll...) and a grid (gv...);
	 * setFunctionUI either fills the grid or hides the header and container together.
	 */
	private RelativeLayout rlCompanyServices;
	private LinearLayout llCompanyServices;
	private GridView gvCompanyServices;
	private RelativeLayout rlAppreciationServices;
	private LinearLayout llAppreciationServices;
	private GridView gvAppreciationServices;
	private RelativeLayout rlHomeServices;
	private LinearLayout llHomeServices;
	private GridView gvHomeServices;
	private RelativeLayout rlplatformServices;
	private LinearLayout llplatformServices;
	private GridView gvplatformServices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morefunction);
		findView();
		// Started after findView so the grids and section views are assigned before onPostExecute
		// binds data into them.
		new LoadFunctionTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("更多服务");
		btnmoreright = (Button)findViewById(R.id.btnmoreright);
		// The shared title bar's right button has no use on this screen, so it is removed from the
		// layout.
		btnmoreright.setVisibility(View.GONE);
		vScrollView = (BounceScrollView) findViewById(R.id.vScrollView);
		rlCompanyServices=(RelativeLayout)findViewById(R.id.rlCompanyServices);
		llCompanyServices=(LinearLayout)findViewById(R.id.llCompanyServices);
		gvCompanyServices = (GridView) findViewById(R.id.gvCompanyServices);
		rlAppreciationServices=(RelativeLayout)findViewById(R.id.rlAppreciationServices);
		llAppreciationServices=(LinearLayout)findViewById(R.id.llAppreciationServices);
		gvAppreciationServices=(GridView)findViewById(R.id.gvAppreciationServices);
		rlHomeServices=(RelativeLayout)findViewById(R.id.rlHomeServices);
		llHomeServices=(LinearLayout)findViewById(R.id.llHomeServices);
		gvHomeServices=(GridView)findViewById(R.id.gvHomeServices);
		rlplatformServices=(RelativeLayout)findViewById(R.id.rlplatformServices);
		llplatformServices=(LinearLayout)findViewById(R.id.llplatformServices);
		gvplatformServices=(GridView)findViewById(R.id.gvplatformServices);
	}
	
	/**
	 * 绑定UI
	 * @param moreFunctionBean
	 */
	private void setFunctionUI(MoreFunctionBean moreFunctionBean) {
		// All four sections follow the same rule. A null or empty list hides that section's header
		// and container. Otherwise the padded list backs a new adapter on the grid, and the grid's
		// height is then set from its children through Utils.
		List<FirstHomeFunctionBean> companyList = moreFunctionBean.getCompanyServes();
		if(companyList!=null && companyList.size()>0){
			FirstHomeFunctionAdapter companyAdapter = new FirstHomeFunctionAdapter(mContext,fillNullData(companyList));
			gvCompanyServices.setAdapter(companyAdapter);
			Utils.setListViewHeightBasedOnChildren(gvCompanyServices);
		}else{
			llCompanyServices.setVisibility(View.GONE);
			rlCompanyServices.setVisibility(View.GONE);
		}
		
		List<FirstHomeFunctionBean> appreciationServes = moreFunctionBean.getAppreciationServes();
		if(appreciationServes!=null && appreciationServes.size()>0){
			FirstHomeFunctionAdapter appreciationAdatper = new FirstHomeFunctionAdapter(this, fillNullData(appreciationServes));
			gvAppreciationServices.setAdapter(appreciationAdatper);
			Utils.setListViewHeightBasedOnChildren(gvAppreciationServices);
		}else{
			llAppreciationServices.setVisibility(View.GONE);
			rlAppreciationServices.setVisibility(View.GONE);
		}
		
		List<FirstHomeFunctionBean> homeServes = moreFunctionBean.getHomeServes();
		if(homeServes!=null && homeServes.size()>0){
			FirstHomeFunctionAdapter homeFunctionAdapter = new FirstHomeFunctionAdapter(this, fillNullData(homeServes));
			gvHomeServices.setAdapter(homeFunctionAdapter);
			Utils.setListViewHeightBasedOnChildren(gvHomeServices);
		}else{
			llHomeServices.setVisibility(View.GONE);
			rlHomeServices.setVisibility(View.GONE);
		}
		
		List<FirstHomeFunctionBean> platformServes = moreFunctionBean.getPlatformServes();
		if(platformServes!=null && platformServes.size()>0){
			FirstHomeFunctionAdapter platformAdapter = new FirstHomeFunctionAdapter(this, fillNullData(platformServes));
			gvplatformServices.setAdapter(platformAdapter);
			Utils.setListViewHeightBasedOnChildren(gvplatformServices);
		}else{
			llplatformServices.setVisibility(View.GONE);
			rlplatformServices.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 填充空对象
	 * @param serveList
	 */
	private List<FirstHomeFunctionBean> fillNullData(List<FirstHomeFunctionBean> serveList){
		// Pads the given list in place with null entries up to the next multiple of four. For
		// example, 6 items give temp 1, total 8 and two nulls appended, while 8 items come back
		// unchanged. The same list object is returned, so the bean's own list grows too.
		int size = serveList.size();
		if(size%4!=0){
			int temp =size/4;
			int total = (temp+1)*4;
			for (int i = size; i < total; i++) {
				serveList.add(null);
			}
		}
		return serveList;
	}

	/**
	 * Runs the "mine/more" request. doInBackground returns null when the call throws
	 * SystemException, and onPostExecute reports that as a load failure.
	 */
	class LoadFunctionTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				// The token and location id are read from SharedPrefUtil at the moment the task
				// runs, not when the screen is created.
				postParameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(mContext)));
				postParameters.add(new PostParameter("locationId",SharedPrefUtil.getLocationId(mContext)));
				jsonObject = new BusinessHelper().call("mine/more", postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);			
			if(json!=null){
				try {
					// Only SUCCESS hides the progress bar and binds the UI. FAIL toasts the
					// server's msg, and any other status leaves the screen as it is.
					if (json != null && json.getInt("status") == Constants.SUCCESS) {
						progressbar.setVisibility(View.GONE); //加载进度条
						// The whole response is re-serialised and parsed by fastjson so that the
						// service lists map onto MoreFunctionBean's fields.
						MoreFunctionBean moreFunctionBean = JSON.parseObject(json.toString(),MoreFunctionBean.class);
						setFunctionUI(moreFunctionBean);						
					} else if (json != null && json.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing or non-integer status, or a missing msg, lands here and is shown
					// as a generic load failure.
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
