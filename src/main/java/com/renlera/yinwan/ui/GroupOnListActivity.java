/*
 * Shows a paged list of group-buy offers for the stored location, requested in descending addTime
 * order with query.enabled set to true. Each LoadGroupOnListTask loads one page and appends it to
 * grouponList behind the adapter. onCreate starts page 1 when the network is up; later pages come
 * from the list's auto load-more callback through loadMoreData. begin, total and totalLinShi
 * together track the page to request, the page count the server reported and how many pages have
 * been asked for. Tapping a row puts its bean in the application cache and opens
 * GrouponViewActivity.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GrouponAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购列表
 */
public class GroupOnListActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,CustomListView.OnLoadMoreListener {
	private Context mContext;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	/**
	 * Pages accumulate here and nothing clears the list, so each successful response adds its
	 * items after the earlier ones.
	 */
	private List<GrouponBean> grouponList= new ArrayList<GrouponBean>();
	private GrouponAdapter grouponAdapter;
	private CustomListView cmlvGroupOnList;
	private LinearLayout llNoData;
	private int begin=1;  //默认请求数据页数
	private int total=1;     //默认请求数据总页数
	/**
	 * Counts the pages already requested. It is raised as soon as a load is scheduled, so repeated
	 * pulls within the 500 ms delay cannot ask for more pages than total.
	 */
	private int totalLinShi=1;  //防止用户一直拽
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_list_layout);
		initContext();
		findView();
		
		//加载团购列表第一页
		if (NetUtil.checkNet(this)) {
			new LoadGroupOnListTask().execute();
			progressbar.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void initContext() {
		mContext=this;
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("业主尊享");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		llNoData=(LinearLayout)findViewById(R.id.llNoData);
		
		cmlvGroupOnList=(CustomListView) findViewById(R.id.cmlvGroupOnList);
		grouponAdapter=new GrouponAdapter(mContext, grouponList);
		cmlvGroupOnList.setAdapter(grouponAdapter);
		cmlvGroupOnList.setAutoLoadMore(true);
		cmlvGroupOnList.setOnItemClickListener(this);
		cmlvGroupOnList.setOnLoadListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llmoreback:
				this.finish();
				break;
	
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((CommonApplication) getApplicationContext()).sethmCache("grouponInfo",grouponList.get(position-1));
		GrouponBean object=(GrouponBean) ((CommonApplication)getApplicationContext()).gethmCache("grouponInfo");
		Intent viewintent=new Intent(mContext,GrouponViewActivity.class);
		startActivity(viewintent);
	}
	
	public void loadMoreData(){
		// With total 3, the first pull finds totalLinShi 1<3, schedules page 2 and raises
		// totalLinShi to 2. The second pull schedules page 3. The third finds 3<3 false and calls
		// onNoLoadMore.
		if(totalLinShi<total){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run(){
				//请求下一页
				begin = begin+1;
				//访问网络重新加载新增数据
				new LoadGroupOnListTask().execute();
				// onLoadMoreComplete runs right after execute, not when the response arrives.
				cmlvGroupOnList.onLoadMoreComplete();// 加载完毕后一定要调用；
			}
		}, 500);
		totalLinShi=totalLinShi+1;
		}else{
			cmlvGroupOnList.onNoLoadMore(0);
		}
	}
	//如果已经是最后一页，调用
    public void NoloadMore(){
    	cmlvGroupOnList.onNoLoadMore(0);
    }
	
	//加载完成后调用
    public void loadComplete(){
    	cmlvGroupOnList.onLoadMoreComplete();
   }
    
    @Override
    public void onLoadMore() {
    	//加载更多
    	loadMoreData();
    }
	class LoadGroupOnListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Fixed when the task is created on the UI thread, so the request and the rollback below
		 * use the page this task was started for, even if begin moves on.
		 */
		private final int page = begin;

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json=null;
			try {
				List<PostParameter> postParameters = new ArrayList<PostParameter>();
				postParameters.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
				postParameters.add(new PostParameter("query.order","addTime"));
				postParameters.add(new PostParameter("query.desc","true"));
				postParameters.add(new PostParameter("query.enabled","true"));
				postParameters.add(new PostParameter("query.begin",page));
				BusinessHelper helper = new BusinessHelper();
				json=helper.call("groupon/search", postParameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On a null result the progress bar is hidden and a load failure message is shown.
			if (null != result) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<GrouponBean> temp = GrouponBean.constractList(result.getJSONArray("groupons"));
						grouponList.addAll(temp);
						grouponAdapter.notifyDataSetChanged();
						total=result.getInt("totalPage");//请求的数据总页数
						// A single page means there is nothing more to fetch, so load-more is
						// switched off right after the first response.
						if(total==1){
							NoloadMore();
						}
						llNoData.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {//无数据
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();;
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();;
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				// Only a failed later page that is still the latest request undoes the counters.
				// For example, a failing page 2 sets begin from 2 to 1 and totalLinShi from 2 to
				// 1, so the next pull asks for page 2 again.
				if (page > 1 && page == begin) {
					begin--;
					totalLinShi--;
				}
			}
		}
	}
}
