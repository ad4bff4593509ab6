/*
 * Shows the user's saved utility accounts for the city stored in preferences, loaded page by page
 * from jiaofei/charge-account/mine, and lets the user add, look up, pay or delete them. onCreate
 * builds the views and requests the first page. Scrolling to the end calls loadMoreData, which
 * uses begin, total and totalLinShi to decide whether to request the next page. Tapping an account
 * either starts the add flow through chooseMoreCost when it has no number, or starts a bill lookup
 * or the pay screen based on its type. Long-pressing deletes it. The four AsyncTask subclasses all
 * post through BusinessHelper and share the inherited pd field, creating it only while it is still
 * null.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ChargeAccountBean;
import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.bean.CityBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchCostType;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadChargeCompanyTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CostOfLivingActivity extends UIBaseActivity implements View.OnClickListener {
	private Context mContext = this;
	private CustomListView cmList;
	/**
	 * Backing list for MyListAdapter. Pages are appended in arrival order and deleted rows are
	 * removed in place, so an index here is the list position minus one, as used by both click
	 * handlers.
	 */
	private List<ChargeAccountBean> chargeAccountList = new ArrayList<ChargeAccountBean>();
	private MyListAdapter mylistAdapter;
	private TextView tvmoreleft;
	private LinearLayout llmoreback, llSaveAccount;
	private Button btnmoreright;
	/**
	 * 1-based page number sent as query.begin. It is raised just before a page request and lowered
	 * again when that request fails.
	 */
	private int begin = 1;
	// 总页数
	private int total = 1;
	/**
	 * Count of pages already asked for, compared with total to decide whether another page exists.
	 * It is raised before the request runs and rolled back on failure, so it can be one ahead of
	 * begin for up to 500 ms.
	 */
	private int totalLinShi = 1;
	private GridView glfenleipopup;
	/**
	 * Recreated on every tap of llSaveAccount, so it always refers to the newest popup.
	 */
	private PopupWindow popupWindow;
	private FLListAdapter fllAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.costofliving_layout);
		findView();
		// Only the first page is requested here; later pages come from the load-more listener.
		if (NetUtil.checkNet(this)) {
			new LoadChargeAccountListTask().execute();
		} else {
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("生活缴费");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmList = (CustomListView) findViewById(R.id.cmList);
		cmList.setAutoLoadMore(true);
		mylistAdapter = new MyListAdapter(mContext);
		cmList.setAdapter(mylistAdapter);
		cmList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});

		cmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions in cmList are one ahead of chargeAccountList, so a tap on position 1
				// reads index 0.
				int postion = position - 1;
				final String project = chargeAccountList.get(postion).getProject();
				final String account = chargeAccountList.get(postion).getNumber();
				final String type = chargeAccountList.get(postion).getType();
				final String name = chargeAccountList.get(postion).getName();
				Log.d("CostOfLivingActivity", "name:" + name);
				// An account with no number (null, the text "null" or empty) is treated as not yet
				// set up, and the tap opens the add flow for its project instead of a lookup.
				if (account == null || account.equals("null") || account.equals("")) {
					chooseMoreCost(project);
				} else {
					ChargeCompanyBean chargeCompanyBean = chargeAccountList.get(postion).getChargeCompany();
					// A lookup needs both a company and a city. If either is missing, the tap only
					// shows a data-error toast.
					if (null == chargeCompanyBean) {
						ToastUtil.showShort(mContext, "数据异常，查询失败！");
					} else {
						CityBean cityBean = chargeAccountList.get(postion).getCity();
						if (null == cityBean) {
							ToastUtil.showShort(mContext, "数据异常，查询失败！");
						} else {
							final String cityId = cityBean.getId();
							final String companyId = chargeCompanyBean.getId();
							final String companyName = chargeCompanyBean.getName();

							// The account's type is handed to SwitchCostType with three handlers.
							// onRealTime looks up the bill through SearchCostTask, onPlatformPay
							// opens the pay screen at once without a price, and onPropertyPay
							// looks up through SearchPlatformCostTask.
							new SwitchCostType(type) {
								@Override
								public void onRealTime() {
									new SearchCostTask(project, companyId, companyName, cityId, account, type).execute();
								}

								@Override
								public void onPlatformPay() {
									Intent intent = new Intent(mContext, CostOfLivingPayActivity.class);
									intent.putExtra("account", account);
									intent.putExtra("name", name);
									intent.putExtra("project", project);
									intent.putExtra("chargeCompanyName", companyName);
									intent.putExtra("chargeCompanyId", companyId);
									intent.putExtra("type", type);
									startActivity(intent);
								}

								@Override
								public void onPropertyPay(){
									// SearchPlatformCostTask takes the company name before the
									// company id and the account before the project, an order that
									// differs from SearchCostTask.
									new SearchPlatformCostTask(companyName,companyId,account,project).execute();
								}
							};

						}
					}
				}

			}
		});

		// 长按删除
		cmList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("删除").setMessage("确定要删除该账号吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The id is compared as text, so an account whose id is 0 is refused with
						// a toast and never sent to the server.
						if (("" + chargeAccountList.get(position - 1).getId()).equals("0")) {
							Toast.makeText(mContext, "显示账号不能删除", Toast.LENGTH_SHORT).show();
						} else {
							// The delete request is started and the row is removed from the local
							// list straight away. The task's result only shows a toast and does
							// not put the row back.
							new LoadDeleteTask("" + chargeAccountList.get(position - 1).getId()).execute();
							chargeAccountList.remove(position - 1);
							mylistAdapter.notifyDataSetChanged();

						}

					}
				}).setNegativeButton("否", null);
				AlertDialog alert = builder.create();
				alert.show();

				return true;
			}
		});
		// Created on the main thread, so the runnables that loadMoreData posts with a delay run on
		// the UI thread.
		mHandler = new Handler();

		llSaveAccount = (LinearLayout) findViewById(R.id.llSaveAccount);
		llSaveAccount.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llSaveAccount:
			initPopWindow();
			break;

		default:
			break;
		}

	}

	private void initPopWindow() {

		// The window is dimmed to half opacity while the popup shows. The dismiss listener sets
		// alpha back to 1, so the two steps must stay paired.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		popupWindow = new PopupWindow(mContext);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = CostOfLivingActivity.this.getWindow().getAttributes();
				lp.alpha = 1f;
				CostOfLivingActivity.this.getWindow().setAttributes(lp);
			}
		});
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.color.color_app_bg));
		View contentView = LayoutInflater.from( getApplicationContext() )
				.inflate(R.layout.company_pay_type_layout, null);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(llSaveAccount, Gravity.BOTTOM, 0, 0);
		glfenleipopup = (GridView) contentView.findViewById(R.id.glfenleipopup);
		fllAdapter = new FLListAdapter(mContext);
		glfenleipopup.setAdapter(fllAdapter);
		glfenleipopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// project lives in the listener and keeps its last value between taps. Grid positions
			// 0 to 2 must match the label order in FLListAdapter.
			String project="";
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {

				case 0:
					project = "水费";
					break;
				case 1:
					project = "电费";
					break;
				case 2:
					project = "燃气费";
					break;

				default:
					break;
				}

				chooseMoreCost(project);
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Asks LoadChargeCompanyTask for the charge companies of project and routes on the answer. A
	 * non-empty chargeCompanies list opens AddCostActivity with that list, while a missing or
	 * empty list opens NoSupportCostActivity. The Handler is created on the calling thread, so the
	 * routing runs there when a message arrives.
	 */
	private void chooseMoreCost(final String project) {


		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {

				Bundle bundle = msg.getData();
				final List<ChargeCompanyBean> alllist = (List<ChargeCompanyBean>) bundle.getSerializable("chargeCompanies");
				if (alllist != null && alllist.size() > 0) {
					Intent intent = new Intent(mContext, AddCostActivity.class);
					intent.putExtra("project", project);
					intent.putExtra("CostList", (Serializable) alllist);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, NoSupportCostActivity.class);
					intent.putExtra("project", project);
					startActivity(intent);
				}

			}

		};

		new LoadChargeCompanyTask(mContext, handler, project).execute();

	}

	/**
	 * Tells the list that no further pages exist. It is called after a page whose totalPage is 1.
	 */
	public void NoloadMore() {
		cmList.onNoLoadMore(0);
	}

	/**
	 * Called by the list when it reaches its end. Example with total 3: totalLinShi goes from 1 to
	 * 2 at once and begin goes from 1 to 2 half a second later, then page 2 is fetched. The next
	 * call makes both 3. A third call finds totalLinShi equal to total and reports that there is
	 * no more data.
	 */
	protected void loadMoreData() {
		if (totalLinShi < total) {
			// 加载更多数据。。。
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (NetUtil.checkNet(mContext)) {
						begin = begin + 1;
						new LoadChargeAccountListTask().execute();
					} else {
						// Without a network only the page counter is rolled back, because begin
						// was never raised, so the next scroll asks for the same page.
						totalLinShi = totalLinShi - 1;
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
					}
					// 任务完成
					cmList.onLoadMoreComplete();
				}
			}, 500);
			// Raised before the delayed request runs, so a second scroll within those 500 ms
			// already counts the page as requested.
			totalLinShi = totalLinShi + 1;

		} else {
			// 数据全部刷新完毕
			cmList.onNoLoadMore(0);
		}
	}

	/**
	 * Binds chargeAccountList rows to company_pay_item_layout. It reads the outer list directly,
	 * so any change to that list must be followed by notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Holds only the most recently bound item; every getView call overwrites it.
		 */
		private ChargeAccountBean chargeAccountBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return chargeAccountList.size();
		}

		@Override
		public Object getItem(int position) {
			return chargeAccountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.company_pay_item_layout, null);
			}
			ImageView ivTypeImage = (ImageView) ViewHolder.get(convertView, R.id.ivTypeImage);
			TextView tvType = (TextView) ViewHolder.get(convertView, R.id.tvType);
			TextView tvNumber = (TextView) ViewHolder.get(convertView, R.id.tvNumber);
			TextView tvPayType = (TextView) ViewHolder.get(convertView, R.id.tvPayType);
			chargeAccountBean = chargeAccountList.get(position);
			// The icon is picked from the project text. A project other than the three known names
			// sets no icon on this row.
			if (!StringUtil.isBlank(chargeAccountBean.getProject())) {
				if (chargeAccountBean.getProject().equals("水费")) {
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_water);
				} else if (chargeAccountBean.getProject().equals("电费")) {
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_cable);
				} else if (chargeAccountBean.getProject().equals("燃气费")) {
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_gas);
				}
			}

			// The company name is shown when a company is attached; otherwise the project name is
			// shown.
			ChargeCompanyBean tempChargeCompanyBean = chargeAccountBean.getChargeCompany();

			if (tempChargeCompanyBean != null) {
				tvType.setText(chargeAccountBean.getChargeCompany().getName());
			} else {
				tvType.setText(chargeAccountBean.getProject());
			}
			// An account without a number shows a placeholder instead of a bare 户号- prefix, and a
			// blank type hides the pay-type label.
			if (!StringUtil.isBlank(chargeAccountBean.getNumber())) {
				tvNumber.setText("户号-" + chargeAccountBean.getNumber());
			} else {
				tvNumber.setText("暂无户号");
			}

			if (!StringUtil.isBlank(chargeAccountBean.getType())) {
				tvPayType.setText(chargeAccountBean.getType());
				tvPayType.setVisibility(View.VISIBLE);
			} else {
				tvPayType.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Fixed three-entry menu for the add popup. Its label order must match the position switch in
	 * the grid listener of initPopWindow, and getItem returns just the position.
	 */
	private class FLListAdapter extends BaseAdapter {
		private Context FLContext;

		public FLListAdapter(Context context) {
			FLContext = context;
		}

		@Override
		public int getCount() {
			return 3;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(FLContext).inflate(R.layout.fenleipopup_item, null);
			}
			TextView state = (TextView) ViewHolder.get(convertView, R.id.tvfenlei);
			switch (position) {
			case 0:
				state.setText("水费");
				break;
			case 1:
				state.setText("电费");
				break;
			case 2:
				state.setText("燃气费");
				break;
			}
			return convertView;
		}
	}

	/**
	 * Fetches page begin of the user's accounts for the city stored in preferences and appends it
	 * to chargeAccountList.
	 */
	class LoadChargeAccountListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// pd is shared by all four tasks and created only when null, so its text is the
			// message of whichever task ran first.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在获数据...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CostOfLivingActivity.this)));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.cityId", SharedPrefUtil.getcityId(mContext)));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("jiaofei/charge-account/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();

			}
			// A SystemException from the call leaves object null, which onPostExecute treats as a
			// failed load.
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				// A failure while dismissing is ignored so that the result is still applied.
				try {
					pd.dismiss();
				} catch (Exception e) {

				}
			}
			try {
				if (result != null && result.getInt("status") == Constants.SUCCESS) {// 成功
					List<ChargeAccountBean> temp = ChargeAccountBean.constractList(result.getJSONArray("chargeAccounts"));
					// Each page is appended to the rows already shown, never replacing them.
					chargeAccountList.addAll(temp);
					// total is refreshed from every successful page. When it is 1, the list is
					// told at once that there is nothing more to load.
					total = result.getInt("totalPage");
					if (total == 1) {
						NoloadMore();
					}
					mylistAdapter.notifyDataSetChanged();
					// The progress bar is hidden for status 1, 0 or a null result. Any other
					// status leaves it shown.
					progressbar.setVisibility(View.GONE);
				} else {
					// The page was not loaded, so it can be requested again.
					if (begin > 1) {
						// Example: if page 3 fails, begin and totalLinShi drop from 3 to 2, so the
						// next loadMoreData raises both back to 3 and asks for page 3 again. A
						// failed first page changes neither value.
						begin = begin - 1;
						totalLinShi = totalLinShi - 1;
					}
					// Only a null result shows the failure toast. A result whose status is neither
					// success nor fail changes nothing on screen.
					if (result == null) {
						ToastUtil.showShort(mContext, "数据加载失败");
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}

	/* 缴费明细 */
	class SearchCostTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Values captured when the account was tapped. They are sent as query parameters and
		 * passed on to the pay screen.
		 */
		String project;
		String companyId;
		String companyName;
		String cityId;
		String account;
		String type;

		public SearchCostTask(String project, String companyId, String companyName, String cityId, String account, String type) {

			this.project = project;
			this.companyId = companyId;
			this.companyName = companyName;
			this.cityId = cityId;
			this.account = account;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在查询账号信息");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.project", project));
				parameters.add(new PostParameter("query.chargeCompanyId", companyId));
				parameters.add(new PostParameter("query.cityId", cityId));
				parameters.add(new PostParameter("query.number", account));
				// type goes out as a top-level parameter, not under the query. prefix used for the
				// other fields.
				parameters.add(new PostParameter("type", type));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("jiaofei/charge-account/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// On success, the server's price and name are added to the tapped account's
					// values and all of them are passed to CostOfLivingPayActivity.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 成功
						Intent intent = new Intent(mContext, CostOfLivingPayActivity.class);
						String price = result.getString("price");
						String name = result.getString("name");
						intent.putExtra("account", account);
						intent.putExtra("price", price);
						intent.putExtra("name", name);
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName", companyName);
						intent.putExtra("chargeCompanyId", companyId);
						intent.putExtra("type", type);
						startActivity(intent);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}

			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}

		}
	}


	/* 缴纳物业详单 */
	class SearchPlatformCostTask extends AsyncTask<String, Void, JSONObject> {
		String project ;
		String companyId ;
		String companyName;
		String account;
		/**
		 * Unlike SearchCostTask, this task carries no city or type of its own.
		 */
		public SearchPlatformCostTask(String companyName, String companyId,String account, String project) {

			this.companyId = companyId;
			this.companyName = companyName;
			this.account = account;
			this.project = project;

		}
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在查询账号信息");
			}
			pd.show();
		}
		@Override
		protected JSONObject doInBackground(String... arg0) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				// This lookup sends only the account number, plus the project under the name type;
				// no company or city is sent.
				parameters.add(new PostParameter("number", account));
				parameters.add(new PostParameter("type", project));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("jiaofei/charge-account/inquire", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {

					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 成功
						Log.d("SearchPlatformCostTask","result:"+result);
						Intent intent = new Intent(mContext, CostOfLivingPayActivity.class);
						String price = result.getString("price");
						String name = result.getString("name");
						intent.putExtra("account", account);
						intent.putExtra("price", price);
						intent.putExtra("name", name);
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName", companyName);
						intent.putExtra("chargeCompanyId", companyId);
						// The pay screen gets the fixed type 物业代收 instead of the account's own
						// type.
						intent.putExtra("type", "物业代收");
						startActivity(intent);

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}

			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}

		}
	}






	// 删除
	class LoadDeleteTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Account id as text, sent as the id parameter.
		 */
		String id = "";

		public LoadDeleteTask(String id) {

			this.id = id;

		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "正在删除我的账户");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {

			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("id", id));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("jiaofei/charge-account/delete", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {

					// Success and fail both show the server's msg. The long-click handler has
					// already removed the row in either case.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {// 成功
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}

			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}

		}
	}
}
