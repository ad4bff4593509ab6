/*
 * Shows the signed-in user's property-service orders in a paged list and lets them act on each
 * order. LoadCompanyTask posts the saved access token and a page number to "company-order/mine",
 * appends the returned orders to companylist, and records the server's page count. loadMoreData
 * uses that count to decide whether the list widget's load-more request fetches another page.
 * MyListAdapter renders companylist, and its row buttons open the tracking, payment or detail
 * screens, or run LoadcompleteTask. A successful completion reloads everything from page one
 * through getNewestInfo.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.CompanyHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.CustomListView.OnLoadMoreListener;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOrderActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener, OnLoadMoreListener {
	private TextView tvnocompanyorder;
	/**
	 * Single backing list shared by the adapter, both tasks and the click handlers; pages are
	 * appended in arrival order and only cleared on a full reload.
	 */
	private List<CompanyOrderBean> companylist = new ArrayList<CompanyOrderBean>();
	private CustomListView cmlvCompanylist;
	private MyListAdapter mylistAdapter;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	/**
	 * Starts at 1 and only grows, inside the delayed runnable in loadMoreData; getNewestInfo
	 * resets it.
	 */
	private int begin = 1;// 加载的页数
	/**
	 * Holds "totalPage" from the most recent successful response and is the upper bound for
	 * loadMoreData.
	 */
	private int total = 1;
	/**
	 * Counts pages already requested, including the first; it is compared with total to stop
	 * paging.
	 */
	private int totalLinShi = 1;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyeorder_list_layout);
		findView();

		// Emptied before the first request so that the page-1 results are the only entries.
		companylist.clear();
		LoadCompanyTask loadCompanyTask = new LoadCompanyTask(begin);
		loadCompanyTask.execute();

	}

	/**
	 * 
	 * findView(初始化)
	 * 
	 * @see com.renlera.yinwan.base.UIBaseActivity#findView()
	 * 
	 */
	@Override
	public void findView() {
		super.findView();
		tvnocompanyorder = (TextView) findViewById(R.id.tvnocompanyorder);
		cmlvCompanylist = (CustomListView) findViewById(R.id.cmlvCompanylist);
		cmlvCompanylist.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(CompanyOrderActivity.this);
		cmlvCompanylist.setAdapter(mylistAdapter);
		cmlvCompanylist.setOnItemClickListener(this);
		cmlvCompanylist.setOnLoadListener(this);
		mHandler = new Handler();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业服务订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
	}

	/**
	 * 
	 * onClick(点击事件)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * 
	 */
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

	/**
	 * 刷新数据
	 */
	public void getNewestInfo() {
		// Resets all paging counters together; otherwise loadMoreData would compare a stale
		// totalLinShi with the new total and could stop paging early.
		begin = 1;
		total = 1;
		totalLinShi = 1;
		companylist.clear();
		// Notifies the adapter right after clearing so the list never shows rows that point past
		// the end of companylist while the new request is running.
		mylistAdapter.notifyDataSetChanged();
		LoadCompanyTask loadCompanyTask = new LoadCompanyTask(begin);
		loadCompanyTask.execute();
	}

	public void NoloadMore() {
		cmlvCompanylist.onNoLoadMore();
	}

	protected void loadMoreData() {

		// Worked example with total = 3: the first load leaves totalLinShi = 1, the next call
		// requests page 2 and sets totalLinShi = 2, the next requests page 3 and sets 3, and the
		// following call falls to onNoLoadMore.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// begin is incremented only when the runnable fires 500 ms later, while
					// totalLinShi is incremented at once, so the limit check is already up to date
					// if onLoadMore is called again inside that delay.
					begin += 1;
					new LoadCompanyTask(begin).execute();
					// The footer is released as soon as the task starts, not when its results
					// arrive.
					cmlvCompanylist.onLoadMoreComplete();
				}
			}, 500);

			totalLinShi++;
		} else {
			cmlvCompanylist.onNoLoadMore();
		}

	}

	/**
	 * 继续加载
	 * 
	 * @see com.renlera.yinwan.widget.CustomListView.OnLoadMoreListener#onLoadMore()
	 * 
	 */
	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	public void loadComplete() {

		cmlvCompanylist.onLoadMoreComplete();
	}

	/**
	 * Fetches one page of orders on a background thread and merges it into the list on the UI
	 * thread.
	 */
	class LoadCompanyTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Takes a copy of the activity's page number at construction, so later changes to begin do
		 * not change the page this task requests.
		 */
		int begin;

		protected LoadCompanyTask(int begin) {

			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject res = null;

			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();

				postParams.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CompanyOrderActivity.this)));
				// Asks the server for newest orders first, then the 1-based page number.
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				postParams.add(new PostParameter("query.begin", begin));
				res = new BusinessHelper().call("company-order/mine",
						postParams);

			} catch (SystemException e) {
				e.printStackTrace();

			}
			// This is null when the call throws SystemException, and onPostExecute then hides the
			// progress bar and shows an error message.
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					// Reads "status" once for each branch; a missing key throws JSONException,
					// which is caught below and shown as a load failure.
					if (result.getInt("status") == Constants.SUCCESS) {

						companylist.addAll(CompanyOrderBean
								.constractList(result.getJSONArray("companyOrders")));
						mylistAdapter.notifyDataSetChanged();
						// total is updated after the rows are added, so the first loadMoreData
						// sees the real page count only once page 1 has arrived.
						total = result.getInt("totalPage");

						// With a single page, load-more is disabled immediately instead of waiting
						// for the next scroll.
						if (total == 1) {
							NoloadMore();
						}

						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						// A FAIL status shows the empty-list message and adds no rows.
						tvnocompanyorder.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.RELOGIN) {

						startActivity(new Intent(CompanyOrderActivity.this,
								LoginActivity.class));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();

				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyOrderActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CompanyOrderActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads companylist directly from the enclosing activity, so getCount follows appends and
	 * clears once notifyDataSetChanged runs.
	 */
	private class MyListAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call; the click listeners below read companylist by position
		 * instead, because this field holds whichever row was bound last.
		 */
		CompanyOrderBean companyOrderBean;

		private Context mContext;

		public MyListAdapter(Context context) {
			// 初始化数据
			mContext = context;
		}

		@Override
		public int getCount() {
			return companylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; callers look up companylist.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.companyorder_item, null);
				viewHolder = new ViewHolder();

				viewHolder.ivimage = (ImageView) convertView
						.findViewById(R.id.ivimage);
				viewHolder.tvordernum = (TextView) convertView
						.findViewById(R.id.tvordernum);
				viewHolder.tvstate = (TextView) convertView
						.findViewById(R.id.tvstate);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvTimetwo = (TextView) convertView
						.findViewById(R.id.tvTimetwo);

				viewHolder.tvcompanyname = (TextView) convertView
						.findViewById(R.id.tvcompanyname);
				viewHolder.tvprice = (TextView) convertView
						.findViewById(R.id.tvprice);
				viewHolder.tvPayment = (TextView) convertView
						.findViewById(R.id.tvPayment);
				viewHolder.tvServiceType = (TextView) convertView
						.findViewById(R.id.tvServiceType);
				viewHolder.tvtype = (TextView) convertView
						.findViewById(R.id.tvtype);
				viewHolder.btnSubmit = (Button) convertView
						.findViewById(R.id.btnSubmit);
				viewHolder.btnApply = (Button) convertView
						.findViewById(R.id.btnApply);
				viewHolder.btnordersearch = (Button) convertView
						.findViewById(R.id.btnordersearch);
				
				viewHolder.llcompanyitem = (LinearLayout) convertView
						.findViewById(R.id.llcompanyitem);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			companyOrderBean = companylist.get(position);
			// Button visibility is reset for each bind because a recycled row may still carry the
			// settings of a previous order; the switch then hides or shows buttons by state.
			viewHolder.btnSubmit.setVisibility(View.VISIBLE);
			viewHolder.btnApply.setVisibility(View.GONE);

			viewHolder.tvordernum.setText(companyOrderBean.getNo());
			// The state string must be numeric or parseInt throws. Only state 2 ("服务中") and state
			// 5 keep the submit button, and only state 3 shows the pay button.
			int State = Integer.parseInt(companyOrderBean.getState());
			switch (State) {
			case -1:
				// 关闭
				viewHolder.tvstate.setText("已取消");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 0:
				viewHolder.tvstate.setText("待服务");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 1:
				viewHolder.tvstate.setText("已完成");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;

			case 2:
				viewHolder.tvstate.setText("服务中");
				break;

			case 3:
				viewHolder.tvstate.setText("待付款");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				viewHolder.btnApply.setVisibility(View.VISIBLE);
				break;
			case 5:
				viewHolder.tvstate.setText("已付款");
				break;
			case 6:
				viewHolder.tvstate.setText("退款中");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			case 7:
				viewHolder.tvstate.setText("已退款");
				viewHolder.btnSubmit.setVisibility(View.GONE);
				break;
			}

			viewHolder.tvtype.setText(companyOrderBean.getCompanyService()
					.getName());
			// Splits addTime into its first 10 characters (date) and characters 11 to 18 (time).
			// The string needs at least 19 characters, or substring throws
			// StringIndexOutOfBoundsException.
			viewHolder.tvTime.setText(companyOrderBean.getAddTime().substring(
					0, 10));
			viewHolder.tvTimetwo.setText(companyOrderBean.getAddTime()
					.substring(11, 19));
			viewHolder.tvcompanyname.setText("服务商："
					+ companyOrderBean.getCompany().getName());
			viewHolder.tvprice.setText("￥" + companyOrderBean.getPrice());

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(companyOrderBean.getCompanyService().getImg(),
							viewHolder.ivimage);

			// Payment "0" means pay on site; any other value is shown as online payment. A null
			// payment or delivery value throws here.
			if (companyOrderBean.getPayment().equals("0")) {
				viewHolder.tvPayment.setText("上门收费");
			} else {
				viewHolder.tvPayment.setText("在线支付");
			}

			if (companyOrderBean.getDelivery().equals("0")) {
				viewHolder.tvServiceType.setText("物业上门");
			} else {
				// Cleared explicitly so that a recycled row does not keep the text of a previous
				// order.
				viewHolder.tvServiceType.setText("");
			}

			// Listeners are set again on every bind so each one captures the current position
			// rather than the row that the view was first created for.
			viewHolder.btnordersearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent step = new Intent(CompanyOrderActivity.this,
							CompanyOrderPursueActivity.class);
					step.putExtra("serviceid", companylist.get(position)
							.getId());
					step.putExtra("companyname", companylist.get(position)
							.getCompanyService().getName());
					startActivity(step);
				}
			});

			viewHolder.btnSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoadcompleteTask loadcompleteTask = new LoadcompleteTask(
							companylist.get(position).getId());
					loadcompleteTask.execute();

				}
			});

			// The pay button carries its position in the tag, and its listener reads the index
			// back from the clicked view.
			viewHolder.btnApply.setTag(position);
			viewHolder.btnApply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					Intent btnSendDetailintent = new Intent(
							CompanyOrderActivity.this, ReadyPayActivity.class);
					btnSendDetailintent.putExtra("orderNo",
							companylist.get(index).getNo());
					btnSendDetailintent.putExtra("orderPrice",
							companylist.get(index).getPrice());
					startActivity(btnSendDetailintent);

				}
			});

			viewHolder.llcompanyitem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent companydetail = new Intent(
							CompanyOrderActivity.this,
							CompanyOrderDetailActivity.class);
					companydetail.putExtra("itemId",
							companylist.get(position).getId());
					startActivity(companydetail);

				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView ivimage;
		TextView tvstate;
		TextView tvordernum;
		TextView tvTime;
		TextView tvTimetwo;
		TextView tvcompanyname;
		TextView tvprice;
		TextView tvPayment;
		TextView tvServiceType;
		TextView tvtype;
		Button btnSubmit;
		Button btnApply;
		Button btnordersearch;
		LinearLayout llcompanyitem;
	}

	/**
	 * 
	 * onItemClick(点击订单详情)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent companydetail = new Intent(CompanyOrderActivity.this,
				CompanyOrderDetailActivity.class);
		// The adapter position is shifted down by one before indexing companylist, so list
		// position 1 opens the first order.
		companydetail.putExtra("itemId", companylist.get(position - 1).getId());
		startActivity(companydetail);

	}

	/**
	 * Marks one order, identified by its id, as complete, and then reloads the list.
	 */
	class LoadcompleteTask extends AsyncTask<String, Void, JSONObject> {

		private String id;

		protected LoadcompleteTask(String id) {

			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject res = null;

			try {

				// Uses CompanyHelper instead of BusinessHelper; a SystemException leaves res null,
				// and onPostExecute then does nothing.
				res = new CompanyHelper().complete(
						SharedPrefUtil.getToken(CompanyOrderActivity.this), id);

			} catch (SystemException e) {
				e.printStackTrace();

			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {

				try {
					if (result.getInt("status") == Constants.SUCCESS) {

						Toast.makeText(CompanyOrderActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

						// Shows the progress bar before the reload; LoadCompanyTask hides it again
						// when the data arrives.
						progressbar.setVisibility(View.VISIBLE);
						// Reloads from page one so the order's new state and button visibility are
						// fetched from the server.
						getNewestInfo();

					} else if (result.getInt("status") == Constants.FAIL) {

						Toast.makeText(CompanyOrderActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					} else if (result.getInt("status") == Constants.RELOGIN) {

						startActivity(new Intent(CompanyOrderActivity.this,
								LoginActivity.class));

					}
				} catch (JSONException e) {
					e.printStackTrace();

					Toast.makeText(CompanyOrderActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();

				}
			}

		}

	}

}
