/*
 * Lists home-service orders, showing name, delivery time, total price, status text and image for
 * each, plus an action label chosen from the order's numeric state string. A tap on that label
 * switches on the same state. States 0 and 2 ask for confirmation and then run the cancel task.
 * State 9 with a non-zero price asks for confirmation and then runs the completion task; with a
 * null or zero price it opens the payment page. States 1, 3, 4, -1, -9 and -10 open a tracking
 * page in WebViewActivity. Both tasks get a Handler from createHandler that is bound to the row's
 * position; it rewrites that row's state and refreshes the list, so the label and the tap
 * behaviour follow the new state.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.bean.HomeServiceBean;
import com.renlera.yinwan.task.LoadCancleServerOrderTask;
import com.renlera.yinwan.task.LoadHomeServiceSureTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CommonDialog;

import java.util.List;

public class HomeServiceAdapter extends BaseAdapter {

	private Context mContext;

	private List<HomeServiceBean> serviceList;

	public HomeServiceAdapter(Context mContext, List<HomeServiceBean> serviceList) {
		this.mContext = mContext;
		this.serviceList = serviceList;
	}

	@Override
	public int getCount() {
		return serviceList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Holder viewHolder = null;
		if (view == null) {
			viewHolder = new Holder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.home_service_item_layout, null);
			viewHolder.tvHomeServiceName = (TextView) view
					.findViewById(R.id.tvHomeServiceName);
			viewHolder.tvServiceTime = (TextView) view
					.findViewById(R.id.tvServiceTime);
			viewHolder.tvServicePrice = (TextView) view
					.findViewById(R.id.tvServicePrice);
			viewHolder.tvServiceState = (TextView) view
					.findViewById(R.id.tvServiceState);
			viewHolder.tvOrderAction = (TextView) view
					.findViewById(R.id.tvOrderAction);
			viewHolder.ivHomeServiceHead = (ImageView) view
					.findViewById(R.id.ivHomeServiceHead);
			view.setTag(viewHolder);
		} else {
			viewHolder = (Holder) view.getTag();
		}
		viewHolder.tvHomeServiceName.setText(serviceList.get(i).getServe()
				.getName());
		// A null delivery time is shown as "as soon as possible" text instead of an empty field.
		viewHolder.tvServiceTime.setText(
				serviceList.get(i).getDeliveryTime() == null ? "尽快" : serviceList.get(i).getDeliveryTime());
		viewHolder.tvServicePrice.setText("总价¥："
				+ serviceList.get(i).getPrice());
		viewHolder.tvServiceState.setText(serviceList.get(i).getStatements());
		((CommonApplication) mContext.getApplicationContext()).getImgLoader()
				.DisplayImage(serviceList.get(i).getServe().getImg(),
						viewHolder.ivHomeServiceHead);
		// The state is parsed as an integer, so a null or non-numeric state throws here. A value
		// with no case, such as 5, leaves the label with whatever text the recycled view last had.
		switch (Integer.parseInt(serviceList.get(i).getState())) {
		case 0:
			viewHolder.tvOrderAction.setText("取消订单");
			break;
		case 1:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		case 2:
			viewHolder.tvOrderAction.setText("取消订单");
			break;
		case 3:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		case 4:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		case 9:
			// A null or zero price gives the pay label; any other price gives the confirm-complete
			// label. For example "0" gives pay and "120" gives confirm. The click handler tests
			// the exact complement, so the label and the action stay in step.
			if (serviceList.get(i).getPrice()==null||Integer.parseInt(serviceList.get(i).getPrice())==0) {
				viewHolder.tvOrderAction.setText("支付订单");
			}else {
				viewHolder.tvOrderAction.setText("确认完成");
			}
			
			break;
		case -1:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		case -9:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		case -10:
			viewHolder.tvOrderAction.setText("订单跟踪");
			break;
		}
		viewHolder.tvOrderAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The state is read again when the label is tapped, so a change written by the
				// handler after binding is already in effect.
				switch (Integer.parseInt(serviceList.get(i).getState())) {
				case 0:
					CommonDialog.Builder builder = new CommonDialog.Builder(
							mContext);
					builder.setTitle("取消服务");
					builder.setMessage("确认取消订单哪吗？");
					// The positive button, labelled cancel, only dismisses the dialog. The
					// negative button, labelled confirm, is the one that runs the cancellation.
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Each confirmation builds a new Handler for this position and
									// passes the order id to execute. The notifyDataSetChanged
									// right after it redraws rows that have not changed yet; the
									// state change only arrives later through the handler.
									new LoadCancleServerOrderTask(mContext,
											createHandler(i)).execute(serviceList
											.get(i).getId());
									notifyDataSetChanged();
									dialog.dismiss();
								}
							});
					builder.create().show();
					break;
				case 1:
					Intent intentstateone = new Intent(mContext,
							WebViewActivity.class);
					// The tracking page address is built by concatenating the stored access token
					// and the order id as query parameters, with no encoding.
					intentstateone
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstateone.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstateone);
					break;
				case 2:
					CommonDialog.Builder builder1 = new CommonDialog.Builder(
							mContext);
					builder1.setTitle("取消服务");
					builder1.setMessage("确认取消订单哪吗？");
					builder1.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder1.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new LoadCancleServerOrderTask(mContext,
											createHandler(i)).execute(serviceList
											.get(i).getId());
									notifyDataSetChanged();
									dialog.dismiss();
								}
							});
					builder1.create().show();
					break;
				case 3:
					Intent intentstatethree = new Intent(mContext,
							WebViewActivity.class);
					intentstatethree
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstatethree.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstatethree);
					break;
				case 4:
					Intent intentstatefour = new Intent(mContext,
							WebViewActivity.class);
					intentstatefour
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstatefour.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstatefour);
					break;
				case 9:
					// This is the negation of the label test above: a non-null, non-zero price
					// means the order is confirmed as done, and anything else means it is paid.
					if (serviceList.get(i).getPrice()!=null&&Integer.parseInt(serviceList.get(i).getPrice())!=0) {
						CommonDialog.Builder builder9 = new CommonDialog.Builder(
								mContext);
						builder9.setTitle("确认服务");
						builder9.setMessage("确定已完成？");
						builder9.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder9.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Unlike the cancel task, this task takes the order id and
										// the handler in its constructor and calls execute with no
										// arguments.
										new LoadHomeServiceSureTask(
												mContext,
												serviceList.get(i).getId(),createHandler(i))
												.execute();
										dialog.dismiss();
									}
								});
						builder9.create().show();
					}else {
						// This is the payment page for the null or zero price case; it passes the
						// same token and id parameters as tracking but uses the pay path.
						Intent intentservice = new Intent(mContext,
								WebViewActivity.class);
						intentservice
								.putExtra("url",
										"http://api.app.example"
												+ "/serviceOrder/pay?accessToken="
												+ SharedPrefUtil
														.getToken(mContext) + "&id="
												+ serviceList.get(i).getId());
						intentservice.putExtra("title", "到家服务订单支付");
						mContext.startActivity(intentservice);
					}
					break;
				case -1:
					Intent intentstatenegone = new Intent(mContext,
							WebViewActivity.class);
					intentstatenegone
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstatenegone.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstatenegone);
					break;
				case -9:
					Intent intentstatenegnine = new Intent(mContext,
							WebViewActivity.class);
					intentstatenegnine
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstatenegnine.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstatenegnine);
					break;
				case -10:
					Intent intentstatenegten = new Intent(mContext,
							WebViewActivity.class);
					intentstatenegten
							.putExtra("url",
									"http://api.app.example"
											+ "/serviceOrder/step?accessToken="
											+ SharedPrefUtil
													.getToken(mContext) + "&id="
											+ serviceList.get(i).getId());
					intentstatenegten.putExtra("title", "到家服务订单跟踪");
					mContext.startActivity(intentstatenegten);
					break;

				// Any state not listed above does nothing when tapped.
				default:
					break;
				}

			}
		});
		return view;
	}

	private static class Holder {
		TextView tvHomeServiceName, tvServiceTime, tvServicePrice,
				tvServiceState, tvOrderAction;
		ImageView ivHomeServiceHead;
	}

	/**
	 * Creates a Handler with the no-argument constructor, which binds it to the Looper of the
	 * calling thread; here that is the UI thread from the dialog click. It captures the row
	 * position, not the bean, so it updates whatever item sits at that index when the message
	 * arrives.
	 */
	private Handler createHandler(final int position) {
		return new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message code 1 sets the row to state "1", whose label and tap both lead to tracking.
			case 1:
				serviceList.get(position).setState("1");
				notifyDataSetChanged();
				break;
			// Message code 2 sets the row to state "-1", which also leads to tracking.
			case 2:
				serviceList.get(position).setState("-1");
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	}
}
