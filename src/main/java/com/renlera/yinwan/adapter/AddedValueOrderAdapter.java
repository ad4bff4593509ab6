/*
 * Lists value-added service orders and turns each order's numeric state into a single action
 * button. getView binds the name, time, price, status and image, then picks both the button label
 * and its click action from the same state cases. The two switches must therefore be kept in step.
 * Cancelling and confirming go through a dialog and then a background task that reports to the
 * handler given to the constructor. Paying and tracking open WebViewActivity with a url carrying
 * the stored access token and the order id.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.OrderValueAssessActivity;
import com.renlera.yinwan.activity.ServeOrderInfoActivity;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.bean.ServeOrderBean;
import com.renlera.yinwan.task.CancelSerceOrderTask;
import com.renlera.yinwan.task.ValueAssessSureTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CommonDialog;

import java.util.List;

/**
 * 物业增值服务订单列表。点击一行看订单详情；每行一个按钮，按订单状态取消、付款、确认完成、评价或跟踪。
 * 取消和确认完成的结果发给列表页的handler（what 2 取消成功，what 1 确认完成，arg1 为行号）。
 */
public class AddedValueOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<ServeOrderBean> orderList;
	/**
	 * Receives the results of the cancel and confirm tasks. The row position is passed along so
	 * the list page can tell which order changed.
	 */
	private Handler mHandler;

	public AddedValueOrderAdapter(Context mContext, List<ServeOrderBean> orderList, Handler handler) {
		this.mContext = mContext;
		this.orderList = orderList;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int i) {
		return orderList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Holder viewHolder;
		// Rows are inflated once and then reused; the Holder kept in the tag avoids repeated
		// findViewById calls.
		if (view == null) {
			viewHolder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_addedvaluelist, null);
			viewHolder.ivServeImg = (ImageView) view.findViewById(R.id.ivServeImg);
			viewHolder.tvServeName = (TextView) view.findViewById(R.id.tvServeName);
			viewHolder.tvServeTime = (TextView) view.findViewById(R.id.tvServeTime);
			viewHolder.tvServePrice = (TextView) view.findViewById(R.id.tvServePrice);
			viewHolder.tvServeState = (TextView) view.findViewById(R.id.tvServeState);
			viewHolder.tvOrderAction = (TextView) view.findViewById(R.id.tvOrderAction);
			view.setTag(viewHolder);
		} else {
			viewHolder = (Holder) view.getTag();
		}
		final ServeOrderBean serveOrderBean = orderList.get(i);
		viewHolder.tvServeName.setText(serveOrderBean.getServe().getName());
		// A null delivery time shows a fixed text instead of an empty field.
		viewHolder.tvServeTime.setText(serveOrderBean.getDeliveryTime() == null ? "尽快"
				: serveOrderBean.getDeliveryTime());
		viewHolder.tvServePrice.setText("总价¥：" + serveOrderBean.getPrice());
		viewHolder.tvServeState.setText(serveOrderBean.getStatements());
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				serveOrderBean.getServe().getImg(), viewHolder.ivServeImg);

		// Integer.parseInt throws NumberFormatException for a null or non-numeric state, so the
		// state has to arrive as a number string.
		final int state = Integer.parseInt(serveOrderBean.getState());
		// True only when a price string is present and parses above 0; for example "0" or "0.00"
		// gives false. Only state 9 looks at it.
		final boolean hasPrice = serveOrderBean.getPrice() != null
				&& Double.parseDouble(serveOrderBean.getPrice()) > 0;
		// States 0 and 3 offer cancelling, 1 rating, 2 paying, and 9 confirming or paying
		// depending on hasPrice. Any other state offers tracking.
		switch (state) {
		case 0:
		case 3:
			viewHolder.tvOrderAction.setText("取消订单");
			break;
		case 1:
			viewHolder.tvOrderAction.setText("评价");
			break;
		case 2:
			viewHolder.tvOrderAction.setText("立即付款");
			break;
		case 9:
			// With a positive price, state 9 asks the user to confirm completion; with no price
			// yet, the button leads to payment.
			viewHolder.tvOrderAction.setText(hasPrice ? "确认完成" : "立即付款");
			break;
		default:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		}
		viewHolder.tvOrderAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every bind installs a new listener that captures this row's state, hasPrice and
				// bean. A reused row therefore never keeps the previous order's action.
				switch (state) {
				case 0:
				case 3:
					cancelOrder(i, serveOrderBean);
					break;
				case 1:
					mContext.startActivity(new Intent(mContext, OrderValueAssessActivity.class)
							.putExtra("info", serveOrderBean));
					break;
				case 2:
					payOrder(serveOrderBean);
					break;
				case 9:
					if (hasPrice) {
						sureOrder(i, serveOrderBean);
					} else {
						payOrder(serveOrderBean);
					}
					break;
				default:
					Intent intentOpen = new Intent(mContext, WebViewActivity.class);
					// The tracking page receives the user through the stored access token and the
					// order through its id.
					intentOpen.putExtra("url", "http://api.example/serveOrder/step?accessToken="
							+ SharedPrefUtil.getToken(mContext) + "&id=" + serveOrderBean.getId());
					intentOpen.putExtra("title", "物业增值服务订单跟踪");
					mContext.startActivity(intentOpen);
					break;
				}
			}
		});
		// A tap anywhere else on the row opens the order details, flagged as not being a home
		// service.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(mContext, ServeOrderInfoActivity.class);
				infoIntent.putExtra("serveOrder", serveOrderBean);
				infoIntent.putExtra("title", "增值服务订单详情");
				infoIntent.putExtra("isHomeService", false);
				mContext.startActivity(infoIntent);
			}
		});
		return view;
	}

	/**
	 * The positive button is labelled 取消 and only dismisses the dialog. The negative button,
	 * labelled 确定, runs CancelSerceOrderTask on the order id with the row position.
	 */
	private void cancelOrder(final int position, final ServeOrderBean serveOrderBean) {
		CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
		builder.setTitle("取消服务");
		builder.setMessage("确认取消该服务的预定？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new CancelSerceOrderTask(mContext, mHandler, position).execute(serveOrderBean
						.getId());
			}
		});
		builder.create().show();
	}

	/**
	 * Built like the cancelOrder dialog, but confirming runs ValueAssessSureTask for the order id
	 * and row position.
	 */
	private void sureOrder(final int position, final ServeOrderBean serveOrderBean) {
		CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
		builder.setTitle("确认服务");
		builder.setMessage("确定已完成？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ValueAssessSureTask(mContext, mHandler, position).execute(serveOrderBean
						.getId());
			}
		});
		builder.create().show();
	}

	/**
	 * Used by state 2 and by state 9 when the order has no price. It opens the payment page for
	 * this order.
	 */
	private void payOrder(ServeOrderBean serveOrderBean) {
		Intent payIntent = new Intent(mContext, WebViewActivity.class);
		payIntent.putExtra("url", "http://api.example/serveOrder/pay?accessToken="
				+ SharedPrefUtil.getToken(mContext) + "&id=" + serveOrderBean.getId());
		payIntent.putExtra("title", "增值服务订单支付");
		mContext.startActivity(payIntent);
	}

	private static class Holder {
		ImageView ivServeImg;
		TextView tvServeName, tvServeTime, tvServePrice, tvServeState, tvOrderAction;
	}
}
