/*
 * Shows the signed-in member's card consumption records in a list. onCreate builds the views
 * through findView and then, if the network check passes, starts LoadOrderListTask. That task
 * fetches records in the background, then on the UI thread appends the parsed OrderBeans to
 * orderList and refreshes MyListAdapter. The adapter binds each row from orderList, using
 * setStateText and setTypeText for the labels, and each row's two buttons open a tracking screen
 * or an order-detail screen for that row's order. orderList is the one data source shared by the
 * task, the adapter and the click handlers.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.OrderListActivity;
import com.renlera.yinwan.activity.WuliuActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRecordActivity extends UIBaseActivity implements
		OnClickListener {

	/**
	 * Fed by mylistAdapter. It is hidden when the server reports FAIL, so that tvNoData takes its
	 * place.
	 */
	private ListView xlvIntegralList;

	private MyListAdapter mylistAdapter;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvNoData;
	
	/**
	 * Only LoadOrderListTask adds to this list, and it only appends: each successful load adds its
	 * orders after any that are already present.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	
	
	private int begin = 1;
	private int total = 1;

	private int totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_record_layout);
		// findView must run before the task starts, because onPostExecute uses the adapter, the
		// list and tvNoData that findView assigns.
		findView();

		// Without a connection no task runs, so the list stays empty and only a long toast
		// appears.
		if (NetUtil.checkNet(this)) {
			new LoadOrderListTask(SharedPrefUtil.getToken(this), "1").execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	
	
	}


	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("消费记录");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		
		// The right-hand header button is hidden, which leaves llmoreback as the only header
		// control wired to this activity.
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		xlvIntegralList = (ListView) findViewById(R.id.xlvIntegralList);
		mylistAdapter = new MyListAdapter(this);
		xlvIntegralList.setAdapter(mylistAdapter);
		tvNoData=(TextView)findViewById(R.id.tvNoData);
		
	}



	
	@Override
	public void onClick(View v) {
		// Only the back bar is registered with this listener, so any other id falls through with
		// no action.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		}
	}
	
	/**
	 * Maps an order state code to its label. Codes without a case, such as 4, clear the view's
	 * text, so a recycled row view does not keep the previous row's label.
	 */
	private void setStateText(int states,TextView textView) {
		switch (states) {
		case -1:
			textView.setText("已取消");
			
			break;
		case 0:
			textView.setText("待配送");

			break;
		case 1:
			textView.setText("已完成");

			break;
		case 2:
			textView.setText("配送中");

			break;
		case 3:
			textView.setText("待付款");

			break;

		case 5:
			textView.setText("已付款");
			break;
		case 6:
			textView.setText("退款中");

			break;
		case 7:
			textView.setText("已退款");

			break;

		default:
			textView.setText("");
			break;
		}
	}
	
	/**
	 * payment must be a numeric string, because Integer.parseInt throws NumberFormatException for
	 * null or for text such as "abc", and that exception would escape getView. Codes 1 to 4 map to
	 * payment-method labels; any other number leaves the view's current text unchanged.
	 */
	private void setTypeText(String buytype,TextView texttype) {
		switch (Integer.parseInt(buytype)) {
		case 1:
			texttype.setText("现金付款");
			
			break;
		case 2:
			texttype.setText("会员卡余额");

			break;
		case 3:
			texttype.setText("在线支付");

			break;
		case 4:
			texttype.setText("POS机刷卡");

			break;

	
		default:
			break;
		}
	}

	// Loads the member card consumption records
	class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * The onCreate call site reads this token from shared preferences.
		 */
		private String accessToken;
		private String states;

		protected LoadOrderListTask(String accessToken, String states) {

			this.accessToken = accessToken;
			this.states = states;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the helper throws SystemException. onPostExecute hides the spinner and
			// shows an error for a null result.
			JSONObject object = null;
			try {

				OrderHelper helper = new OrderHelper();
				// Runs on the background thread. Every argument after the token is a fixed string
				// here.
				object = helper.cardRecord(accessToken, "1", "2", "100",
						"addTime", "true");
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On SUCCESS the "orders" array is parsed and appended, and the adapter is
					// notified so the new rows appear. On FAIL the list is swapped for the no-data
					// text. Any other status changes nothing, and the loading indicator stays
					// visible.
					if (result.getInt("status") == Constants.SUCCESS) {

							orderList.addAll(OrderBean.constractList(result
									.getJSONArray("orders")));
							mylistAdapter.notifyDataSetChanged();
							progressbar.setVisibility(View.GONE);
							tvNoData.setVisibility(View.GONE);
							
					}else if(result.getInt("status") == Constants.FAIL){
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
						xlvIntegralList.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A JSONException means the "status" or "orders" key is missing, and the
					// SystemException comes from OrderBean.constractList. In both cases only a
					// toast appears and the loading indicator is not hidden.
					e.printStackTrace();
					Toast.makeText(CardRecordActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CardRecordActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CardRecordActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Holds a row's child views, so getView looks them up once per inflated row and reuses them
	 * when ListView recycles that row.
	 */
	static class ViewHolder {
		ImageView ivImg;
		TextView tvShopName, tvTime, tvQuantity, tvPrice,tvState,tvBuyType;
		Button btnSendDetail,btnStateDetail;

	}

	/**
	 * Reads orderList directly, so notifyDataSetChanged must follow every change to that list.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * getView overwrites this on every call, so it only holds the row currently being bound.
		 * For that reason the click handlers look up orderList by tag instead of reading this
		 * field.
		 */
		OrderBean orderBean;

		public MyListAdapter(Context context) {

			mContext = context;

		}

		@Override
		public int getCount() {

			return orderList.size();
		}

		@Override
		public Object getItem(int arg0) {

			// Returns the position itself, not the OrderBean. Callers must index orderList
			// themselves.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				// Because the parent is null, the root layout parameters in card_record_item are
				// not resolved against the ListView.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.card_record_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.ivImg);
				viewHolder.tvShopName = (TextView) convertView
						.findViewById(R.id.tvShopName);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tvQuantity);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tvState);
			
				viewHolder.tvBuyType = (TextView) convertView
						.findViewById(R.id.tvBuyType);
				viewHolder.btnSendDetail = (Button) convertView.findViewById(R.id.btnSendDetail);
				viewHolder.btnStateDetail = (Button) convertView.findViewById(R.id.btnStateDetail);
				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();

			}
			// The shop name falls back to the company name, and then to a placeholder when neither
			// is available.
			orderBean = orderList.get(position);
			if (!StringUtil.isBlank(orderBean.getShop()+"")) {
				viewHolder.tvShopName.setText(orderBean.getShop().getName());
			} else if(!StringUtil.isBlank(orderBean.getCompany()+"")){
				viewHolder.tvShopName.setText(orderBean.getCompany().getName());
			}else{
				viewHolder.tvShopName.setText("暂无");
			}
			if (!StringUtil.isBlank(orderBean.getAddTime() + "")) {
				viewHolder.tvTime.setText(orderBean.getAddTime());
			}
			if (!StringUtil.isBlank(orderBean.getQuantity() + "")) {
				viewHolder.tvQuantity.setText("数量：x" + orderBean.getQuantity());
			}
			if (!StringUtil.isBlank(orderBean.getPrice() + "")) {
				// The price is formatted through StringUtil.getDoubleTwo and prefixed with the
				// yuan sign.
				viewHolder.tvPrice.setText("￥"+StringUtil.getDoubleTwo(orderBean.getPrice()));
			}
			if (!StringUtil.isBlank(orderBean.getState()+"")) {
				setStateText(orderBean.getState(),viewHolder.tvState);
			}
			setTypeText(orderBean.getPayment(),viewHolder.tvBuyType);
			
			
			
			// Only the first product's image is requested, with "!small.jpg" appended to its path.
			// Orders with no products skip the image load.
			if (!orderBean.getProducts().isEmpty()) {
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(
								orderBean.getProducts().get(0).getImg()
										+ "!small.jpg", viewHolder.ivImg);
			}
			// The row index is stored in the button's tag. The click handler reads it back to find
			// the order in orderList.
			viewHolder.btnSendDetail.setTag(position);
			
			// A new listener is attached on every bind, replacing the one left from the row's
			// previous position.
			viewHolder.btnSendDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Integer index = (Integer)arg0.getTag();
					Intent btnSendDetailintent = new Intent(CardRecordActivity.this,WuliuActivity.class);
					// WuliuActivity shows the page its "url" extra names.
					btnSendDetailintent.putExtra("url", "https://api.shop.example/shopOrder/step?accessToken="
							+ SharedPrefUtil.getToken(CardRecordActivity.this) + "&id=" + orderList.get(index).getId());
					// The order id and state are also sent as separate extras, next to the URL.
					btnSendDetailintent.putExtra("orderId", orderList.get(index).getId());
					btnSendDetailintent.putExtra("state", orderList.get(index).getState());
					startActivity(btnSendDetailintent);
				}
			});
			viewHolder.btnStateDetail.setTag(position);
			viewHolder.btnStateDetail.setText("订单详情");
			viewHolder.btnStateDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Integer index = (Integer)arg0.getTag();
					
					Intent itemintent = new Intent(CardRecordActivity.this,OrderListActivity.class);
					// This putExtra call only compiles if OrderBean is Serializable or Parcelable.
					// OrderListActivity receives the whole order along with its id and state.
					itemintent.putExtra("order", orderList.get(index));
					itemintent.putExtra("orderId", orderList.get(index).getId());
					itemintent.putExtra("state", orderList.get(index).getState());
					startActivity(itemintent);
				}
			});
			return convertView;
		}
	}
	



	
	
}
