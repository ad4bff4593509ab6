/*
 * Shows the charge accounts returned by the "jiaofei/charge-account/mine" endpoint as a paged list
 * with automatic load-more. LoadChargeAccountListTask appends each page to chargeAccountList,
 * which MyListAdapter reads directly. The counters begin, total and totalLinShi decide which page
 * to request next and when paging stops. Tapping a row, or picking water, electricity or gas in
 * the bottom popup, sends one account to checkChargeAccount, which picks the next screen from the
 * account's type. A long press deletes an account after confirmation. onResume with the static
 * refresh flag, or a returning result, resets the counters and clears the list before reloading
 * from page 1.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.renlera.yinwan.activity.CompanyPayRecordActivity;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ChargeAccountBean;
import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * work:我的费用类表类
 * 
 */
public class CompanyPayListActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PopupWindow.OnDismissListener,AdapterView.OnItemLongClickListener{
	private Button btnmoreright;
	private LinearLayout llmoreback,llSaveAccount;
	private TextView tvmoreleft ;
	private CustomListView cmList;
	private MyListAdapter mylistAdapter;
	private Context mContext;
	
	private GridView glfenleipopup;
	private FLListAdapter fllAdapter;
	private PopupWindow popupWindow;
	
	/**
	 * Single backing list for MyListAdapter. Positions reported by the list view are one higher
	 * than indexes here, so click handlers subtract 1.
	 */
	private List<ChargeAccountBean> chargeAccountList = new ArrayList<ChargeAccountBean>();
	
	/**
	 * Page number sent as query.begin. It starts at 1, loadMoreData raises it, and it goes back to
	 * 1 on every full reload.
	 */
	private int begin = 1;
	private Handler mHandler;
	/**
	 * Page count taken from the server's totalPage on each successful load.
	 */
	private int total = 1;
	/**
	 * Number of pages requested so far. More pages are requested only while this is below total.
	 */
	private int totalLinShi = 1;
	/**
	 * Static, so other screens can ask for a reload. onResume reloads on every resume while it is
	 * true, because nothing here sets it back to false except onCreate.
	 */
	public static Boolean refresh = false;
	/**
	 * Used both as the request code for startActivityForResult and as the resultCode matched in
	 * onActivityResult.
	 */
	private static final int RESULTOK = 2231;//返回码

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_layout);
		mContext = this;
		// Cleared so that the first onResume after onCreate does not start a second load on top of
		// the initial one.
		refresh = false;
		findView();
		// With no network the list stays empty and nothing is shown to the user.
		if (NetUtil.checkNet(mContext)) {
			new LoadChargeAccountListTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(refresh){
			if (NetUtil.checkNet(mContext)) {
				// Counters are reset and the list is cleared before loading, because onPostExecute
				// appends with addAll. Without the clear, page 1 would be appended after the rows
				// already shown.
				begin = 1;
				total = 1;
				totalLinShi = 1;
				chargeAccountList.clear();
				mylistAdapter.notifyDataSetChanged();
				new LoadChargeAccountListTask().execute();
			}
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("水电煤");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("账单");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmList = (CustomListView) findViewById(R.id.cmList);
		// With auto load-more on, scrolling to the end calls onLoadMore, which routes to
		// loadMoreData.
		cmList.setAutoLoadMore(true);// 设置启动自动加载更多功能
		mylistAdapter = new MyListAdapter(this);
		cmList.setAdapter(mylistAdapter);
		cmList.setOnItemClickListener(this);
		cmList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		// Created on the main thread, so the delayed load-more runnable runs on the UI thread.
		mHandler = new Handler();
		llSaveAccount = (LinearLayout) findViewById(R.id.llSaveAccount);
		llSaveAccount.setOnClickListener(this);
		cmList.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			startActivity(new Intent(this,CompanyPayRecordActivity.class));
			break;
		case R.id.llSaveAccount:
			initPopWindow();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Code 10 reloads without checking the network.
		// RESULTOK reloads only when the network is up, but resets the counters either way.
		switch (resultCode) {
		case 10:
			begin = 1;
			total = 1;
			totalLinShi = 1;
			chargeAccountList.clear();
			mylistAdapter.notifyDataSetChanged();
			new LoadChargeAccountListTask().execute();
			break;
		case RESULTOK:
			begin = 1;
			total = 1;
			totalLinShi = 1;
			if (NetUtil.checkNet(mContext)) {
				chargeAccountList.clear();
				mylistAdapter.notifyDataSetChanged();
				new LoadChargeAccountListTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tells the list there are no more pages. Called when the server reports a single page.
	 */
	public void NoloadMore() {
		cmList.onNoLoadMore(0);
	}
	
	/**
	 * 加载更多数据
	 */
	protected void loadMoreData() {
		// Example: after page 1 with totalPage 3, totalLinShi is 1 and 1 < 3, so totalLinShi
		// becomes 2 at once and begin becomes 2 after 500 ms. On the next call begin becomes 3 and
		// totalLinShi 3. The call after that fails 3 < 3 and stops paging.
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					if (NetUtil.checkNet(CompanyPayListActivity.this)) {
						new LoadChargeAccountListTask().execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
						// With no network, both counters are rolled back so the same page is
						// requested again on the next load-more.
						begin--;
						totalLinShi--;
					}
					// The list is told loading is complete as soon as the task is started, not
					// when its response arrives.
					cmList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmList.onNoLoadMore(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Subtracting 1 maps the list view position to the index in chargeAccountList.
		checkChargeAccount(chargeAccountList.get(arg2 -1));
	}
	
	/**
	 * 选择业务
	 * @param tempChargeAccountBean
	 */
	private void checkChargeAccount(ChargeAccountBean tempChargeAccountBean){
		// Null accounts and accounts with a blank project are ignored, so a popup choice with no
		// matching account does nothing.
		if(tempChargeAccountBean != null && !StringUtil.isBlank(tempChargeAccountBean.getProject())){
			// A blank type or any type other than "实时" opens the pay-on-behalf screen for a
			// result. "实时" opens the real-time query screen, which is not started for a result, so
			// it cannot trigger a reload.
			if(StringUtil.isBlank(tempChargeAccountBean.getType())){
				//跳转代缴界面
				Intent intent = new Intent(mContext, CompanyPayBehalfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chargeAccountBean", tempChargeAccountBean);
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULTOK);
			}else if (tempChargeAccountBean.getType().equals("实时")) {
				Intent intent = new Intent(mContext,CompanyPayRealSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chargeAccountBean", tempChargeAccountBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				//跳转代缴界面
				Intent intent = new Intent(mContext, CompanyPayBehalfActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chargeAccountBean", tempChargeAccountBean);
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULTOK);
			}
		}
	}
	/**
	 * 分类选择弹出框
	 */
	private void initPopWindow() {
		// 设置背景层透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to half opacity while the popup is open. onDismiss restores full
		// opacity.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// A new popup is built on each tap. The dismiss listener is attached so the dimming is
		// undone however the popup closes.
		popupWindow = new PopupWindow(this);
		popupWindow.setOnDismissListener(this);
		popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_app_bg));//设置背景色
		View contentView1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.company_pay_type_layout, null);
		popupWindow.setContentView(contentView1);
		// Focusable so the popup receives touch and key input ahead of the activity.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(llSaveAccount, Gravity.BOTTOM, 0, 0);

		glfenleipopup = (GridView) contentView1.findViewById(R.id.glfenleipopup);
		fllAdapter = new FLListAdapter(this);
		glfenleipopup.setAdapter(fllAdapter);
		glfenleipopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Field of the anonymous listener, so it keeps its value between taps. The three grid
			// cells always overwrite it, so the default branch is not reached.
			String project = "";
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position order must match the labels FLListAdapter shows: 0 water, 1
				// electricity, 2 gas.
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
				ChargeAccountBean tempBenaAccountBean = null;
				// Takes the first loaded account whose project matches. Accounts on pages not yet
				// loaded are not searched.
				for(int i = 0; i < chargeAccountList.size(); i++){
					if(chargeAccountList.get(i).getProject().equals(project)){
						tempBenaAccountBean = chargeAccountList.get(i);
						break;
					}
				}
				checkChargeAccount(tempBenaAccountBean);
				// Dismissing also fires onDismiss, which restores the window opacity.
				popupWindow.dismiss();
			}
		});
		
	}
	
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);    
        builder.setTitle("删除").setMessage("确定要删除该账号吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The id is compared as text, and an account with id 0 is refused with a
						// toast.
						if((chargeAccountList.get(position - 1).getId() + "").equals("0")){
							Toast.makeText(CompanyPayListActivity.this, "显示账号不能删除", Toast.LENGTH_SHORT).show();
						}else{
							// The row is removed locally right after the delete request starts,
							// without waiting for the reply. A failed delete leaves the row gone
							// until the next reload.
							new LoadDeleteTask(chargeAccountList.get(position - 1).getId() + "").execute();
							chargeAccountList.remove(position - 1);
							mylistAdapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton("否", null);
		AlertDialog alert = builder.create();
		alert.show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	/**
	 * Reads the activity's chargeAccountList directly. getItem and getItemId both return the
	 * position, not the account.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ChargeAccountBean chargeAccountBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return chargeAccountList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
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
			ImageView ivTypeImage = ViewHolder.get(convertView, R.id.ivTypeImage);
			TextView tvType = ViewHolder.get(convertView, R.id.tvType);
			TextView tvNumber = ViewHolder.get(convertView, R.id.tvNumber);
			TextView tvPayType = ViewHolder.get(convertView, R.id.tvPayType);
			chargeAccountBean = chargeAccountList.get(position);
			// Icon is chosen by project name. Only the three known project names set a background.
			if(!StringUtil.isBlank(chargeAccountBean.getProject())){
				if(chargeAccountBean.getProject().equals("水费")){
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_water);
				}else if(chargeAccountBean.getProject().equals("电费")){
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_cable);
				}else if(chargeAccountBean.getProject().equals("燃气费")){
					ivTypeImage.setBackgroundResource(R.drawable.btn_pay_gas);
				}
			}
			// Shows the company name when a company is attached, otherwise the project name.
			ChargeCompanyBean tempChargeCompanyBean = chargeAccountBean.getChargeCompany();
			if(tempChargeCompanyBean != null){
				tvType.setText(chargeAccountBean.getChargeCompany().getName());
			}else{
				tvType.setText(chargeAccountBean.getProject());
			}
			
			// A non-blank number is shown after the "户号-" prefix. A blank one shows the "暂无户号"
			// placeholder.
			if(!StringUtil.isBlank(chargeAccountBean.getNumber())){
				tvNumber.setText("户号-" + chargeAccountBean.getNumber());
			}else{
				tvNumber.setText("暂无户号");
			}
			// The type label is hidden when the type is blank, so rows without a type take no
			// space for it.
			if(!StringUtil.isBlank(chargeAccountBean.getType())){
				tvPayType.setText(chargeAccountBean.getType());
				tvPayType.setVisibility(View.VISIBLE);
			}else{
				tvPayType.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * 分类数据
	 */
	private class FLListAdapter extends BaseAdapter {
		private Context FLContext;

		public FLListAdapter(Context context) {
			this.FLContext = context;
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
			TextView state = ViewHolder.get(convertView, R.id.tvfenlei);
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
			default:
				break;
			}
			return convertView;
		}
	}
	/**
	 * 获取"我的账户"列表
	 * 
	 */
	class LoadChargeAccountListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * No dialog is shown for list loads. The progress bar inherited from the base class is
		 * hidden in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyPayListActivity.this)));
				// begin is read when the background work runs, after loadMoreData has already
				// incremented it.
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.cityId", SharedPrefUtil.getcityId(mContext)));
				 object = new BusinessHelper().call("jiaofei/charge-account/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// pd is shared with the delete task, and any error from dismissing it is ignored here.
			if(pd != null){
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
			if (result != null) {// 更新ＵＩ
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// The new page is appended, and total is refreshed from totalPage on every
						// successful response.
						List<ChargeAccountBean> temp = ChargeAccountBean.constractList(result.getJSONArray("chargeAccounts"));
						chargeAccountList.addAll(temp);
						total = result.getInt("totalPage");
						// A single page turns load-more off immediately. With more pages,
						// loadMoreData's counters decide when to stop.
						if (total == 1) {
							NoloadMore();
						}
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
					ToastUtil.showShort(CompanyPayListActivity.this, "数据加载失败");
				} catch (SystemException e) {
					e.printStackTrace();
					progressbar.setVisibility(View.GONE);
					ToastUtil.showShort(CompanyPayListActivity.this, "数据加载失败");
				}
			} else {
				progressbar.setVisibility(View.GONE);
				ToastUtil.showShort(CompanyPayListActivity.this, "数据加载失败");
			}
		}
	}
	
	/**
	 * 删除账户
	 * 
	 */
	class LoadDeleteTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Account id in string form, sent as the "id" parameter.
		 */
		String id  ;
		public LoadDeleteTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused for later deletes.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(CompanyPayListActivity.this, "正在删除我的账户");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyPayListActivity.this)));
				parameters.add(new PostParameter("id", id));
				 object = new BusinessHelper().call("jiaofei/charge-account/delete", parameters);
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
					// Both SUCCESS and FAIL show the server's msg text. The row was already
					// removed before this point either way.
					if (result.getInt("status") == Constants.SUCCESS) {	
						Toast.makeText(CompanyPayListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyPayListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(CompanyPayListActivity.this, "数据加载失败");
				}
			} else {
				ToastUtil.showShort(CompanyPayListActivity.this, "数据加载失败");
			}

		}
	}
	
}
