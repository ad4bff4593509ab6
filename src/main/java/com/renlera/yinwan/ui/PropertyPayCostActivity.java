/*
 * Shows the unpaid payment items for one house, lets the user filter them by payment category,
 * select some or all of them, and open a web page to pay for the selection. onCreate reads the
 * house id from the launching intent and starts two background requests. One loads the category
 * list into a popup; the other loads payment details for the current housId and categoryName into
 * the list. Picking a category, or coming back from the address list with an address in the
 * application cache, changes those shared fields and runs the detail request again. The pay button
 * reads the selection from the detail adapter and passes it as query parameters of a URL opened in
 * PropertyWebView.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.renlera.yinwan.activity.AddressListActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.adapter.PropertyCategoryAdapter;
import com.renlera.yinwan.adapter.PropertyPayCostAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.PaymentDetailBean;
import com.renlera.yinwan.bean.PaymentProjectBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.CircularImage;
import com.litesuits.android.async.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPayCostActivity extends UIBaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the address list screen; onActivityResult reacts only to this code.
	 */
	public static final int ADDRESSCHANGE = 3023;
	private Button btnToPay, btnmoreright;
	private LinearLayout llmoreback;
	private ListView lvArrearage;
	private TextView tvmoreleft, tvPropertyUserInfo,
			tvPropertyLocationName, tvPropertyCompanyName, tvPaymentCategory,
			tvNoArrearage,tvAllPrice;
	private CircularImage ivPropertyUserPhoto;
	private PopupWindow popupWindowCategory; // 缴费分类筛选
	private LinearLayout llAddressChange, llPropertyCategory;

	private View showPopup,popupNearView;
	private ListView lvpropertyCategory;
	private CheckBox cbAllSelect;
	private ImageView ivtop,ivPopup;
	/**
	 * House filter for the detail request, sent as query.houseId and as houseId in the pay URL. It
	 * starts empty, is set from the launching intent in onCreate, and is replaced by the house of
	 * an address picked later.
	 */
	private String housId = "";

	private Context myContext;
	/**
	 * Rows of the arrearage list, shared with the detail adapter. Each successful load replaces
	 * this list. A category change clears it in place so the current adapter shows nothing until
	 * the reload arrives.
	 */
	List<PaymentDetailBean> paymentList = new ArrayList<PaymentDetailBean>();
	/**
	 * Index 0 holds a placeholder inserted after loading, so popup row positions match indexes in
	 * this list.
	 */
	List<PaymentProjectBean> paymentCategoryList = new ArrayList<PaymentProjectBean>();
	private PropertyPayCostAdapter propertyPayCostAdapter;
	private PropertyCategoryAdapter propertyCategoryAdapter;
	/**
	 * Empty means no category filter; sent as query.name by the detail request.
	 */
	private String categoryName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_list_layout);
		myContext = this;
		findView();
		fillData();
		// Read before the tasks start because the detail task reads the field in its background
		// step.
		housId = getIntent().getStringExtra("housId");
		// Neither task depends on the other's result; each builds and sets its own adapter when it
		// finishes.
		new LoadPaymentDetailTask().execute();
		new LoadPaymentCategoryTask().execute();
	}

	@Override
	public void findView() {
		super.findView();
		lvArrearage = (ListView) findViewById(R.id.lvArrearage);
		tvPaymentCategory = (TextView) findViewById(R.id.tvPaymentCategory);
		btnToPay = (Button) findViewById(R.id.btnToPay);
		ivtop = (ImageView) findViewById(R.id.ivtop);
		btnToPay.setOnClickListener(this);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业缴费");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		ivPropertyUserPhoto = (CircularImage) findViewById(R.id.ivPropertyUserPhoto);
		tvPropertyUserInfo = (TextView) findViewById(R.id.tvPropertyUserInfo);
		tvPropertyLocationName = (TextView) findViewById(R.id.tvPropertyLocationName);
		tvPropertyCompanyName = (TextView) findViewById(R.id.tvPropertyCompanyName);
		llAddressChange = (LinearLayout) findViewById(R.id.llAddressChange);
		llAddressChange.setOnClickListener(this);
		
		tvNoArrearage = (TextView) findViewById(R.id.tvNoArrearage);
		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		cbAllSelect = (CheckBox) findViewById(R.id.cbAllSelect);
		// Forwards the state to the detail adapter. The adapter is null until the first detail
		// response, hence the check. The calls to setChecked(false) elsewhere also reach this
		// listener when the box was checked, clearing the adapter's selection.
		cbAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(propertyPayCostAdapter != null)
					propertyPayCostAdapter.setAllChecked(isChecked);
			}
		});
		llPropertyCategory = (LinearLayout) findViewById(R.id.llPropertyCategory);
		llPropertyCategory.setOnClickListener(this);
		
		showPopup = findViewById(R.id.showPopup);
		// Inflated once and reused as the content of every PopupWindow that initPopupwindow
		// creates.
		popupNearView = LayoutInflater.from(myContext).inflate(
				R.layout.property_category_popuwindow, null);
		lvpropertyCategory = (ListView) popupNearView.findViewById(R.id.lvpropertyCategory);
		ivPopup = (ImageView) popupNearView.findViewById(R.id.ivPopup);
		// Touching this image closes the popup and returns false so the touch is not consumed. The
		// field stays null until the popup is first shown, and the catch absorbs that case.
		ivPopup.setOnTouchListener(new View.OnTouchListener() {
			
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
			
				// Compares the shown category text with the tapped row's name, so choosing the
				// current category only closes the popup and does not reload.
				if(tvPaymentCategory.getText().toString().equals(paymentCategoryList.get(position).getName())){
					popupWindowCategory.dismiss();
				}else{
					tvPaymentCategory.setText(paymentCategoryList.get(position).getName());
					cbAllSelect.setChecked(false);
					// Empties the shown rows at once so items of the previous category are not
					// visible while the new request runs.
					paymentList.clear();
					if(propertyPayCostAdapter != null){
						propertyPayCostAdapter.notifyDataSetChanged();
					}
					// Position 0 is the placeholder, so it clears the filter. For example, tapping
					// position 2 sends the name at index 2, which is the second category from the
					// server.
					if(position == 0){
						categoryName = "";
					}else{
						categoryName = paymentCategoryList.get(position).getName();
					}
					if(propertyCategoryAdapter != null){
						// Gives the adapter the chosen name so it can mark that row in the popup.
						propertyCategoryAdapter.setIsCheckName(paymentCategoryList.get(position).getName());
					}
					new LoadPaymentDetailTask().execute();
					popupWindowCategory.dismiss();
				}
				
			}
		});
	}

	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader(
				).DisplayImage(
				SharedPrefUtil.getPhoto(this),
				ivPropertyUserPhoto);
		tvPropertyUserInfo.setText(getIntent().getStringExtra("UserInfo"));
		tvPropertyLocationName.setText(getIntent().getStringExtra(
				"LocationInfo"));
		tvPropertyCompanyName
				.setText(getIntent().getStringExtra("CompanyName"));
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag that onClick sets before opening the address list.
		Constants.VERIFYINTENT = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llAddressChange:
			Constants.VERIFYINTENT = true;
			startActivityForResult(new Intent(myContext,
					AddressListActivity.class), ADDRESSCHANGE);
			break;
		case R.id.llPropertyCategory:
			initPopupwindow();
			break;
		case R.id.btnToPay:
			// The adapter exists only after a detail response with SUCCESS or FAIL status.
			if(propertyPayCostAdapter == null){
				ToastUtil.showShort(myContext, "请先选择缴费选项");
				return ;
			}
			// The adapter returns the selection as strings: index 0 holds the ids, 1 the content,
			// 2 the discount, 3 the subtotal and 4 the price.
			String[] info=propertyPayCostAdapter.getIds();
			String paymentDetailIds = info[0];
			String content = info[1];
			String discount = info[2];
			String price = info[4];
			String subtotal = info[3];
			if(!propertyPayCostAdapter.ischeck()){
				ToastUtil.showShort(myContext, "请先选择缴费选项");
				return ;
			}
			// Opens the pay page only when a network is available; otherwise it shows a toast.
			if (NetUtil.checkNet(myContext)) {
				Intent intentOpen = new Intent(myContext, PropertyWebView.class);
				// Only content goes through encodeParam; the token, ids, discount, price, subtotal
				// and house id are appended as they are.
				intentOpen.putExtra("url", "http://api.payment.example/"
						+ "paymentRecord/add?accessToken="
						+ SharedPrefUtil.getToken(myContext)
						+ "&paymentDetailIds="
						+ paymentDetailIds
						+ "&content="
						+ encodeParam(content)
						+ "&discount="
						+ discount
						+ "&price="
						+ price
						+ "&subtotal="
						+ subtotal + "&houseId="+housId);
				intentOpen.putExtra("title", "缴费记录");
				startActivity(intentOpen);
			} else {
				Toast.makeText(myContext, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts whenever an address is in the application cache, whatever the resultCode. The entry
		// is deleted after use, so a later return with no new pick does not apply it again.
		if( requestCode == ADDRESSCHANGE && ((CommonApplication) getApplicationContext()).gethmCache("address") != null){
			
			AddressBean addressBean = (AddressBean)((CommonApplication) getApplicationContext()).gethmCache("address");
			tvPropertyUserInfo.setText(addressBean.getName() + " " + addressBean.getMobile());
			tvPropertyLocationName.setText(addressBean.getLocation().getName() + addressBean.getAddr());
			tvPropertyCompanyName.setText(addressBean.getCompany().getName());
			housId = addressBean.getHouse().getId();
			// categoryName is kept, so the reload uses the new house with the current category
			// filter.
			new LoadPaymentDetailTask().execute();
			((CommonApplication) getApplicationContext()).deletehmCache("address");
		}
		
	}
	
	/**
	 * Encodes the value as UTF-8 form data. Java platforms must support UTF-8, so the fallback to
	 * the raw value is not reached in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Each call builds a new focusable full-screen PopupWindow around the same content view.
	 * Setting a background drawable lets outside touches close it, and the header arrow switches
	 * to its up image while the popup is open.
	 */
	private void initPopupwindow() {
		popupWindowCategory = new PopupWindow(popupNearView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		popupWindowCategory.setOutsideTouchable(true);
		popupWindowCategory.setTouchable(true);
		popupWindowCategory.setBackgroundDrawable(new BitmapDrawable());
		popupWindowCategory.showAsDropDown(showPopup);
		// Restores the down arrow however the popup closes.
		popupWindowCategory.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ivtop.setBackgroundResource(R.drawable.area);
			}
		});
		ivtop.setBackgroundResource(R.drawable.area_up);
	}

	/**
	 * Loads payment categories for the stored location id; no access token is sent.
	 */
	public class LoadPaymentCategoryTask
			extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(myContext)));
				// A SystemException leaves the result null, which onPostExecute reports as a
				// server error.
				object = new BusinessHelper().call("payment-project/search",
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
					if (result.getInt("status") == Constants.SUCCESS) {
						List<PaymentProjectBean> temp = PaymentProjectBean
								.constractList(result
										.getJSONArray("paymentProjects"));
						// Replaces the list with the server's list, inserts the placeholder at
						// index 0, and rebuilds the adapter over it.
						paymentCategoryList = temp;
						PaymentProjectBean pay = new PaymentProjectBean();
						pay.setName("全部分类");
						paymentCategoryList.add(0,pay);
						propertyCategoryAdapter = new PropertyCategoryAdapter(myContext, paymentCategoryList);
						lvpropertyCategory.setAdapter(propertyCategoryAdapter);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(myContext,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(myContext,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(myContext, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(myContext, "数据异常", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					Toast.makeText(myContext, "数据异常",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(myContext, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Loads the unpaid items for the current location, house and category using the stored access
	 * token.
	 */
	public class LoadPaymentDetailTask extends AsyncTask<String, Void, JSONObject>
	 {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(myContext)));
				parameters.add(new PostParameter("accessToken",
                        SharedPrefUtil.getToken(myContext)));
				// Fixed filters: state 0 and a single page of size 100.
				parameters.add(new PostParameter("query.state", 0));
				parameters.add(new PostParameter("query.name",categoryName));
				parameters.add(new PostParameter("query.houseId", housId));
				parameters.add(new PostParameter("query.pagesize", 100));
				object = new BusinessHelper().call("payment-detail/mine",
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// Builds a new list and a new adapter each time. tvAllPrice is passed so
						// the adapter can show the total. The select-all box is reset so it
						// matches the fresh, unselected rows.
						paymentList = PaymentDetailBean
								.constractList(result
										.getJSONArray("paymentDetails"));
						propertyPayCostAdapter = new PropertyPayCostAdapter(myContext, paymentList,tvAllPrice);
						lvArrearage.setAdapter(propertyPayCostAdapter);
						cbAllSelect.setChecked(false);
						lvArrearage.setVisibility(View.VISIBLE);
						tvNoArrearage.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						lvArrearage.setVisibility(View.GONE);
						tvNoArrearage.setVisibility(View.VISIBLE);
						paymentList.clear();
						propertyPayCostAdapter = new PropertyPayCostAdapter(myContext, paymentList,tvAllPrice);
						lvArrearage.setAdapter(propertyPayCostAdapter);
						cbAllSelect.setChecked(false);
						Toast.makeText(myContext,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(myContext,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(myContext, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(myContext, "数据异常", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					Toast.makeText(myContext, "数据异常",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(myContext, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
