/*
 * Shows the user's verified address and the unpaid property fees for that house, filtered by a
 * category and a year picked from two popup lists, and sends the selected fees to a payment web
 * page. onCreate wires the views in findView, then LoadAddressMineTask fetches verified addresses,
 * picks the stored address id or else the first one, sets houseId and starts LoadPaymentDetailTask
 * and LoadPaymentCategoryTask. The fields houseId, categoryName and year form the detail query;
 * changing category, year or address clears paymentList, resets the total text and starts a new
 * detail load. The pay button reads the selected ids and amounts from the current
 * PropertyPayCostAdapter.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.PropertyCategoryAdapter;
import com.renlera.yinwan.adapter.PropertyPayCostAdapter;
import com.renlera.yinwan.adapter.PropertyYearAdapter;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.PaymentDetailBean;
import com.renlera.yinwan.bean.PaymentProjectBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费
 */
public class PropertyCostActivity extends UIBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Holds the activity itself; the listeners and the address and category tasks use it as their
	 * context.
	 */
	private Context mContext = this ;
	private Button btnmoreright;// 云缴费
	private LinearLayout llmoreback;// 返回
	private TextView tvmoreleft;// 标题

	private LinearLayout llHasAddress;
	private TextView tvNoAddress;// 暂无地址
	private LinearLayout llChangeAddress;// 更换地址
	private TextView tvPropertyUserInfo;// 地址用户信息
	private TextView tvPropertyLocationName;// 地址详细信息
	private CircularImage ivPropertyUserPhoto;// 用户头像
	private TextView tvPropertyCompanyName;// 地址公司

	private LinearLayout llCategory ;// 物业分类
	private TextView tvCategory; // 物业分类
	private ImageView ivCategorytop;// 分类箭头

	private LinearLayout llYear ; // 年份
	private TextView tvYear ;// 年份
	private ImageView ivYearTop;// 年份箭头

	private TextView tvNoArrearage ; // 暂时无欠费，尽情享受生活
	private ListView lvArrearage ; // 欠缴费用
	private CheckBox cbAllSelect ;// 全选按钮
	private TextView tvAllPrice ; // 合计
	private Button btnToPay ; // 去缴费
	/**
	 * Request code passed to startActivityForResult when opening the address list and matched in
	 * onActivityResult.
	 */
	public static final int ADDRESSCHANGE = 3023;
	private ListView lvpropertyCategory ;
	private View categoryPopupView;
    private PopupWindow popupWindowCategory;

	private ListView lvPropertyYear;
	private View yearPopupView;
    private PopupWindow popupWindowYear;
	
	private View showPopupLine;
	
	private PropertyCategoryAdapter propertyCategoryAdapter;
	private PropertyYearAdapter propertyYearAdapter;
	private PropertyPayCostAdapter propertyPayCostAdapter;
	private ImageView ivCategoryPopup;
	private ImageView ivYearPopup;
	// 存储标题列表
	List<PaymentProjectBean> paymentCategoryList = new ArrayList<PaymentProjectBean>();
	// 存储年份列表
	List<String> yearList = new ArrayList<String>();
	// 欠费列表
	List<PaymentDetailBean> paymentList = new  ArrayList<PaymentDetailBean>();

	/**
	 * Empty until an address is loaded; the cloud payment button refuses to continue while it is
	 * blank, and it is sent as query.houseId.
	 */
	private String houseId = "";
	/**
	 * An empty value stands for all categories; choosing position 0 in the category list resets it
	 * to "".
	 */
	private String categoryName = "";
	/**
	 * Starts as the current year in findView and is changed by the year popup; the detail task
	 * reads it on its background thread, so a query uses the value current when that thread runs.
	 */
	private String year = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertycost);
		// findView must run before the address task starts, because that task's onPostExecute
		// writes into the views looked up there.
		findView();
		// 查询我所关联的地址
		new LoadAddressMineTask().execute();
	}

	@Override
	public void findView() {
		super.findView();

		// 默认地址
		tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);
		llHasAddress = (LinearLayout) findViewById(R.id.llHasAddress);
		llChangeAddress = (LinearLayout) findViewById(R.id.llChangeAddress);
		llChangeAddress.setOnClickListener(this);
		tvPropertyUserInfo = (TextView) findViewById(R.id.tvPropertyUserInfo);
		tvPropertyLocationName = (TextView) findViewById(R.id.tvPropertyLocationName);
		tvPropertyCompanyName = (TextView) findViewById(R.id.tvPropertyCompanyName);
		ivPropertyUserPhoto = (CircularImage) findViewById(R.id.ivPropertyUserPhoto);
		((CommonApplication) getApplication()).getImgLoader()
				.DisplayImage(SharedPrefUtil.getPhoto(mContext),
						ivPropertyUserPhoto);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业缴费");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("云缴费");
		btnmoreright.setOnClickListener(this);


		llCategory = (LinearLayout) findViewById(R.id.llCategory);
		llCategory.setOnClickListener(this);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		ivCategorytop = (ImageView) findViewById(R.id.ivCategorytop);
		
		// The popup content is inflated once and reused; a new PopupWindow wrapping it is built on
		// each open in initCategoryPopup.
		categoryPopupView =LayoutInflater.from(mContext).inflate(R.layout.property_category_popuwindow, null);
		lvpropertyCategory = (ListView) categoryPopupView.findViewById(R.id.lvpropertyCategory);
		ivCategoryPopup = (ImageView) categoryPopupView.findViewById(R.id.ivPopup);
		// Touching the popup image closes the popup; returning false lets the touch continue on,
		// and the catch only logs anything dismiss throws.
		ivCategoryPopup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					popupWindowCategory.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		lvpropertyCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the name already shown skips the reload, and the popup is closed either
				// way.
				if (tvCategory.getText().toString().equals(paymentCategoryList.get(position).getName())) {
					
				}else {
					tvCategory.setText(paymentCategoryList.get(position).getName());
					// The list is cleared before reloading because the detail task appends its
					// results with addAll.
					paymentList.clear();
					tvAllPrice.setText("合计：￥0.0");
					// Position 0 is the "全部分类" entry that LoadPaymentCategoryTask puts at the head
					// of the list, so it maps to an empty categoryName.
					if(position == 0){
						categoryName = "";
					}else{
						categoryName = paymentCategoryList.get(position).getName();
					}
					if (propertyCategoryAdapter != null) {
						propertyCategoryAdapter.setIsCheckName(paymentCategoryList.get(position).getName());
					}
					new LoadPaymentDetailTask(mContext,houseId).execute();
				}
				popupWindowCategory.dismiss();
			}
		});
		
		// DateUtil.getYear must give a numeric string, since it is parsed with Integer.valueOf a
		// few lines below.
		year = DateUtil.getYear();
		

		llYear = (LinearLayout) findViewById(R.id.llYear);
		llYear.setOnClickListener(this);
		tvYear = (TextView) findViewById(R.id.tvYear);
		tvYear.setText(year);
		ivYearTop = (ImageView) findViewById(R.id.ivYearTop);


		// Builds six years around the current one: for a current year N the list is N-3 through
		// N+2, so the current year sits at index 3.
		int curYear = Integer.valueOf(year).intValue();
		yearList.add(String.valueOf(curYear-3));
		yearList.add(String.valueOf(curYear-2));
		yearList.add(String.valueOf(curYear-1));
		yearList.add(String.valueOf(curYear));
		yearList.add(String.valueOf(curYear+1));
		yearList.add(String.valueOf(curYear+2));
		
		// A second instance of the same layout as the category popup, so the year list is found
		// under the category list's id.
		yearPopupView =LayoutInflater.from(mContext).inflate(R.layout.property_category_popuwindow, null);
		lvPropertyYear = (ListView) yearPopupView.findViewById(R.id.lvpropertyCategory);
		propertyYearAdapter = new PropertyYearAdapter(mContext, yearList);
		// Marks the starting year as checked so the list highlights the year shown in tvYear.
		propertyYearAdapter.setIsCheckYear(year);
		lvPropertyYear.setAdapter(propertyYearAdapter);
		ivYearPopup = (ImageView) yearPopupView.findViewById(R.id.ivPopup);
		ivYearPopup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					popupWindowYear.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		lvPropertyYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing the year already shown only closes the popup; any other year clears the
				// list and reloads with the new year.
				if (tvYear.getText().toString().equals(yearList.get(position))) {
				}else {
					tvYear.setText(yearList.get(position));
					paymentList.clear();
					tvAllPrice.setText("合计：￥0.0");
					year = yearList.get(position);
					if (propertyYearAdapter != null) {
						propertyYearAdapter.setIsCheckYear(yearList.get(position));
					}

					new LoadPaymentDetailTask(mContext,houseId).execute();
				}
				popupWindowYear.dismiss();
			}
		});
		

		// Shared anchor below which both popups are dropped.
		showPopupLine = findViewById(R.id.showPopup);

		tvNoArrearage = (TextView) findViewById(R.id.tvNoArrearage);
		lvArrearage = (ListView) findViewById(R.id.lvArrearage);
		cbAllSelect = (CheckBox) findViewById(R.id.cbAllSelect);
		cbAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The adapter exists only after the first detail response, so check-all does
				// nothing before then.
				if (propertyPayCostAdapter != null) {
					propertyPayCostAdapter.setAllChecked(isChecked);
				}
			}
		});

		// This label is passed to each new PropertyPayCostAdapter and set back to the zero text
		// whenever paymentList is cleared.
		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		cbAllSelect = (CheckBox) findViewById(R.id.cbAllSelect);
		cbAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (propertyPayCostAdapter != null) {
					propertyPayCostAdapter.setAllChecked(isChecked);
				}
			}
		});
		btnToPay = (Button) findViewById(R.id.btnToPay);
		btnToPay.setOnClickListener(this);

	}

	@Override
	public void fillData() {
		super.fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each resume; it is set to true only just before the address list is opened
		// from this screen.
		Constants.VERIFYINTENT = false;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright: // 云缴费
			// A blank houseId means no verified address was loaded, so the cloud payment screen is
			// not opened.
			if(StringUtil.isBlank(houseId)){
				ToastUtil.showShort(mContext, "暂无已验证地址");
				break;
			}
			Intent intentCloud = new Intent();
			intentCloud.setClass(mContext, ProPertyCloudeActivity.class);
			// Passes the house id and the three header texts as shown on screen, so the next
			// screen shows the same address.
			intentCloud.putExtra("housId", houseId)
					.putExtra("UserInfo",
							tvPropertyUserInfo.getText()
									.toString())
					.putExtra("LocationInfo",
							tvPropertyLocationName.getText()
									.toString())
					.putExtra("CompanyName",
							tvPropertyCompanyName.getText()
									.toString());
			// With NO_HISTORY the cloud payment activity keeps no entry in the back stack once the
			// user leaves it.
			intentCloud.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intentCloud);
			break;
		case R.id.llChangeAddress:
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(mContext,
					AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.llCategory:

			initCategoryPopup();

			break;
		case R.id.llYear:

			initYearPopup();

			break;
		case R.id.btnToPay:
			
			// No adapter means no detail response has arrived yet, so there is nothing to select.
			if (propertyPayCostAdapter == null) {
				ToastUtil.showShort(mContext, "请先选择缴费选项");
				break;
			}
			// getIds returns at least five strings: ids, content, discount, subtotal and price at
			// indexes 0 to 4. A trailing comma is cut from the first two, e.g. "a,b," becomes
			// "a,b".
			String[] info = propertyPayCostAdapter.getIds();
			String paymentDetailIds = info[0];
			if (paymentDetailIds.endsWith(",")) {
				paymentDetailIds = paymentDetailIds.substring(0,paymentDetailIds.lastIndexOf(","));
			}
			String content = info[1];
			if (content.endsWith(",")) {
				content = content.substring(0,content.lastIndexOf(","));
			}
			String discount = info[2];
			String price = info[4];
			String subtotal = info[3];
			
			// ischeck false means no fee row is selected, even though the strings above were
			// already read.
			if (!propertyPayCostAdapter.ischeck()) {
				ToastUtil.showShort(mContext, "请先选择缴费选项");
				break;
			}

			// The payment URL is built and the web page opened only when a network is available;
			// otherwise a no-signal toast is shown.
			if (NetUtil.checkNet(mContext)) {
				
				// The URL carries the selected ids, content, amounts and the current houseId;
				// PayWebViewActivity is told which pay item it handles.
				String url = SwitchPayItem.getPaymentOrderUrl(mContext, paymentDetailIds, content, discount, price, subtotal,houseId);
				Intent payIntent = new Intent(mContext, PayWebViewActivity.class);
				payIntent.putExtra("url", url);
				payIntent.putExtra("title", "物业缴费");
				payIntent.putExtra("payItem", SwitchPayItem.PayItem.PaymentOrder);
				startActivity(payIntent);
				
			} else {
				Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void initCategoryPopup() {
		// A new focusable, full-size window is made on each open. An empty BitmapDrawable
		// background together with setOutsideTouchable lets a touch outside close the popup on
		// Android.
		popupWindowCategory = new PopupWindow(categoryPopupView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindowCategory.setOutsideTouchable(true);
        popupWindowCategory.setTouchable(true);
        popupWindowCategory.setBackgroundDrawable(new BitmapDrawable());
        popupWindowCategory.showAsDropDown(showPopupLine);
        // The dismiss listener puts the arrow back to its down image; it is flipped to the up
        // image just below while the popup is open.
        popupWindowCategory.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivCategorytop.setBackgroundResource(R.drawable.area);
			}
		});
        ivCategorytop.setBackgroundResource(R.drawable.area_up);
	}
	
	private void initYearPopup() {
		// Same set-up as initCategoryPopup, using the year popup view and arrow.
		popupWindowYear = new PopupWindow(yearPopupView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindowYear.setOutsideTouchable(true);
        popupWindowYear.setTouchable(true);
        popupWindowYear.setBackgroundDrawable(new BitmapDrawable());
        popupWindowYear.showAsDropDown(showPopupLine);
        popupWindowYear.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivYearTop.setBackgroundResource(R.drawable.area);
			}
		});
        ivYearTop.setBackgroundResource(R.drawable.area_up);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen address is read from the application cache under "address", not from the
		// returned Intent, and resultCode is not checked.
		switch (requestCode) {
		case ADDRESSCHANGE:
			// If the cache has no address, the screen keeps its current address and list.
			if (((CommonApplication) getApplicationContext()).gethmCache("address") != null) {
				llHasAddress.setVisibility(View.VISIBLE);
				tvNoAddress.setVisibility(View.GONE);
				AddressBean temp = (AddressBean) ((CommonApplication) getApplicationContext())
						.gethmCache("address");
				tvPropertyUserInfo.setText(temp.getName() + " "
						+ temp.getMobile());
				tvPropertyLocationName.setText(temp.getLocation().getName()
						+ temp.getAddr());
				tvPropertyCompanyName.setText(temp.getCompany().getName());
				// The new house id replaces the old one, so later category and year changes query
				// this house.
				houseId = temp.getHouse().getId();
				paymentList.clear();
				tvAllPrice.setText("合计：￥0.0");
				
				// Stores the chosen address id so the next LoadAddressMineTask picks this address
				// first.
				SharedPrefUtil.setAddressId(mContext, temp.getId());
				new LoadPaymentDetailTask(mContext,temp.getHouse().getId()).execute();


				((CommonApplication) getApplicationContext())
						.deletehmCache("address");
			}
		default:
			break;
		}
	}

	/**
	 * Loads the payment categories for the stored location id and fills the category popup list.
	 */
	public class LoadPaymentCategoryTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",SharedPrefUtil.getLocationId(mContext)));

				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("payment-project/search",
						parameters);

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
					// SUCCESS fills the list; FAIL shows the server message; RELOGIN shows the
					// message and opens LoginActivity; any other status does nothing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<PaymentProjectBean> temp = PaymentProjectBean
								.constractList(result
										.getJSONArray("paymentProjects"));
						paymentCategoryList = temp;

						PaymentProjectBean pay = new PaymentProjectBean();
						pay.setName("全部分类");
						
						// Inserts the "全部分类" entry at index 0, which the category click handler
						// maps to an empty categoryName.
						paymentCategoryList.add(0, pay);
						propertyCategoryAdapter = new PropertyCategoryAdapter(mContext, paymentCategoryList);
						lvpropertyCategory.setAdapter(propertyCategoryAdapter);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(mContext, LoginActivity.class));

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Loads the unpaid fee details for one house. The house id is fixed when the task is built,
	 * but categoryName and year are read from the activity when the request is made.
	 */
	public class LoadPaymentDetailTask extends
			AsyncTask<String, Void, JSONObject> {
		/**
		 * This field hides the activity's mContext inside the task; it is the context passed to
		 * the constructor.
		 */
		private Context mContext;
		private String housId;
		
		public LoadPaymentDetailTask(Context context, String housId) {
			this.mContext = context;
			this.housId = housId;
		}

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
                parameters.add(new PostParameter("query.name", categoryName));
                parameters.add(new PostParameter("query.year", year));
                parameters.add(new PostParameter("query.houseId", housId));
                // Requests pages of 100 records; no further pages are fetched.
                parameters.add(new PostParameter("query.pagesize", 100));
				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("payment-detail/mine", parameters);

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
						List<PaymentDetailBean> temp = PaymentDetailBean
								.constractList(result
										.getJSONArray("paymentDetails"));
						// Appends to the shared paymentList, so callers clear it first when a
						// fresh list is wanted.
						paymentList.addAll(temp);

						// A new adapter is built for each response and check-all is unticked, so
						// no earlier selection carries over.
						propertyPayCostAdapter = new PropertyPayCostAdapter(mContext, paymentList,tvAllPrice);
						lvArrearage.setAdapter(propertyPayCostAdapter);
						cbAllSelect.setChecked(false);
						
						lvArrearage.setVisibility(View.VISIBLE);
						tvNoArrearage.setVisibility(View.GONE);
						
						// progressbar comes from UIBaseActivity and is hidden once data is shown.
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						
						// On FAIL the empty-state text is shown and an empty adapter is set, so
						// earlier rows and selections disappear before the message appears.
						lvArrearage.setVisibility(View.GONE);
						tvNoArrearage.setVisibility(View.VISIBLE);
						paymentList.clear();
						
						propertyPayCostAdapter = new PropertyPayCostAdapter(mContext, paymentList,tvAllPrice);
						lvArrearage.setAdapter(propertyPayCostAdapter);
						cbAllSelect.setChecked(false);
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(mContext, LoginActivity.class));

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	/**
	 * Fetches the user's verified addresses for the stored location, picks one to show, and then
	 * starts the detail and category loads.
	 */
	class LoadAddressMineTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				// query.verify true limits the result to verified addresses.
				parameters.add(new PostParameter("query.verify", true));
				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("address/mine", parameters);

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
						// On SUCCESS the address panel is shown even when the returned list is
						// empty.
						tvNoAddress.setVisibility(View.GONE);
						llHasAddress.setVisibility(View.VISIBLE);
						List<AddressBean> temp = AddressBean
								.constractList(result.getJSONArray("addresses"));
						if (temp.size() > 0) {
						
							// A stored address id is looked up in the list; if no address matches,
							// the first address is used and its id is stored instead.
							if(!StringUtil.isBlank(SharedPrefUtil.getAddressId(mContext))){
								Boolean hasId = false;
								for (AddressBean address : temp) {
									if (address.getId().equals(SharedPrefUtil.getAddressId(mContext))) {
										hasId=true;
										tvPropertyUserInfo.setText(address.getName() + " "
												+ address.getMobile());
										tvPropertyLocationName.setText(address.getLocation().getName()
												+ address.getAddr());
										tvPropertyCompanyName.setText(address.getCompany().getName());
										houseId = address.getHouse().getId();
										break ;
									}
								}
								// Fallback when the stored id is not in the list: the first
								// address is shown and saved as the new choice.
								if (hasId==false) {
									tvPropertyUserInfo.setText(temp.get(0).getName() + " "
											+ temp.get(0).getMobile());
									tvPropertyLocationName.setText(temp.get(0).getLocation().getName()
											+ temp.get(0).getAddr());
									tvPropertyCompanyName.setText(temp.get(0)
											.getCompany().getName());
									houseId = temp.get(0).getHouse().getId();
									
									SharedPrefUtil.setAddressId(mContext, temp.get(0).getId());
								}
							}else{
								// With no stored id, the first address is shown and its id is
								// saved for next time.
								tvPropertyUserInfo.setText(temp.get(0).getName() + " "
										+ temp.get(0).getMobile());
								tvPropertyLocationName.setText(temp.get(0).getLocation().getName()
										+ temp.get(0).getAddr());
								tvPropertyCompanyName.setText(temp.get(0)
										.getCompany().getName());
								houseId = temp.get(0).getHouse().getId();
								
								SharedPrefUtil.setAddressId(mContext, temp.get(0).getId());
							}
								
							
							// Both loads start only when at least one address came back; they run
							// independently, and the detail load does not wait for categories
							// because categoryName starts empty.
							new LoadPaymentDetailTask(mContext,houseId).execute();
							new LoadPaymentCategoryTask().execute();

						
						}
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// FAIL shows the no-address text in place of the address panel.
						tvNoAddress.setVisibility(View.VISIBLE);
						llHasAddress.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						tvNoAddress.setVisibility(View.VISIBLE);
						llHasAddress.setVisibility(View.GONE);
						ToastUtil.showShort(mContext,
								result.getString("msg"));
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				} catch (JSONException e) {
					ToastUtil.showShort(mContext, "数据异常");
				} catch (SystemException e) {
					ToastUtil.showShort(mContext, "数据异常");
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShort(mContext, "服务器异常");
			}
		}
	}

}
