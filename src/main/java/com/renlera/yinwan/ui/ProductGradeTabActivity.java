/*
 * Lists a product's comments page by page. A background task loads each page from the
 * "product-comment/search" call and appends it to commentList. onCreate reads the product extras,
 * binds the views, and loads page 1 only when the network check passes. Each load-more callback
 * from CustomListView goes through loadMoreData. That method compares the pages requested so far
 * (totalLinShi) with the page count from the last response (total), and either schedules the next
 * page or tells the list there is nothing more. onPostExecute updates total and refreshes the
 * adapter, which draws each comment with a reused row holder.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGradeTabActivity extends UIBaseActivity implements View.OnClickListener,CustomListView.OnLoadMoreListener {
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;

	//商品评论
	private CustomListView cmCommentList;
	/**
	 * begin is the page requested most recently. total holds the server's totalPage, and
	 * totalLinShi counts the pages already requested. All three start at 1 to match the first
	 * request made in onCreate.
	 */
	private int begin = 1;
	//总页数标识
	private int total = 1;
	//临时分页码
	private int totalLinShi = 1;
	private MyCommentListAdapter myCommentListAdapter;
	private List<ProductCommentsBean> commentList = new ArrayList<ProductCommentsBean>();
	private Handler mHandler;
	private TextView tvNoData;

	String productId;
	String productImg;
	String productPrice;
	String ShopId;
	String producttype;
	Boolean isPanicBuy=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_grade_layout);
		productId=getIntent().getStringExtra("productId");
		productPrice=getIntent().getStringExtra("productPrice");
		productImg=getIntent().getStringExtra("productImg");
		producttype=getIntent().getStringExtra("producttype");
		ShopId=getIntent().getStringExtra("ShopId");
		findView();
		// Without a network only a toast shows. No page is requested and the list stays empty.
		if (NetUtil.checkNet(this)) {
			new LoadCommentListTask(begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化
	 */
	@Override
	public void findView() {
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("商品评价");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setBackgroundResource(R.drawable.comment_cart);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmCommentList=(CustomListView)findViewById(R.id.cmCommentList);
		// With auto load-more the list calls onLoadMore itself when scrolled to the end. This
		// activity is registered as that listener a few lines below.
		cmCommentList.setAutoLoadMore(true);
		myCommentListAdapter=new MyCommentListAdapter(this);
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
	//不在更多
	public void NoloadMore()
	{
		cmCommentList.onNoLoadMore();
	}
	//加载更多
	protected void loadMoreData() {
		// totalLinShi is raised at once, while begin advances only when the runnable fires, so a
		// second call within the 500 ms still sees the correct count. With totalPage 3, the first
		// call requests page 2, the second requests page 3, and the third calls onNoLoadMore.
		if(totalLinShi<total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin += 1;
					new LoadCommentListTask(begin).execute();
					// Marks the footer as done as soon as the task starts, not when its data
					// arrives.
					cmCommentList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmCommentList.onNoLoadMore();
		}
	}
	@Override
	public void onLoadMore() {
		loadMoreData();
	}
	public void loadComplete() {
		cmCommentList.onLoadMoreComplete();
	}
	class LoadCommentListTask extends AsyncTask<String, Void, JSONObject>
	{
		/**
		 * Shadows the outer begin, so each task keeps the page number it was created with.
		 */
		int begin;

		protected LoadCommentListTask(int begin)
		{
			this.begin = begin;
		}

		@Override
		protected void onPreExecute()
		{

		}
		@Override
		protected JSONObject doInBackground(String... params)
		{
			// Stays null if the call throws SystemException. onPostExecute then hides the progress
			// bar and shows a failure message.
			JSONObject result = null;
			try
			{
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Requests one page of this product's comments, ordered by addTime with desc set
				// to true.
				parameters.add(new PostParameter("query.productId",productId));
				parameters.add(new PostParameter("query.begin",this.begin));
				parameters.add(new PostParameter("query.order",
						"addTime"));
				parameters.add(new PostParameter("query.desc",
						"true"));
				BusinessHelper business = new BusinessHelper();
				result = business.call("product-comment/search",
						parameters);
			} catch (SystemException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					// Pages are appended and never replaced, so commentList grows in the order the
					// responses arrive.
					if (result.getInt("status") == Constants.SUCCESS)
					{
						//商品评论
						List<ProductCommentsBean> temp= ProductCommentsBean.constractList(result
								.getJSONArray("productComments"));
						commentList.addAll(temp);
						myCommentListAdapter.notifyDataSetChanged();
						// total is refreshed on every page, so loadMoreData always uses the latest
						// page count. When it is 1, the footer is turned off right away because
						// page 1 was the only page.
						total = result.getInt("totalPage");
						if(total==1)
						{
							NoloadMore();
						}
						// progressbar is not declared in this class, so it comes from a
						// superclass.
						progressbar.setVisibility(View.GONE);
					}else if (result.getInt("status") == Constants.FAIL)
					{
						tvNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}catch (SystemException e)
				{
					e.printStackTrace();
					Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else
			{
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ProductGradeTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class MyCommentListAdapter extends BaseAdapter
	{
		private Context mContext;
		ProductCommentsBean commentsBean;

		public MyCommentListAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean. Rows read their bean straight from
			// commentList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.product_grade_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.ivImg);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				viewHolder.tvAddTime = (TextView) convertView
						.findViewById(R.id.tvAddTime);
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);

				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The holder comes from the tag set when the row was first inflated, so recycled rows
			// skip findViewById. Every field is rewritten here so that no data from an earlier row
			// remains. The user's photo URL gets "!small.jpg" appended before it is loaded.
			commentsBean=commentList.get(position);
			viewHolder.tvUserName.setText(commentsBean.getUser().getNickname());
			viewHolder.tvAddTime.setText(commentsBean.getAddTime()+"");
			// The score is parsed as a double and cut to an int before it is shown, so "4.5" shows
			// 4 stars. A score that is not a number makes parseDouble throw.
			viewHolder.RatingBar.setRating(((int)Double.parseDouble(commentsBean.getScore())));
			// Blank or missing content shows a placeholder text in place of the comment.
			if (StringUtil.isBlank(commentsBean.getContent())) {
				viewHolder.tvContent.setText("暂无评论内容");
			} else {
				viewHolder.tvContent.setText(commentsBean.getContent());
			}
			((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
					commentsBean.getUser().getPhoto()+"!small.jpg", viewHolder.ivImg);
			viewHolder.tvAddTime.setText(commentsBean.getAddTime() + "");
			return convertView;
		}

	}

	/**
	 * Caches a row's child views as the row's tag. There is one instance per inflated row, and it
	 * is reused each time that row is recycled.
	 */
	static class ViewHolder {
		ImageView ivImg;
		TextView tvUserName;
		TextView tvAddTime;
		RatingBar RatingBar;
		TextView tvContent;

	}
}
