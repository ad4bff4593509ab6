/*
 * Shows the user's notifications in a paged list, fetching page 1 on creation and later pages
 * whenever the list view asks for more. Each network call runs in its own AsyncTask. The list task
 * posts query fields to notification/mine and appends the returned beans to notificationList,
 * which the adapter displays directly. Paging state lives in the activity fields begin, total and
 * totalLinShi: loadMoreData advances them and the list task's failure path rolls them back. The
 * clear button opens a confirmation dialog whose confirm action posts to notification/clear, then
 * empties the list and shows the no-data view.
 */
package com.renlera.yinwan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.NotificationAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.NotificationBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.NotificationHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends UIBaseActivity implements
		View.OnClickListener, CustomListView.OnLoadMoreListener {

	private TextView tvmoreleft, tvNoData;
	private LinearLayout llmoreback;
	private Button btnmoreright;

	private CustomListView cmlvMessageList;

	/**
	 * The adapter holds this same instance, so it must be changed in place (addAll, clear) and
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	private List<NotificationBean> notificationList = new ArrayList<NotificationBean>();
	private NotificationAdapter notificationAdapter;

	/**
	 * Created in findview on the UI thread, so the delayed runnables posted to it run on that
	 * thread.
	 */
	private Handler mHandler;

	/**
	 * Page number of the most recent list request; starts at 1 and is sent as query.begin.
	 */
	private int begin = 1;
	/**
	 * total is the server's totalPage from the latest successful page; totalLinShi counts pages
	 * already requested and is compared with total to decide whether more remain.
	 */
	private int total = 1, totalLinShi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter_list_layout);

		// Views and the adapter must be bound before any task can deliver results into them.
		findview();
		// Without a network no request is made; the progress bar is hidden and a long toast shown,
		// leaving the list empty.
		if (NetUtil.checkNet(this)) {
			notificationList.clear();
			new LoadMessageListTask(begin).execute();
		} else {
			progressbar.setVisibility(View.GONE);
			Toast.makeText(NotificationListActivity.this,
					R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	private void findview() {

		// Runs the base class view setup before the views of this screen are looked up.
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("消息中心");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("清空");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvNoData = (TextView) findViewById(R.id.tvNoData);

		cmlvMessageList = (CustomListView) findViewById(R.id.cmlvMessageList);
		notificationAdapter = new NotificationAdapter(
				NotificationListActivity.this, notificationList);
		cmlvMessageList.setAdapter(notificationAdapter);
		// With auto load-more the list calls onLoadMore itself, which leads to loadMoreData.
		cmlvMessageList.setAutoLoadMore(true);
		cmlvMessageList.setOnLoadListener(this);
		mHandler = new Handler();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			showDeletDialog();
			break;
		default:
			break;
		}

	}

	// 更多没有了
	public void NoloadMore() {
		cmlvMessageList.onNoLoadMore();
	}

	// 加载更多
	protected void loadMoreData() {

		// With total 3 and totalLinShi 1, the first call raises totalLinShi to 2 and fetches page
		// 2. The second raises it to 3 and fetches page 3. The third finds 3 < 3 false and reports
		// no more data.
		if (totalLinShi < total) {

			mHandler.postDelayed(new Runnable() {
				public void run() {
					// begin is advanced inside the delayed runnable, while totalLinShi is advanced
					// at once, so a second call within the 500 ms already sees the new count.
					begin++;
					int page = begin;
					new LoadMessageListTask(page).execute();
					// The footer is released right after the task starts, not when its result
					// arrives.
					cmlvMessageList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvMessageList.onNoLoadMore();
		}

	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	public void loadComplete() {
		cmlvMessageList.onLoadMoreComplete();
	}
	public void showDeletDialog() {

		CommonDialog.Builder builder = new CommonDialog.Builder(
				NotificationListActivity.this);
		builder.setTitle("注意");
		builder.setMessage("是否清空所有消息?");
		// The positive button, labelled cancel, only dismisses; the negative button, labelled
		// confirm, starts the clear request.
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						new LoadMessageClearTask().execute();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Deletes one notification by id through NotificationHelper and, on success, reloads from page
	 * 1; it shares the pd loading dialog with the clear task.
	 */
	class LoadDeletNotificationTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken, id;

		protected LoadDeletNotificationTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {

			// The loading dialog is built on first use and reused by later runs.
			if (pd == null) {
				pd = ProgressDialog
						.createLoadingDialog(NotificationListActivity.this,
								"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {

				NotificationHelper mCC = new NotificationHelper();
				jsonObject = mCC.deletenotification(accessToken, id);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Null when the helper threw SystemException; onPostExecute then only dismisses the
			// dialog.
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					int status = result.getInt("status");
					// A status that is neither SUCCESS nor FAIL falls through without any message.
					if (status == Constants.SUCCESS) {
						Toast.makeText(NotificationListActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						begin = 1;
						new LoadMessageListTask(begin).execute();

					} else if (status == Constants.FAIL) {
						Toast.makeText(NotificationListActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NotificationListActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			}
		}
	}
	class LoadMessageClearTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadMessageClearTask() {

		}

		@Override
		protected void onPreExecute() {

			if (pd == null) {
				pd = ProgressDialog
						.createLoadingDialog(NotificationListActivity.this,
								"请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(NotificationListActivity.this)));
				// Clears only notifications of type user, the same type the list task requests.
				postParams.add(new PostParameter("query.type", "user"));

				BusinessHelper mCC = new BusinessHelper();
				jsonObject = mCC.call("notification/clear", postParams);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {

				try {
					int status = result.getInt("status");

					// On success the local list is emptied in place rather than refetched, the
					// empty view shown and the clear button hidden.
					if (status == Constants.SUCCESS) {
						ToastUtil.showShort(context, "清空成功");
						notificationList.clear();
						notificationAdapter.notifyDataSetChanged();
						tvNoData.setVisibility(View.VISIBLE);
						btnmoreright.setVisibility(View.INVISIBLE);
					} else if (status == Constants.FAIL) {
						ToastUtil.showShort(context, "清空失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NotificationListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	class LoadMessageListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Page captured at construction; it shadows the activity's begin, which later load-more
		 * calls may move on while this task runs.
		 */
		private int begin;

		protected LoadMessageListTask(int begin) {
			this.begin = begin;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(NotificationListActivity.this)));
				postParams.add(new PostParameter("query.enabled", "true"));
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				postParams.add(new PostParameter("query.type", "user"));
				postParams.add(new PostParameter("query.begin", begin));

				BusinessHelper mCC = new BusinessHelper();
				jsonObject = mCC.call("notification/mine", postParams);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result, from a SystemException in the background, hides the progress bar,
			// shows an error and lets the same page be requested again.
			if (result != null) {

				try {
					int status = result.getInt("status");

					if (status == Constants.SUCCESS) {
						// constractList can throw SystemException, which is caught below with the
						// same toast as a JSON error.
						List<NotificationBean> temp = NotificationBean.constractList(result.getJSONArray("notifications"));
						notificationList.addAll(temp);
						notificationAdapter.notifyDataSetChanged();
						// total is refreshed from each successful page; a one-page result tells
						// the footer at once that no more pages exist.
						total = result.getInt("totalPage");
						if (total == 1) {
							NoloadMore();
						}
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.GONE);
					} else if (status == Constants.FAIL) {
						// A FAIL status is treated as an empty list: the clear button is hidden
						// and the no-data view shown.
						btnmoreright.setVisibility(View.INVISIBLE);
						progressbar.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NotificationListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(NotificationListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(NotificationListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				// Rolls back only when this failed page is still the latest one requested. For
				// example, if page 3 fails while begin is 3, begin becomes 2 and totalLinShi drops
				// by one, so the next load-more asks for page 3 again. Page 1 is never rolled
				// back.
				if (begin > 1 && NotificationListActivity.this.begin == begin) {
					NotificationListActivity.this.begin--;
					totalLinShi--;
				}
			}
		}
	}
}
