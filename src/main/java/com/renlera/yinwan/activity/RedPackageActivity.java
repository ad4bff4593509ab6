/*
 * Shows a paged list of shares from "share/search" in a CustomListView, adding one page each time
 * the list asks for more. begin is the page to request, total is the server's totalPage, and
 * totalLinShi counts pages requested so far. onResume resets both counters to 1 and reloads page
 * 1, and the task clears the list only when begin is 1, so returning to the screen replaces the
 * list rather than duplicating it.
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
import com.renlera.yinwan.adapter.RedPackageAdapter;
import com.renlera.yinwan.bean.RedPackageBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPackageActivity extends UIBaseActivity implements View.OnClickListener,CustomListView.OnLoadMoreListener{

	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft, tvReminder;
	private Context mContext = this;
    List<RedPackageBean> dataList;
    private CustomListView lvData;
	private String tag = "TaskActivity";
    /**
     * For example, with totalPage 3: page 1 loads on resume, two load-mores request pages 2 and 3,
     * and a third load-more finds 3 < 3 false and calls onNoLoadMore.
     */
    private int begin = 1, total = 1,totalLinShi = 1;
    RedPackageAdapter redPackageAdapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackage);
		findView();
		
		
	}

	@Override
    protected void onResume() {
        super.onResume();
        begin = 1;
        totalLinShi = 1;
        new LoadRedPackage().execute(begin);
    }
	
	@Override
    public void findView(){
    	super.findView();
    	tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
    	tvmoreleft.setText("红包");
		tvReminder = (TextView) findViewById(R.id.tvReminder);
    	btnmoreright = (Button) findViewById(R.id.btnmoreright);
    	btnmoreright.setVisibility(View.GONE);
    	llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
    	llmoreback.setOnClickListener(this);
    	lvData = (CustomListView) findViewById(R.id.lvData);
    	
    	dataList = new ArrayList<RedPackageBean>();
    	// The adapter is built on dataList itself, and the task adds to that same list before
    	// notifyDataSetChanged, so dataList must keep its object rather than be reassigned.
    	redPackageAdapter = new RedPackageAdapter(mContext, dataList);
        lvData.setAdapter(redPackageAdapter);
	    lvData.setOnLoadListener(this);
	    mHandler = new Handler();
    }
	
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llmoreback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    
    public void  NoloadMore(){
    	lvData.onNoLoadMore(0);
    }

    protected void loadMoreData() {
        // The request is delayed by 500 ms on mHandler; totalLinShi is raised at once so that a
        // second load-more in that gap checks against the higher count.
        if (totalLinShi < total ){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	begin = begin + 1;
                	if (NetUtil.checkNet(mContext)) {
                		new LoadRedPackage().execute(begin);
                	}else {
                		Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
                		// With no network, both counters are rolled back, so the same page is
                		// tried again on the next load-more.
                		begin = begin - 1;
                		totalLinShi--;
                	}
                	// Called on both paths so that the list's loading footer is cleared whether or
                	// not a request was sent.
                	lvData.onLoadMoreComplete();
                }
            }, 500);
            totalLinShi++;
        }else {
        	 lvData.onNoLoadMore(0);
        }
    }
    
    @Override
    public void onLoadMore() {
        loadMoreData();
    }
    
    class LoadRedPackage extends AsyncTask<Integer, Void, JSONObject> {

	
		@Override
		protected void onPreExecute() {
			if(pd  == null)  
				pd = ProgressDialog.createLoadingDialog(mContext, "正在红包分享列表……");
			pd.show();
		}
	
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
		    	parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				
				// params[0] is the page number; unlike the order screens, no accessToken is sent.
				parameters.add(new PostParameter("query.begin", params[0]));
				object = new BusinessHelper().call("share/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}
	
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd!=null)
				pd.dismiss();
			if (result != null) {
				try {
					
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						try {
							List<RedPackageBean> temp =  RedPackageBean.constractList(result.getJSONArray("shares"));

			            	// Only a page-1 reply clears old rows; later pages are appended.
			            	if (begin == 1 && !dataList.isEmpty()) {
			            		dataList.clear();
								
							}
			            	dataList.addAll(temp);
	            		
			            	redPackageAdapter.notifyDataSetChanged();
			            	// total is refreshed after each successful page, so the next
			            	// loadMoreData compares against the server's latest page count.
			            	total = result.getInt("totalPage");
						} catch (SystemException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
						
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the call failed with a SystemException in doInBackground.
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	
	}
}
