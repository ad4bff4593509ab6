/*
 * Shows the comments for one product in a paged list, newest first. onCreate reads the product id
 * from the intent and, when the network is available, starts LoadCommentListTask for page 1. Each
 * finished task appends its page to commentList, refreshes the adapter and stores the server's
 * page count in total. When CustomListView asks for more, loadMoreData compares the pages already
 * requested (totalLinShi) with total. It either schedules the next page after 500 ms or tells the
 * list that nothing more is coming.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGradeTabActivity extends UIBaseActivity implements View.OnClickListener,CustomListView.OnLoadMoreListener{//商品评价
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private CustomListView cmCommentList;
	private MyCommentListAdapter myCommentListAdapter;
	private TextView tvNoData;
	private Handler mHandler;
	/**
	 * Page number of the latest request; it starts at 1 and goes up by one for each load-more.
	 */
	private int begin=1;
	/**
	 * Page count from the last successful response. Starting at 1 means no load-more runs before
	 * the first reply raises it.
	 */
	private int total=1;
	/**
	 * Pages requested so far, compared with total in loadMoreData.
	 */
	private int totalLinShi=1;
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	String productId,productPrice,productImg,ShopId,producttype;
	Boolean isPanicBuy=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.product_grade_layout);
		productId=getIntent().getStringExtra("productId");
		productPrice=getIntent().getStringExtra("productPrice");
		productImg=getIntent().getStringExtra("productImg");
		producttype=getIntent().getStringExtra("producttype");
		ShopId=getIntent().getStringExtra("ShopId");
		findView();
		// Without a network only a toast is shown and no page is requested. Later load-more calls
		// end in onNoLoadMore because total is still 1.
		if (NetUtil.checkNet(this))
		{
		
			new LoadCommentListTask(begin).execute();
		}else
		{
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("商品评价");
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.comment_cart);
		btnmoreright.setVisibility(View.GONE);
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmCommentList=(CustomListView)findViewById(R.id.cmCommentList);
		cmCommentList.setAutoLoadMore(true);
		myCommentListAdapter = new MyCommentListAdapter(this);
		cmCommentList.setAdapter(myCommentListAdapter);
		cmCommentList.setOnLoadListener(this);
		tvNoData=(TextView)findViewById(R.id.tvNoData);
		mHandler=new Handler();
		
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
	private class MyCommentListAdapter extends BaseAdapter {
		private Context mContext;
		public MyCommentListAdapter(Context context){
			mContext=context;
		}
		@Override
		public int getCount() {
			
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; getView reads commentList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.product_grade_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
				viewHolder.tvAddTime= (TextView) convertView.findViewById(R.id.tvAddTime);
				viewHolder.RatingBar= (RatingBar) convertView.findViewById(R.id.RatingBar);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The bean is stored in the adapter field and overwritten for every row drawn.
			commentsBean=commentList.get(position);
			viewHolder.tvUserName.setText(commentsBean.getUser().getNickname());
			viewHolder.tvAddTime.setText(commentsBean.getAddTime()+"");
			// The score string is parsed and cut to a whole star, so "4.5" gives 4. A non-numeric
			// score throws NumberFormatException.
			viewHolder.RatingBar.setRating((int) Double.parseDouble(commentsBean.getScore()));
			if(StringUtil.isBlank(commentsBean.getContent())){
				viewHolder.tvContent.setText("暂无评论内容");
			}else{
				viewHolder.tvContent.setText(commentsBean.getContent());
			}
			
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(commentsBean.getUser().getPhoto()+"!small.jpg",viewHolder.ivImg);
			viewHolder.tvAddTime.setText(commentsBean.getAddTime()+"");
			
			
			return convertView;
		}

		ProductCommentsBean commentsBean;
	}
	static class ViewHolder {
		ImageView ivImg;//评论用户头像
		TextView tvUserName;//评论用户昵称
		TextView  tvAddTime;
		TextView tvContent;
		RatingBar RatingBar;
	}
	/**
	 * 
	 * 无加载数据回调
	 */
	public void NoloadMore() {
			cmCommentList.onNoLoadMore();
	}
	
	protected void loadMoreData() {

		// Example with totalPage 3: the next two calls schedule pages 2 and 3 while totalLinShi
		// goes from 1 to 2 to 3. The third call finds 3 < 3 false and stops loading.
		if(totalLinShi<total)
		{
	
			// The page request runs 500 ms later. onLoadMoreComplete is called as soon as the task
			// starts, before its result arrives.
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					begin++;
					new LoadCommentListTask(begin).execute();
					cmCommentList.onLoadMoreComplete();
					
				}
			}, 500);
			// Counted at scheduling time, so calls made during the delay still stop once total
			// pages have been requested.
			totalLinShi++;
		}
			
			
		else
		{
	
			cmCommentList.onNoLoadMore();
		
		}
	}

	public void onLoadMore() {
		loadMoreData();
	}
	
	public void loadComplete() {
		
			cmCommentList.onLoadMoreComplete();
		
	}
	class LoadCommentListTask extends AsyncTask<String, Void, JSONObject> {
		int begin;
		protected LoadCommentListTask(int begin)
		{
			this.begin=begin;
		}
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters=new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.productId",productId));
				// Uses the task's own begin, fixed when the task was built, not the activity
				// field.
				parameters.add(new PostParameter("query.begin",begin));
				// Sorted by addTime with desc true, so each page lists newer comments first.
				parameters.add(new PostParameter("query.order","addTime"));
				parameters.add(new PostParameter("query.desc","true"));
				
				object = new BusinessHelper().call("product-comment/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result includes the case where doInBackground caught SystemException.
			if (result==null) {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			if (result!=null) {
				
				try {
					if(result != null && result.getInt("status") ==Constants.SUCCESS){
						// Pages are appended and never replaced, so the list grows as load-more
						// brings later pages.
						commentList.addAll(ProductCommentsBean.constractList(result.getJSONArray("productComments")));
						myCommentListAdapter.notifyDataSetChanged();
						total=result.getInt("totalPage");
						// A single-page result switches load-more off at once; with more pages,
						// loadMoreData decides.
						if(total==1){
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
					}else if(result != null && result.getInt("status") ==Constants.FAIL){
						tvNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A missing key such as status, productComments or totalPage ends up here.
					e.printStackTrace();
					Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			
			}

		}
	}
}
