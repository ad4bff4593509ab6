/*
 * Shows a member card's points history, one server page at a time. UserHelper.point is called with
 * the "cardId" intent extra and the page number in begin. Each page is added to pointList and the
 * adapter redraws. A pull-up on the XListView calls onLoadMore, which waits one second, raises
 * begin and starts another LoadGradeListTask. total holds the server's page count and totalLinShi
 * counts the pages asked for; pull loading is turned off once the two are equal. The header shows
 * the name and photo from the stored user bean and the points from the "cardGrade" extra.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.PointBean;
import com.renlera.yinwan.helper.UserHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.XListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡积分界面
 */
public class CardIntegralActivity extends UIBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TextView tvTittle;// 标题栏
	private Button btnRight, btnLeft;// 左键
	private ImageView ivMyImg;// 我的头像
	private TextView tvMyName, tvNoData;// 我的名字
	private TextView tvMyGrade;// 我的积分
	private XListView xlvIntegralList;// 积分列表
	private List<PointBean> pointList = new ArrayList<PointBean>();// 积分列表数据源
	private MyListAdapter mylistAdapter;
	/**
	 * 1-based page number sent to the server. It is raised before each extra load and lowered
	 * again when a load returns null.
	 */
	private int begin = 1;
	/**
	 * Stays 1 until the first response replaces it with "totalPage".
	 */
	private int total = 1;
	/**
	 * Goes up as soon as onLoadMore accepts a pull, before begin changes. With total 3: the first
	 * load leaves it at 1, two pulls take it to 3, and a third pull finds 3 < 3 false and turns
	 * loading off.
	 */
	private int totalLinShi = 1;
	private LinearLayout llApply;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_integral_layout);
		findView();
		// The first page is requested only when the network check passes; otherwise only a toast
		// is shown and nothing retries.
		if (NetUtil.checkNet(CardIntegralActivity.this)) {
			new LoadGradeListTask().execute();// 加载积分列表
		} else {
			Toast.makeText(CardIntegralActivity.this,
					R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	public void findView() {
		super.findView();
		btnLeft = (Button) findViewById(R.id.btnLeft2);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle2);
		tvTittle.setText("我的积分");
		ivMyImg = (ImageView) findViewById(R.id.ivMyImg);
		tvMyGrade = (TextView) findViewById(R.id.tvMyGrade);
		tvMyName = (TextView) findViewById(R.id.tvMyName);
		tvMyName.setText(SharedPrefUtil.getUserBean(CardIntegralActivity.this)
				.getUsername());
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(
						SharedPrefUtil.getUserBean(CardIntegralActivity.this)
								.getPhoto() + "!small.jpg", ivMyImg);
		// The same text is parsed in onClick for the 1000-point check.
		tvMyGrade.setText(getIntent().getStringExtra("cardGrade"));
		xlvIntegralList = (XListView) findViewById(R.id.xlvIntegralList);
		// Starts enabled and is turned off when the server reports one page or all pages have been
		// requested.
		xlvIntegralList.setPullLoadEnable(true);// 是否允许上拉加载更多
		mylistAdapter = new MyListAdapter(this);
		xlvIntegralList.setAdapter(mylistAdapter);
		xlvIntegralList.setXListViewListener(this);
		mHandler = new Handler();

		llApply = (LinearLayout) findViewById(R.id.llApply);
		llApply.setOnClickListener(this);
		
		tvNoData = (TextView) findViewById(R.id.tvNoData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llApply:
			// Below 1000 points shows a "not enough points" message; 1000 or more only shows a
			// "coming soon" message.
			if (Integer.parseInt(tvMyGrade.getText().toString().trim()) < 1000) {
				Toast.makeText(CardIntegralActivity.this, "积分不满1000，不能参与兑换活动",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CardIntegralActivity.this, "即将推出，敬请期待!!!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnLeft2:
			finish();
			break;
		}
	}

	/**
	 * Reads pointList directly, so each load only has to add rows and call notifyDataSetChanged.
	 * getItem returns the position, not the bean.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		PointBean tradeBean;

		public MyListAdapter(Context c) {
			this.mContext = c;
		}

		@Override
		public int getCount() {
			return pointList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout once and store their views in a ViewHolder tag; recycled
			// rows reuse those views without looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.card_integral_item, null);
				holder = new ViewHolder();
				holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvGrade = (TextView) convertView
						.findViewById(R.id.tvGrade);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The shared tradeBean field is overwritten for each row drawn.
			tradeBean = pointList.get(position);
			holder.tvName.setText(tradeBean.getShop().getName());
			holder.tvTime.setText(tradeBean.getAddTime());
			holder.tvContent.setText(tradeBean.getRemark() + "");
			// receive and outlay are numeric strings. A nonzero receive shows as "+", otherwise a
			// nonzero outlay shows as "-". When both are 0, tvGrade is cleared.
			if (Integer.parseInt(tradeBean.getReceive()) != 0) {
				holder.tvGrade.setText("+" + tradeBean.getReceive());
			} else if (Integer.parseInt(tradeBean.getOutlay()) != 0) {
				holder.tvGrade.setText("-" + tradeBean.getOutlay());
			} else {
				holder.tvGrade.setText("");
			}
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(tradeBean.getShop().getImg() + "!small.jpg",
							holder.ivImg);
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView ivImg;// 店铺图片
		TextView tvName;// 店铺名字
		TextView tvTime;// 时间
		TextView tvContent;// 内容
		TextView tvGrade;// 积分
	}

	class LoadGradeListTask extends AsyncTask<String, Void, JSONObject> {
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// The page number is read from begin when the request runs, after onLoadMore's
				// delayed increment.
				result = new UserHelper().point(getIntent().getStringExtra("cardId"), begin);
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
						// New rows are appended to the old ones. onRefresh does not reload, so the
						// list only grows.
						pointList.addAll(PointBean
								.constractList(result.getJSONArray("points")));
						mylistAdapter.notifyDataSetChanged();
						// Updated on every successful page. A single page turns pull loading off
						// at once.
						total = result.getInt("totalPage");// 总页码
						if (total ==1) {
							xlvIntegralList.setPullLoadEnable(false);
						}
						progressbar.setVisibility(View.GONE);
						onLoad();
					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status on any page hides the whole list and shows the no-data
						// text.
						progressbar.setVisibility(View.GONE);
						xlvIntegralList.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
						System.out.println("周边店铺列表为空");
						onLoad();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CardIntegralActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
					onLoad();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CardIntegralActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "SystemException");
					onLoad();
				}
			} else {
				// A null result, which is how a failed request arrives, is reported as a load
				// failure.
				Toast.makeText(CardIntegralActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
				// Rolls both counters back so the same page can be asked for again on the next
				// pull. For example, begin 3 and totalLinShi 3 both become 2. The first page is
				// never rolled back.
				if (begin > 1) {
					begin--;
					totalLinShi--;
				}
				onLoad();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Only stops the pull-down indicator; no data is loaded again.
		xlvIntegralList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Accepts a pull only while fewer pages have been requested than the server reported.
		if (this.totalLinShi < this.total) {
			Log.i("是否加载更多了", total + "");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadGradeListTask().execute();
				}
			}, 1000);
			totalLinShi++;
		} else {
			xlvIntegralList.setPullLoadEnable(false);
		}
	}

	/**
	 * Stops both the refresh and load-more indicators, passing the current page count to
	 * stopLoadMore.
	 */
	private void onLoad() {
		xlvIntegralList.stopRefresh();
		xlvIntegralList.stopLoadMore(total);
	}

}
