/*
 * Shows a paged list of the user's gas card orders, fetching one page per background request and
 * appending each page to a shared list behind the adapter. onCreate builds the views and starts
 * the first load; scrolling to the end of the list triggers onLoadMore, which after a 500 ms delay
 * increments the page number and starts another load. The counters begin, total and totalLinShi
 * coordinate this: total comes from the server, totalLinShi counts pages requested, and both are
 * rolled back when no network is available. A failure status shows the empty-data label instead of
 * the list.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GasCardRecordAdapter;
import com.renlera.yinwan.bean.GasonlineCardResponse;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyGasCardRecordActivity extends UIBaseActivity implements CustomListView.OnLoadMoreListener{
	private Button btnmoreright;//+号
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	
	private Context mContext = null;
	/**
	 * Page number sent as query.begin; starts at 1 and only grows through onLoadMore.
	 */
	private int begin = 1;
	private int total = 1;//真实拥有的页数
	/**
	 * Counts pages already requested; compared against total to decide whether another page
	 * exists.
	 */
	private int totalLinShi = 1;//临时页数
	
	CustomListView clvGasCardRecord;
	TextView tvNoData;
	
	List<GasonlineCardResponse> gasonlineCardResponseList = new ArrayList<GasonlineCardResponse>();//加油卡订单类表
	GasCardRecordAdapter gasCardRecordAdapter;//加油卡订单适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_gas_card_record_layout);
		mContext = this;
		mHandler = new Handler();
		
		
		this.findView();
		
		new LoadGasonlineCardMineTask().execute();
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("加油卡订单");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);	
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		//加油卡订单列表
		gasCardRecordAdapter = new GasCardRecordAdapter(mContext, gasonlineCardResponseList);
		clvGasCardRecord = (CustomListView) findViewById(R.id.clvGasCardRecord);
		clvGasCardRecord.setAdapter(gasCardRecordAdapter);
		clvGasCardRecord.setOnLoadListener(this);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void NoloadMore() {
		clvGasCardRecord.onNoLoadMore(0);
	}		

	@Override
	public void onLoadMore() {
		// More pages remain only while requested pages are fewer than the server's total; e.g.
		// total 3 allows two further loads after the first.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				public void run(){	
					begin = begin+1;
					if(NetUtil.checkNet(mContext)){
						new LoadGasonlineCardMineTask().execute();
					}else{
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						// Without a network the page number and request count are rolled back so
						// the same page can be retried on the next scroll.
						begin = begin-1;
						totalLinShi = totalLinShi-1;
					}
					clvGasCardRecord.onLoadMoreComplete();
				}
				
			}, 500);
			// Incremented at once, before the delayed task runs, so a second trigger within the
			// 500 ms already sees the higher count.
			totalLinShi = totalLinShi+1;
		} else {
			clvGasCardRecord.onNoLoadMore(0);
		}
	}
	
	
	
	// 加载数据 我的加油卡订单
		class LoadGasonlineCardMineTask extends AsyncTask<String, Void, JSONObject> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject jsonObject = null;
				try {
					List<PostParameter> pList = new ArrayList<PostParameter>();
					pList.add(new PostParameter("accessToken", SharedPrefUtil
							.getToken(mContext)));
					pList.add(new PostParameter("query.begin", begin));
					jsonObject = new BusinessHelper().call("jiaofei/gasoline-order/mine", pList);
				} catch (SystemException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
					try {
						if (result != null) {
							if (result != null && result.getInt("status") == Constants.SUCCESS) {
								// New rows are appended, never replacing earlier pages, so the
								// list grows with each load.
								gasonlineCardResponseList.addAll(GasonlineCardResponse
										.constractList(result.getJSONArray("months")));
								//总页数
								total = result.getInt("totalPage");
								// A single-page result turns off load-more straight away, since
								// onLoadMore would otherwise still run its check on the next
								// scroll.
								if (total == 1) {
									NoloadMore();
								}
								gasCardRecordAdapter.notifyDataSetChanged();

								progressbar.setVisibility(View.GONE);
								tvNoData.setVisibility(View.GONE);
							} else {
								// Only an explicit failure status shows the no-data label; a null
								// result or any other status leaves the views unchanged.
								if (result != null && result.getInt("status") == Constants.FAIL) {
									progressbar.setVisibility(View.GONE);
									tvNoData.setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (SystemException e) {
						e.printStackTrace();
					}
			}
		}
}
