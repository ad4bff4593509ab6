/*
 * Lists home-service orders page by page. The first page is requested in onCreate. Later pages are
 * requested by the list's load-more callback. LoadHomeServiceTask reports back through MyHandler,
 * which appends each page and records the total page count. Tapping a row opens
 * ServeOrderInfoActivity with that order.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.HomeServiceAdapter;
import com.renlera.yinwan.bean.HomeServiceBean;
import com.renlera.yinwan.task.LoadHomeServiceTask;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class HomeServiceActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;
	private CustomListView cvServiceOrder;

	private HomeServiceAdapter adapter;
	private List<HomeServiceBean> serviceList = new ArrayList<HomeServiceBean>();
	/**
	 * begin is the page number last requested, total is the page count from the server, and
	 * totalLinShi counts pages already scheduled.
	 */
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;
	private MyHandler myHandler;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_service_layout);

		myHandler = new MyHandler();
		mContext = this;
		this.findView();
		new LoadHomeServiceTask(this, myHandler).execute("" + begin);
	}

	@Override
	public void findView() {
		super.findView();

		adapter = new HomeServiceAdapter(this, serviceList);
		this.cvServiceOrder = (CustomListView) this
				.findViewById(R.id.cvServiceOrder);
		this.cvServiceOrder.setOnItemClickListener(this);
		this.cvServiceOrder.setAdapter(adapter);
		this.cvServiceOrder.setAutoLoadMore(true);
		this.cvServiceOrder.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});

		this.llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		this.llmoreback.setOnClickListener(this);
		this.btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
		this.btnmoreright.setVisibility(View.GONE);
		this.tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		this.tvmoreleft.setText("到家服务订单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {

		// Positions in this list are one ahead of serviceList, so position 1 opens serviceList
		// index 0.
		Intent infoIntent = new Intent(context, ServeOrderInfoActivity.class);
		infoIntent.putExtra("serveOrder", serviceList.get(position - 1));
		infoIntent.putExtra("title", "到家服务订单详情");
		infoIntent.putExtra("isHomeService", true);
		context.startActivity(infoIntent);
	}

	/** 没有更多数据 */
	public void NoloadMore() {
		cvServiceOrder.onNoLoadMore();
	}

	/** 延时加载下一页，没有更多页时结束加载 */
	protected void loadMoreData() {
		// Example with total 3: the first two calls schedule pages 2 and 3, and the third call
		// finds 3 < 3 false and ends loading.
		if (totalLinShi < total) {

			// begin is advanced only when the delayed request runs, 500 ms later, while
			// totalLinShi is advanced at once, so a quick second call already sees the new count.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					new LoadHomeServiceTask(mContext, myHandler)
							.execute("" + begin);
				}
			}, 500);
			
			totalLinShi = totalLinShi + 1;
		} else {
			cvServiceOrder.onNoLoadMore();
		}
	}

	/** 本次加载完毕 */
	public void loadComplete() {
		cvServiceOrder.onLoadMoreComplete();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 加载信息成功
				Bundle bundle = msg.getData();

				// total is updated on every page; a single-page result turns off further loading
				// right away.
				total = bundle.getInt("totalPage");

				if (total == 1) {
					NoloadMore();
				}
				// Each page is appended, so the list grows in page order.
				serviceList.addAll((List<HomeServiceBean>) bundle
						.getSerializable("serviceData"));
				adapter.notifyDataSetChanged();
				
				progressbar.setVisibility(View.GONE);
				break;
			case 2:
				// 加载失败
				progressbar.setVisibility(View.GONE);
				break;
			}
		}
	}

}
