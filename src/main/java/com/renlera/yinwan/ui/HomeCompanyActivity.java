/*
 * Drives a property-services home screen that shows the community and company header, a grid of
 * services, the newest announcement and a row of entry points to other screens. findView first
 * fills the views from values saved in shared preferences and from the lists cached under
 * "serviceList" and "postList". Each onResume then starts background tasks whose onPostExecute
 * callbacks overwrite those views, refresh the caches and set the flags hasAddress and
 * isOpenPayment. Click handlers read those flags with the login state to open the target screen,
 * redirect to login or show an add-address dialog. The back key needs two presses within two
 * seconds to end the process.
 */
package com.renlera.yinwan.ui;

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
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.CompanyBean;
import com.renlera.yinwan.bean.CompanyServiceBean;
import com.renlera.yinwan.bean.PostBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CommonDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header button and the entry rows, and as the item
 * listener for the service grid, so onClick and onItemClick dispatch on which view was touched.
 */
public class HomeCompanyActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout llWuYe;
	private GridView gvServiceList;
	/**
	 * Shared by the activity and MyListAdapter: the adapter reads this field on every call, so
	 * pointing it at a new list and calling notifyDataSetChanged is enough to redraw the grid.
	 */
	private List<CompanyServiceBean> serviceList = new ArrayList<CompanyServiceBean>();
	private MyListAdapter mylistAdapter;
	private TextView tvCompanyname, tvCompanyDescription;
	private CircularImage ivCompanyImg;
	private ImageView btnmoreleft;
	private Button btnmoreright;
	private TextView tvmoreleft, tvMore;
	private CompanyBean companyBean;
	private LinearLayout llVisit, llCLocationAnnounce, llCFeedback, llCPay,
			llCRepair;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;
	private int supportNumber = 0;
	ImageView ivAnnounceImg;
	TextView tvAnnounceMsg;
	/**
	 * Each becomes true once its task (announcement or service list) gets a non-null response; the
	 * progress bar is hidden there only when both are true, whichever finishes last.
	 */
	private Boolean post = false, service = false;
	List<PostBean> postList = new ArrayList<PostBean>();
	/**
	 * False until LoadAddressListTask reports at least one address for the current location; it
	 * gates the repair, feedback, payment and announcement rows.
	 */
	private Boolean hasAddress = false;

	/**
	 * Static so that the static newPost can reach the context and badge of the last created
	 * instance; both are set again by every onCreate.
	 */
	private static Context mContext;
	private static TextView new_post;

	/**
	 * Stays false with the default message until LoadPaymentOpenTask gets a SUCCESS status; a FAIL
	 * status swaps in the server's message, which is shown when the pay row is tapped.
	 */
	private Boolean isOpenPayment = false;
	private String strPaymentMsg = "功能开发中";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_layout);
		// initContext must run before findView, which passes mContext to the cache reads, the
		// adapter and the preference reads.
		initContext();
		findView();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@SuppressWarnings("unchecked")
	public void findView() {
		super.findView();

		// Reads back the lists the tasks store under these same keys, so the last known services
		// and announcement appear before any network reply.
		serviceList = (List<CompanyServiceBean>) CustomSharedPref.getData(
				mContext, "serviceList", serviceList);
		postList = (List<PostBean>) CustomSharedPref.getData(mContext,
				"postList", postList);

		// With cached services there is already something to show, so the progress bar is hidden
		// at once instead of waiting for both tasks.
		if (serviceList.size() > 0) {
			progressbar.setVisibility(View.GONE);
		}

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("");// title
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

		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setVisibility(View.GONE);

		// Only the first cached post is used, matching the announcement task, which asks for a
		// single post.
		if (postList.size() > 0) {
			tvAnnounceMsg.setText(postList.get(0).getTitle());
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(postList.get(0).getImg() + "!icon.jpg",
							ivAnnounceImg);
		}
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(
						SharedPrefUtil.getLocationImg(mContext) + "!small.jpg",
						ivCompanyImg);
		tvCompanyname.setText(SharedPrefUtil.getLocationName(mContext)
				+ "物业服务中心");
		tvmoreleft.setText(SharedPrefUtil.getCompanyName(mContext));

		// Kept in a static field so newPost can toggle the same badge.
		new_post = ((TextView) findViewById(R.id.new_post));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check network
		if (NetUtil.checkNet(this)) {
			// 网络连接
			new LoadCompanyViewTask().execute();
			new LoadServiceListTask().execute();
			new LoadNewestLocationAnnounceTask().execute();
			new LoadPaymentOpenTask().execute();
		} else {
			// 网络未连接
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}

		// The address request carries an access token, so it runs only when logged in; otherwise
		// hasAddress keeps its last value, which is false on a fresh instance.
		if (NetUtil.checkNet(this) && SharedPrefUtil.checkLogin(this)) {
			new LoadAddressListTask().execute();
		}

		// 检查是否是否是新的 post
		if (SharedPrefUtil.getNewPost(mContext) != null
				&& SharedPrefUtil.getNewPost(mContext).equals("true")) {
			new_post.setVisibility(View.VISIBLE);
		} else {
			new_post.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the badge through the static fields; it relies on findView having run at least
	 * once, since new_post and mContext are null before that.
	 */
	public static void newPost() {
		if (SharedPrefUtil.getNewPost(mContext).equals("true")) {
			new_post.setVisibility(View.VISIBLE);
		} else {
			new_post.setVisibility(View.GONE);
		}

	}

	/**
	 * Called only from LoadCompanyViewTask after companyBean has been parsed, so companyBean must
	 * be non-null here for the description line.
	 */
	public void fillData() {
		super.fillData();

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(
						SharedPrefUtil.getLocationImg(mContext) + "!small.jpg",
						ivCompanyImg);
		tvCompanyname.setText(SharedPrefUtil.getLocationName(mContext)
				+ "物业服务中心");
		tvCompanyDescription.setText("由" + companyBean.getFullname()
				+ "提供物业服务");

		tvmoreleft.setText(SharedPrefUtil.getCompanyName(mContext));

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:// 打电话
			// A blank stored phone number shows a toast instead of opening the dialer; ACTION_DIAL
			// only fills in the number and leaves placing the call to the user.
			if (!StringUtil.isBlank(SharedPrefUtil
					.getLocationPhone(mContext))) {
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_DIAL); // ACTION_DIAL
				intent1.setData(Uri.parse("tel:"
						+ SharedPrefUtil.getLocationPhone(mContext)));
				startActivity(intent1);
			} else {
				ToastUtil.showShort(mContext, "暂无物业公司电话");
			}
			break;
		case R.id.llWuYe:
			Intent intentWuYe = new Intent(mContext,
					WuYeIntroduceActivity.class);
			startActivity(intentWuYe);

			break;

		case R.id.llCLocationAnnounce:
			// Three gates in order: logged in, an address in this community, and both a location
			// id and a user id present. Failing the first opens login, the second shows the
			// add-address dialog, the third shows a no-announcement toast.
			if (SharedPrefUtil.checkLogin(this)) {

				if (hasAddress) {
					if (!StringUtil.isBlank(SharedPrefUtil
							.getLocationId(mContext))
							&& !StringUtil.isBlank(SharedPrefUtil
									.getUserBean(mContext).getId())) {
						// Clearing the new-post flag before leaving makes onResume hide the badge
						// when this screen is shown again.
						SharedPrefUtil.setNewPost(mContext, "false");
						Intent intentOpen = new Intent(mContext,
								UrlWebView.class);
						// The web page gets the location id, a fixed platform value and the access
						// token as query parameters.
						intentOpen
								.putExtra(
										"url",
										"http://api.community-app.example/post/?locationId="
												+ SharedPrefUtil
														.getLocationId(mContext)
												+ "&platform=android"
												+ "&accessToken="
												+ SharedPrefUtil
														.getToken(mContext));
						intentOpen.putExtra("title", "小区公告");
						startActivity(intentOpen);
					} else {
						Toast.makeText(mContext, "该小区暂无公告",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showAlertDialog();
				}
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;

		case R.id.tvMore:
			if (SharedPrefUtil.checkLogin(this)) {

				if (!StringUtil.isBlank(SharedPrefUtil
						.getLocationId(mContext))) {
					Intent intentOpen = new Intent(mContext,
							UrlWebView.class);
					intentOpen
							.putExtra(
									"url",
									"http://api.community-app.example/post/?locationId="
											+ SharedPrefUtil
													.getLocationId(mContext)
											+ "&platform=android"
											+ "&accessToken="
											+ SharedPrefUtil
													.getToken(mContext));
					intentOpen.putExtra("title", "小区公告");
					startActivity(intentOpen);
				} else {
					Toast.makeText(mContext, "该小区暂无公告", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				LoginAction(UrlWebView.class);
			}
			break;

		case R.id.llCPay:

			// The payment switch is checked before login, so until LoadPaymentOpenTask reports the
			// feature open, every tap only shows strPaymentMsg.
			if(!isOpenPayment){
				ToastUtil.showShort(mContext, strPaymentMsg);
				return;
			}
			
			if (SharedPrefUtil.checkLogin(mContext)) {
				String vipFlag = SharedPrefUtil.getUserVip(mContext);
				// Only users whose stored VIP flag is the string "true" get past this point; any
				// other value shows the apply-for-card toast.
				if (vipFlag.equals("true")) {

					if (hasAddress) {
						Intent intentPayCost = new Intent(mContext,
								PropertyPayCostMain.class);
						startActivity(intentPayCost);
					} else {
						showAlertDialog();
					}
				} else {
					Toast.makeText(mContext, "请先申请会员卡或等待审核", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Goes through LoginAction, which passes the pay screen along with the login
				// intent, unlike the announcement row, which opens LoginActivity bare.
				LoginAction(PropertyPayCostMain.class);
			}
			break;

		case R.id.llCRepair:
			if (SharedPrefUtil.checkLogin(mContext)) {

				if (hasAddress) {
					intent = new Intent(mContext,
							CompanyRepairAllActivity.class);
					startActivity(intent);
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
	 * Shown when a logged-in user has no address here; the positive button checks login again when
	 * pressed, then opens the add-address screen or login.
	 */
	public void showAlertDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(
				HomeCompanyActivity.this);
		builder.setPositiveButton("添加地址", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (SharedPrefUtil.checkLogin(mContext)) {
					startActivity(new Intent(mContext, AddressAddActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
				dialog.dismiss();
			}
		});
		builder.setTitle("提示");
		builder.setMessage("本功能仅限此小区业主使用");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void supportCompanyAction() {
		Intent supportintent = new Intent(mContext,
				CompanySupportActivity.class);
		supportintent.putExtra("supportNum", supportNumber);
		startActivity(supportintent);
	}

	// 需要登陆的线转
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Any grid tap while logged out opens login with no follow-up target, unlike LoginAction.
		if (!SharedPrefUtil.checkLogin(mContext)) {
			// 线转登陆界面
			Intent intentlogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentlogin);
		} else {

			String tempServiceId = serviceList.get(position).getId();
			String tempServiceName = serviceList.get(position).getName();

			Intent detailintent = new Intent();

			// Id "0" marks built-in services told apart by name; for example, id "0" with the name
			// "水电煤" opens CompanyPayListActivity. An id-"0" item with any other name starts
			// nothing, and any non-zero id opens the detail screen with that id.
			if (tempServiceId.equals("0") && tempServiceName.equals("手机充值")) {
				detailintent.setClass(mContext, OfPayOrderActivity.class);
				startActivity(detailintent);
			} else if (tempServiceId.equals("0")
					&& tempServiceName.equals("水电煤")) {
				detailintent.setClass(mContext, CompanyPayListActivity.class);
				startActivity(detailintent);
			} else if (tempServiceId.equals("0")
					&& tempServiceName.equals("加油卡")) {
				detailintent.setClass(mContext, CompanyGasCardActivity.class);
				startActivity(detailintent);
			} else if (!tempServiceId.equals("0")) {
				detailintent.setClass(mContext, WuYeDetailActivity.class);
				detailintent.putExtra("serviceId", serviceList.get(position)
						.getId());
				startActivity(detailintent);
			}
		}

	}

	/** 重写返回键事件，实现2次back键，退出整个应用程序功能 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Worked case: with mExitTime at 0, a first press at 10000 ms gives a gap of 10000 > 2000,
		// so the hint shows and mExitTime becomes 10000; a second press at 11500 gives 1500, so
		// the process exits. Returning true keeps the default back handling from finishing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds grid cells from the outer serviceList, recycling convertView through a ViewHolder
	 * kept in its tag so view lookups by id happen only when a cell is first inflated.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {

			this.mContext = context;
		}

		@Override
		public int getCount() {
			return serviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; onItemClick reads serviceList directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		CompanyServiceBean companyServiceBean;
		ViewHolder viewHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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

			// Two built-in services use bundled icons; every other item, including other id-"0"
			// entries, loads its image from the stored address with a suffix appended.
			if (companyServiceBean.getId().equals("0")
					&& companyServiceBean.getName().equals("手机充值")) {
				viewHolder.ivServiceImg
						.setBackgroundResource(R.drawable.icon_company_charge_android);
			} else if (companyServiceBean.getId().equals("0")
					&& companyServiceBean.getName().equals("水电煤")) {
				viewHolder.ivServiceImg
						.setBackgroundResource(R.drawable.icon_company_water_android);
			} else {
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(
								companyServiceBean.getImg() + "!small.jpg",
								viewHolder.ivServiceImg);

			}

			return convertView;
		}

	}

	/**
	 * Asks for one post at the current location, sorted by addTime descending, so the single
	 * result is the newest announcement.
	 */
	class LoadNewestLocationAnnounceTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				postparams.add(new PostParameter("query.pagesize", "1"));
				postparams.add(new PostParameter("query.order", "addTime"));
				postparams.add(new PostParameter("query.desc", "true"));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("post/search", postparams);
			} catch (SystemException e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null response leaves post false, so this task cannot hide the progress bar until a
			// later resume gets a reply.
			if (result != null) {
				post = true;
				try {
					// SUCCESS with at least one post shows it and saves the list; FAIL, or SUCCESS
					// with an empty posts array, hides the row; RELOGIN shows the server message
					// and opens login with this screen as the target.
					if (result.getInt("status") == Constants.SUCCESS && result.getJSONArray("posts").length() > 0) {
						List<PostBean> temp = PostBean
								.constractList(result.getJSONArray("posts"));
						postList = temp;
						CustomSharedPref.setData(mContext, "postList", postList);

						// A blank title falls back to a generic label, so the row never shows
						// empty text.
						if (!StringUtil.isBlank(postList.get(0).getTitle())) {
							tvAnnounceMsg.setText(postList.get(0).getTitle());
						} else {
							tvAnnounceMsg.setText("小区公告");
						}

						((CommonApplication) getApplicationContext())
								.getImgLoader().DisplayImage(
										postList.get(0).getImg() + "!icon.jpg",
										ivAnnounceImg);
						llCLocationAnnounce.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.FAIL || result.getInt("status") == Constants.SUCCESS) {

						llCLocationAnnounce.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.RELOGIN) {
						// token expired
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeCompanyActivity.class);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (SystemException e) {

					e.printStackTrace();
				}
				if (service && post)
					progressbar.setVisibility(View.GONE);
			}

		}

	}

	class LoadServiceListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));

				BusinessHelper helper = new BusinessHelper();
				result = helper.call("company-service/list", postparams);
			} catch (SystemException e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				service = true;
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CompanyServiceBean> temp = CompanyServiceBean
								.constractList(result
										.getJSONArray("companyServices"));
						// Empties the old list object, points the field at the freshly parsed
						// list, then saves that list to the cache and redraws the grid.
						serviceList.clear();
						serviceList = temp;
						CustomSharedPref.setData(mContext, "serviceList", serviceList);
						mylistAdapter.notifyDataSetChanged();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						// token expired
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						LoginAction(HomeCompanyActivity.class);
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {

					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
				// service is set only on a non-null response; a null result shows a load-failure
				// toast and leaves service false.
				if (service&&post)
					progressbar.setVisibility(View.GONE);
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	static class ViewHolder {
		CircularImage ivServiceImg;
		TextView tvServiceName;
	}

	/**
	 * Loads the company record by the stored company id; on SUCCESS fastjson parses it into
	 * CompanyBean, its name is saved to preferences, and fillData redraws the header.
	 */
	class LoadCompanyViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("id", SharedPrefUtil
						.getCompanyId(mContext)));
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("company/view", postparams);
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
						companyBean = JSON.parseObject(
								result.getJSONObject("company").toString(),
								CompanyBean.class);
						// write data
						SharedPrefUtil.setCompanyName(mContext,
								companyBean.getName());
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status shows the server's "error" field; any other status changes
						// nothing.
						Toast.makeText(mContext, result.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		protected LoadAddressListTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject result = null;
			try {
				// 获取当前登录用户的所有地址信息
				List<PostParameter> params1 = new ArrayList<PostParameter>();
				// Sends the access token together with the location id, so the request is scoped
				// to the logged-in user and the current community.
				params1.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(HomeCompanyActivity.this)));
				params1.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(HomeCompanyActivity.this)));

				BusinessHelper helper = new BusinessHelper();
				result = helper.call("address/mine", params1);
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

						List<AddressBean> temp = AddressBean
								.constractList(result.getJSONArray("addresses"));
						// An empty array counts as no address; statuses other than SUCCESS and
						// FAIL leave hasAddress unchanged.
						hasAddress = temp.size() > 0;
					} else if (result.getInt("status") == Constants.FAIL) {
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
	
	class LoadPaymentOpenTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// The request carries no parameters, so the answer does not depend on the user or
				// the location.
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				BusinessHelper helper = new BusinessHelper();
				result = helper.call("payment-detail/open", postparams);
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
					// A null response or any other status keeps the previous values, so a failed
					// request leaves payment closed on a fresh instance.
					if (result.getInt("status") == Constants.SUCCESS) {

						isOpenPayment = true;
					} else if (result.getInt("status") == Constants.FAIL) {
						isOpenPayment = false;
						strPaymentMsg = result.getString("msg");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
	}
}
