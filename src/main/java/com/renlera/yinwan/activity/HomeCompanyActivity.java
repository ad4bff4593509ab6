/*
 * Runs the home screen of a residential property-service app, filling its header, service grid and
 * latest-notice row first from locally cached data and then from several server requests. findView
 * restores the cached service and notice lists, and each onResume starts independent background
 * tasks (company details, service list, newest notice, payment availability and, when logged in,
 * the user's addresses). Their callbacks write shared fields such as serviceList, postList,
 * hasAddress, isOpenPayment and strPaymentMsg, which the click handlers later read to decide where
 * to navigate. The static context and badge view let newPost() update the red notice dot without
 * an instance, so findView must have run first.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.CompanyServiceBean;
import com.renlera.yinwan.bean.PostBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CommonDialog;
import com.litesuits.android.async.AsyncTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCompanyActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout llWuYe, llVisit, llCLocationAnnounce, llCFeedback,
			llCRepair, llCPay;
	private CircularImage ivCompanyImg;

	private TextView tvCompanyname, tvCompanyDescription,tvmoreleft, tvAnnounceMsg;

	/**
	 * Replaced wholesale by LoadServiceListTask rather than edited in place; the adapter reads
	 * this field on every call, so it always sees the latest list.
	 */
	private List<CompanyServiceBean> serviceList = new ArrayList<CompanyServiceBean>();

	private GridView gvServiceList;
	private MyListAdapter mylistAdapter;

	private CompanyBean companyBean;
	private ImageView ivAnnounceImg,btnmoreleft;
	private Button btnmoreright;
	/**
	 * Completion flags for the service and notice tasks; the progress bar is hidden only once both
	 * are true. Neither is ever reset to false, so after the first successful round the check
	 * passes at once.
	 */
	private Boolean post = false;
	private Boolean service = false;
	// 是否有地址
	private Boolean hasAddress = false;
	// 是否开通缴费服务
	private Boolean isOpenPayment = false;
	/**
	 * Shown when the payment entry is tapped while payment is not open; LoadPaymentOpenTask
	 * replaces it with the server's message on a FAIL status.
	 */
	private String strPaymentMsg="功能开发中";
	List<PostBean> postList = new ArrayList<PostBean>();
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always exceeds the 2000 ms window.
	 */
	private long mExitTime;
	/**
	 * Static so newPost() can reach them; they hold the context and badge view of the most
	 * recently created instance.
	 */
	private static Context mContext;
	private static TextView new_post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_layout);
		initContext();
		findView();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void findView() {
		super.findView();
		// Restores the lists the load tasks stored under the same keys, so the grid and notice row
		// show the last known data before the network replies.
		serviceList = (List<CompanyServiceBean>) CustomSharedPref.getData(mContext,"serviceList", serviceList);
		postList= (List<PostBean>) CustomSharedPref.getData(mContext,"postList", postList);
		// With cached services already present, the spinner is hidden at once instead of waiting
		// for both tasks.
		if(serviceList.size()>0){
			progressbar.setVisibility(View.GONE);
		}
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		// Cleared first so no placeholder text shows; the stored company name is set further down.
		tvmoreleft.setText("");
		btnmoreleft = (ImageView) findViewById(R.id.btnmoreleft);
		btnmoreleft.setVisibility(View.GONE);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setOnClickListener(this);
		btnmoreright.setBackgroundResource(R.drawable.btn_call_selector);
		ivCompanyImg = (CircularImage) findViewById(R.id.ivCompanyImg);
		tvCompanyname = (TextView) findViewById(R.id.tvCompanyname);
		tvCompanyDescription = (TextView) findViewById(R.id.tvCompanyDescription);

		llWuYe = (LinearLayout) findViewById(R.id.llWuYe);
		llWuYe.setOnClickListener(this);

		tvAnnounceMsg = (TextView) findViewById(R.id.tvAnnounceMsg);
		ivAnnounceImg = (ImageView) findViewById(R.id.ivAnnounceImg);

		gvServiceList = (GridView) findViewById(R.id.gvServiceList);
		mylistAdapter = new MyListAdapter(mContext);
		gvServiceList.setAdapter(mylistAdapter);
		gvServiceList.setOnItemClickListener(this);

		llVisit = (LinearLayout) findViewById(R.id.llVisit);
		llCLocationAnnounce = (LinearLayout) findViewById(R.id.llCLocationAnnounce);
		llCFeedback = (LinearLayout) findViewById(R.id.llCFeedback);
		llCPay = (LinearLayout) findViewById(R.id.llCPay);
		llCRepair = (LinearLayout) findViewById(R.id.llCRepair);
		llVisit.setOnClickListener(this);
		llCLocationAnnounce.setOnClickListener(this);
		llCFeedback.setOnClickListener(this);
		llCPay.setOnClickListener(this);
		llCRepair.setOnClickListener(this);
		//先加载一次缓存
		if(postList.size()>0){
			tvAnnounceMsg.setText(postList.get(0).getTitle());
			((CommonApplication) getApplicationContext()).getImgLoader()
			.DisplayImage(postList.get(0).getImg() + "!icon.jpg",
					ivAnnounceImg);
		}
		((CommonApplication) getApplicationContext())
				.getImgLoader()
				.DisplayImage(
						SharedPrefUtil.getLocationImg(mContext)+"!small.jpg",
						ivCompanyImg);
		// The header title is the stored location name plus the fixed service-centre suffix;
		// fillData writes the same text again after the server reply.
		tvCompanyname.setText(SharedPrefUtil.getLocationName(mContext)+"物业服务中心");
		
		tvmoreleft.setText(SharedPrefUtil.getCompanyName(mContext));
		// newPost() dereferences this view, so it must not be called before this assignment.
		new_post = (TextView) findViewById(R.id.new_post);
	}

	@Override
	protected void onResume() {

		super.onResume();
		TCAgent.onPageStart(this, "物业首页");
		// The four tasks run independently and may finish in any order; every one of them writes
		// only its own fields and views. Without a network none start and the screen keeps the
		// cached data.
		if (NetUtil.checkNet(this)) {
			new LoadCompanyViewTask().execute();
			new LoadServiceListTask().execute();
			new LoadNewestLocationAnnounceTask().execute();
			//检测是否开通物业功能
			new LoadPaymentOpenTask().execute();
		}else{
			Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
		// Address checking needs both a network and a login, because the request sends the access
		// token; otherwise hasAddress keeps its earlier value, which starts as false.
		if (NetUtil.checkNet(this) && SharedPrefUtil.checkLogin(this)) {
		// 检测是否有绑定地址
			new LoadAddressListTask().execute();
		}
		/*
		 * 如果获取到为空或者为false，设置布局不可见，反之，则可见
		 */
		if (SharedPrefUtil.getNewPost(mContext) != null
				&& SharedPrefUtil.getNewPost(mContext).equals("true")) {
			new_post.setVisibility(View.VISIBLE);
		} else {
			new_post.setVisibility(View.GONE);
		}
	}

	/*
	 * 获取是否为最新公告，如果是，则显示红色小点
	 */
	public static void newPost() {
		// Same rule as in onResume, but comparing from the literal side so a null stored value
		// simply hides the badge.
		if ("true".equals(SharedPrefUtil.getNewPost(mContext))) {
			new_post.setVisibility(View.VISIBLE);
		} else {
			new_post.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only from LoadCompanyViewTask after companyBean has been parsed; before that the
	 * field is null.
	 */
	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(companyBean.getImg(), ivCompanyImg);
		tvCompanyname.setText(SharedPrefUtil.getLocationName(mContext)+"物业服务中心");
		tvCompanyDescription.setText("由" + companyBean.getFullname()
				+ "提供物业服务");
		tvmoreleft.setText(SharedPrefUtil.getCompanyName(mContext));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			if (!StringUtil.isBlank(SharedPrefUtil
					.getLocationPhone(mContext))) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ SharedPrefUtil
								.getLocationPhone(mContext)));
				startActivity(intent);
			} else {
				ToastUtil.showShort(mContext,
						"暂无物业公司电话");
			}
			break;
		case R.id.llWuYe:
			Intent intentWuYe = new Intent(mContext, WuYeIntroduceActivity.class);
			startActivity(intentWuYe);
			break;
		// Access runs login, then a bound address, then non-blank location and user ids. The
		// new-notice flag is cleared before opening, so the badge is hidden on the next resume.
		// For location id 12 the page address ends in "?locationId=12&from=android&accessToken="
		// followed by the stored token.
		case R.id.llCLocationAnnounce:
			if (SharedPrefUtil.checkLogin(this)) {
				if (hasAddress) {
					if(!StringUtil.isBlank(SharedPrefUtil.getLocationId(mContext))&&!StringUtil.isBlank(SharedPrefUtil.getUserBean(mContext).getId())){
						SharedPrefUtil.setNewPost(mContext, "false");
						Intent intentOpen = new Intent(mContext,
								WebViewActivity.class);
						intentOpen.putExtra("url", "https://api.host.example/post/?" + "locationId="+ SharedPrefUtil
								.getLocationId(mContext)+"&from=android" + "&accessToken="+ SharedPrefUtil.getToken(mContext));
						intentOpen.putExtra("title", "小区公告");
						startActivity(intentOpen);
					}else{
						Toast.makeText(mContext, "该小区暂无公告", Toast.LENGTH_SHORT).show();
					} 
				} else {
					showAlertDialog();
				}
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		// Checks run in this order: payment opened on the server, logged in, user VIP flag equal
		// to "true", then a bound address; each failing step shows its own message or dialog.
		case R.id.llCPay:
			if(!isOpenPayment){
				ToastUtil.showShort(mContext, strPaymentMsg);
			}else{
				if (SharedPrefUtil.checkLogin(mContext)) {
					if(SharedPrefUtil.getUserVip(mContext).equals("true")){
						if (hasAddress) {
							Intent intent5 = new Intent(mContext,
									PropertyCostActivity.class);
							startActivity(intent5);
						} else {
							showAlertDialog();
						}
					}else{
						Toast.makeText(mContext, "请先申请会员卡或等待审核", Toast.LENGTH_SHORT).show();
					}
	
				} else {
					// Passes the target screen so the login screen can open it after a successful
					// login.
					LoginAction(PropertyCostActivity.class);
				}
			}
			
			break;
		// Repair and feedback follow the same pattern: login first, then a bound address, else the
		// add-address dialog.
		case R.id.llCRepair:
			if (SharedPrefUtil.checkLogin(mContext)) {
				if (hasAddress) {
					Intent intentApply = new Intent(mContext,
							CompanyRepairAllActivity.class);
					startActivity(intentApply);
				} else {
					showAlertDialog();
				}
			} else {
				LoginAction(CompanyRepairAllActivity.class);
			}
			break;
		case R.id.llCFeedback:
			if (SharedPrefUtil.checkLogin(mContext)) {
				if (hasAddress) {
					 intent = new Intent(mContext,
							CompanyFeedBackAllActivity.class);
					startActivity(intent);
				} else {
					showAlertDialog();
				}
			} else {
				LoginAction(CompanyFeedBackAllActivity.class);
			}
			break;
		// Visitor registration needs only a login, not a bound address.
		case R.id.llVisit:
			if (SharedPrefUtil.checkLogin(this)) {
				Intent intentVisit = new Intent(mContext,
						CompanyVisitActivity.class);
				startActivity(intentVisit);
			} else {
				LoginAction(CompanyVisitActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reached when a logged-in user has no address at this location; the positive button still
	 * rechecks login because the state may have changed while the dialog was open.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setPositiveButton("添加地址",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(SharedPrefUtil.checkLogin(mContext)){
							startActivity(new Intent(mContext,
									AddressAddActivity.class));
						}else{
							startActivity(new Intent(mContext,LoginActivity.class));
						}
						dialog.dismiss();
					}
				});

		builder.setTitle("提示");
		builder.setMessage("本功能仅限此小区业主使用");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 登录操作，登录后跳到相应的界面
	 * 
	 * @param nextClass 登录后要打开的界面
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every grid item requires login; after login the user is not returned to the tapped item.
		if (!SharedPrefUtil.checkLogin(mContext)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {

			String tempServiceId = serviceList.get(position).getId();
			String tempServiceName = serviceList.get(position).getName();
			Intent detailintent = new Intent();
			// Id "0" marks built-in services told apart by name; any other id opens the generic
			// detail screen with that id. For example id "7" opens the detail page with serviceId
			// "7", while an id "0" entry with an unmatched name opens nothing.
			if (tempServiceId.equals("0") && tempServiceName.equals("手机充值")) {

				detailintent.setClass(mContext, OfPayOrderActivity.class);
				startActivity(detailintent);
			} else if (tempServiceId.equals("0") && tempServiceName.equals("水电煤")) {
				detailintent.setClass(mContext, CostOfLivingActivity.class);
				startActivity(detailintent);
			} else if (tempServiceId.equals("0") && tempServiceName.equals("加油卡")) {
				detailintent.setClass(mContext, GasChooseActivity.class);
				startActivity(detailintent);
			} else if (!tempServiceId.equals("0")) {
				detailintent.setClass(mContext, AddedValueDetailActivity.class);
				detailintent.putExtra("serviceId",
						serviceList.get(position).getId());
				startActivity(detailintent);
			}
		}
	}

	/**
	 * 连按2次返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mExitTime 0, a press at 10000 ms gives 10000 > 2000, shows the toast
			// and stores 10000; a second press at 11500 ms gives 1500 and ends the process through
			// System.exit.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(HomeCompanyActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			// Returning true consumes the back key, so the activity is never finished the normal
			// way by back presses.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws the service grid straight from the outer serviceList, so notifyDataSetChanged after a
	 * replacement is enough to refresh it.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		CompanyServiceBean companyServiceBean;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return serviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; callers look up serviceList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their child views kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.service_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ivServiceImg = (CircularImage) convertView
						.findViewById(R.id.ivServiceImg);
				viewHolder.tvServiceName = (TextView) convertView
						.findViewById(R.id.tvServiceName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			companyServiceBean = serviceList.get(position);
			viewHolder.tvServiceName.setText(companyServiceBean.getName());
			// Two built-in names get bundled icons; every other entry, including other id "0"
			// entries, loads its remote image with the "!icon.jpg" suffix.
			if (companyServiceBean.getId().equals("0")
					&& companyServiceBean.getName().equals("手机充值")) {
				viewHolder
						.ivServiceImg
						.setBackgroundResource(R.drawable.icon_company_charge_android);
			} else if (companyServiceBean.getId().equals("0")
					&& companyServiceBean.getName().equals("水电煤")) {
				viewHolder
						.ivServiceImg
						.setBackgroundResource(R.drawable.icon_company_water_android);
			} else {
				((CommonApplication) getApplicationContext())
						.getImgLoader()
						.DisplayImage(
								companyServiceBean.getImg()
										+ "!icon.jpg",
								viewHolder.ivServiceImg);
			}

			return convertView;
		}
	}

	static class ViewHolder {
		CircularImage ivServiceImg;
		TextView tvServiceName;
	}

	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", SharedPrefUtil
						.getCompanyId(mContext)));
				BusinessHelper helper = new BusinessHelper();
				// A SystemException is only logged, leaving the result null, which onPostExecute
				// reports as a load failure.
				object = helper.call("company/view", parameters);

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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The company's name and image are saved to preferences, so findView can
						// show them from cache on the next launch, before fillData refreshes the
						// views.
						companyBean = JSON.parseObject(result
								.getJSONObject("company").toString(),
								CompanyBean.class);
						SharedPrefUtil.setCompanyName(mContext,
								companyBean.getName());
						SharedPrefUtil.setLocationImg(mContext,
								companyBean.getImg());
						fillData();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("error"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadServiceListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Asks for services in category 1 at the user's stored location.
				parameters.add(new PostParameter("query.serveCategoryId", 1));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("serve/list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// Set on any non-null reply, even a failed one, so a server error still lets the
				// spinner hide once the notice task also replies.
				service = true;
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CompanyServiceBean> temp = CompanyServiceBean
								.constractList(result.getJSONArray("serves"));
						// The old list is emptied before the field is pointed at the new one, then
						// the new list is cached under the key findView reads and the grid
						// redrawn.
						serviceList.clear();
						serviceList = temp;
						CustomSharedPref.setData(mContext, "serviceList", serviceList);
						mylistAdapter.notifyDataSetChanged();
					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status empties both the grid and its cache, so the next launch
						// does not show stale services.
						serviceList.clear();
						CustomSharedPref.setData(mContext, "serviceList", serviceList);
						mylistAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
				// A null reply leaves the flag unset, so the spinner stays visible unless the
				// cache check in findView already hid it.
				if (service && post) {
					progressbar.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadNewestLocationAnnounceTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil
						.getLocationId(mContext)));
				// Page size 1 sorted by addTime descending returns only the newest notice.
				parameters.add(new PostParameter("query.pagesize", "1"));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("post/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				post = true;
				try {
					// The notice row is shown only for a SUCCESS with at least one post; a SUCCESS
					// with an empty array, or a FAIL, hides the whole row.
					if (result != null && result.getInt("status") == Constants.SUCCESS && result.getJSONArray("posts").length() > 0) {
						List<PostBean> temp = PostBean.constractList(result
								.getJSONArray("posts"));
						// The newest notice is cached under the key findView reads, so it appears
						// at once on the next launch.
						postList = temp;
						CustomSharedPref.setData(mContext, "postList", postList);
						// 当标题为空时，显示为“小区公告”
						if(!StringUtil.isBlank(postList.get(0).getTitle())){
							tvAnnounceMsg.setText(postList.get(0).getTitle());
						}else{
							tvAnnounceMsg.setText("小区公告");
						}
						((CommonApplication) getApplicationContext())
								.getImgLoader().DisplayImage(
										postList.get(0).getImg()
												+ "!icon.jpg",
										ivAnnounceImg);
						llCLocationAnnounce.setVisibility(View.VISIBLE);

					} else if (result != null && (result.getInt("status") == Constants.FAIL || result.getInt("status") == Constants.SUCCESS)) {
						llCLocationAnnounce.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeCompanyActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
				// Unlike the service task, a null reply here shows no toast and leaves the post
				// flag unset.
				if (service && post) {
					progressbar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 查询登录用户是否有绑定地址
	 * 
	 */
	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Both the token and the current location are sent, so the result reflects
				// addresses at this location only.
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(HomeCompanyActivity.this)));
				parameters.add(new PostParameter("query.locationId", SharedPrefUtil
						.getLocationId(HomeCompanyActivity.this)));
				BusinessHelper helper = new BusinessHelper();
				object = helper.call("address/mine", parameters);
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
					// hasAddress becomes true only when the list holds at least one address; a
					// FAIL status sets it false, and a null reply leaves the previous value.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {

						List<AddressBean> temp = AddressBean
								 .constractList(result.getJSONArray("addresses"));
						//status ==1，返回地址列表
						hasAddress = temp.size()>0;
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						//status ==0,返回失败
							hasAddress = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeCompanyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(HomeCompanyActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	class LoadPaymentOpenTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				BusinessHelper helper = new BusinessHelper();
				// Sends no parameters; the server decides whether payment is open.
				object = helper.call("payment-detail/open", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
			if(result!=null){
					// SUCCESS opens the payment entry; FAIL keeps it closed and stores the server
					// message for the tap toast. A null reply keeps the previous state and
					// message.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						isOpenPayment = true;
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						isOpenPayment=false;
						strPaymentMsg=result.getString("msg");
					}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
