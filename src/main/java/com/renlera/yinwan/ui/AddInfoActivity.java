/*
 * Collects a report about a residential compound: province and city are picked from server-loaded
 * lists in drop-down grids, the reporter type from a spinner, and the rest from text fields.
 * Tapping the province label clears provincelist, starts LoadProvinceListTask and opens a popup
 * whose adapter reads that list. The city label does the same with citylist, using the province id
 * saved in shared preferences when a province is picked. The add button checks that each field is
 * filled, saves the compound name and sends the type plus one concatenated text through
 * LoadAddInfoTask; each task reports back in onPostExecute on the main thread.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.CityBean;
import com.renlera.yinwan.bean.ProvinceBean;
import com.renlera.yinwan.helper.CityHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText etxiaoquname;
	private EditText etwuyename;
	private EditText etwuyephone;
	private EditText etmobile;
	private EditText etname;

	private Button btnadd;

	private Button btnLeft2;

	private Button btnRight2;

	private TextView tvTittle2;

	private TextView tvprovince;

	private TextView tvcity;

	private PopupWindow popupWindow;
	private PopupWindow popupWindowon;

	private GridView glfenleipopup;

	private GridView glitem;

	private FLListAdapter fllAdapter;

	private CityListAdapter cityAdapter;
	private Spinner type;
	/**
	 * Reporter type sent with the report; it starts as 小区业主 and the spinner listener overwrites
	 * it. Being static, the value chosen on one instance is what the next instance of this
	 * activity starts with.
	 */
	private static String  Strnametype = "小区业主";
	private LinearLayout lladdinfo;
	/**
	 * False until the spinner delivers its first selection; the listener reads it before setting
	 * it, so only that first callback treats the selection as initial.
	 */
	private boolean typeLaidOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_plot_layout);
		findView();
	}

	public void findView() {
		super.findView();
		tvprovince = (TextView) findViewById(R.id.tvprovince);
		tvprovince.setOnClickListener(this);
		tvcity = (TextView) findViewById(R.id.tvcity);
		tvcity.setOnClickListener(this);

		btnLeft2 = (Button) findViewById(R.id.btnLeft2);
		btnLeft2.setOnClickListener(this);
		btnRight2 = (Button) findViewById(R.id.btnRight2);
		btnRight2.setVisibility(View.GONE);

		tvTittle2 = (TextView) findViewById(R.id.tvTittle2);
		tvTittle2.setText("上报小区信息");

		btnadd = (Button) findViewById(R.id.btnadd);
		btnadd.setOnClickListener(this);
		etxiaoquname = (EditText) findViewById(R.id.etxiaoquname);
		etwuyename = (EditText) findViewById(R.id.etwuyename);
		etwuyephone = (EditText) findViewById(R.id.etwuyephone);
		etmobile = (EditText) findViewById(R.id.etmobile);
		etname = (EditText) findViewById(R.id.etname);
		type = (Spinner) findViewById(R.id.type);
		lladdinfo = (LinearLayout) findViewById(R.id.lladdinfo);
		// Tapping the form background hides the soft keyboard, using the window token of whichever
		// view currently holds focus.
		lladdinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					    INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(AddInfoActivity.this.getCurrentFocus().getWindowToken(),
					    InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
				
		// The spinner entries come from R.array.province; the listener compares the selected text
		// with four literal labels, so an entry that matches none of them leaves Strnametype
		// unchanged.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.province, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		// Android reports the initial selection on layout, and this also fires on every later
		// change. 小区业主 only records the type; the other three types also open the cooperation
		// page, except on the first report after the activity is created.
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;
				String pro = (String) spinner.getItemAtPosition(position);
				boolean initial = !typeLaidOut;
				typeLaidOut = true;
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(AddInfoActivity.this,
								R.array.province,
								android.R.layout.simple_spinner_item);
				if (pro.equals("小区业主")) {
					Strnametype = "小区业主";
				} else if (pro.equals("物业公司")) {
					Strnametype = "物业公司";
					Intent Uriintent = new Intent(AddInfoActivity.this,
							UrlWebView.class);
					Uriintent.putExtra("url",
							"http://api.community-app.example/consociation");
					Uriintent.putExtra("title", "申请合作");
					if (!initial)
						startActivity(Uriintent);
				} else if (pro.equals("小区商家")) {
					Strnametype = "小区商家";
					Intent Uriintent = new Intent(AddInfoActivity.this,
							UrlWebView.class);
					Uriintent.putExtra("url",
							"http://api.community-app.example/consociation");
					Uriintent.putExtra("title", "申请合作");
					if (!initial)
						startActivity(Uriintent);
				} else if (pro.equals("代理商")) {
					Strnametype = "代理商";
					Intent Uriintent = new Intent(AddInfoActivity.this,
							UrlWebView.class);
					Uriintent.putExtra("url",
							"http://api.community-app.example/consociation");
					Uriintent.putExtra("title", "申请合作");
					if (!initial)
						startActivity(Uriintent);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvprovince:
			// Clearing first stops repeated taps from appending a second copy of the provinces.
			// The task starts before initPopWindowone creates fllAdapter; this works because
			// onPostExecute runs on the main thread only after this click handler returns, so the
			// popup opens empty and fills when the data arrives.
			provincelist.clear();
			new LoadProvinceListTask().execute();
			initPopWindowone();
			break;
		case R.id.tvcity:
			// The label still showing its placeholder 请选择省 means no province was picked; otherwise
			// the city request uses the province id that the province popup's item click stored in
			// preferences.
			if (!tvprovince.getText().toString().trim().equals("请选择省")) {
				citylist.clear();
				new LoadCityListTask(SharedPrefUtil.getProvince(this))
						.execute();
				initPopWindow();
			} else {
				Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btnadd:
			String strxiaoquname = etxiaoquname.getText().toString().trim();
			String strwuyename = etwuyename.getText().toString().trim();
			String strwuyephone = etwuyephone.getText().toString().trim();
			String strmobile = etmobile.getText().toString().trim();
			String strname = etname.getText().toString().trim();
			// Labels and values are joined with no separators. For example, 北京市 北京, compound
			// "A", property "B", phone "1", mobile "2" and name "C" give
			// "所在省市：北京市北京小区名称：A物业名称：B物业电话1个人电话：2个人姓名C".
			String strcontent = "所在省市：" + tvprovince.getText().toString().trim()
					+ tvcity.getText().toString().trim()
					+ "小区名称：" + strxiaoquname + "物业名称：" + strwuyename
					+ "物业电话" + strwuyephone + "个人电话：" + strmobile + "个人姓名"
					+ strname;
			// Only the first empty field is reported, in form order, and the request is sent only
			// when all six values are non-blank.
			if (StringUtil.isBlank(strxiaoquname)) {
				Toast.makeText(this, "请输入您的小区名称", Toast.LENGTH_SHORT).show();
				// 不能为空
			} else if (StringUtil.isBlank(strwuyename)) {
				// 不能为空
				Toast.makeText(this, "请输入物业名称", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strwuyephone)) {
				// 不能为空
				Toast.makeText(this, "请输入物业电话", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strmobile)) {
				// 不能为空
				Toast.makeText(this, "请输入您的电话", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strname)) {
				// 不能为空
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();

			} else if (StringUtil.isBlank(Strnametype)) {
				Toast.makeText(this, "请选择上报类型", Toast.LENGTH_SHORT).show();

			} else {

				// The compound name is stored in preferences before the request starts, so it
				// stays saved even if the upload then fails.
				SharedPrefUtil.setXqu(this, strxiaoquname);
				System.out.println(SharedPrefUtil.getXqu(this));
				new LoadAddInfoTask(Strnametype, strcontent).execute();
			}

			break;
		case R.id.btnLeft2:

			finish();
			break;
		case R.id.btnRight2:
			Intent intent = new Intent(this, CityChangeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds a new focusable popup, 300 pixels wide, under the province label on every tap.
	 * Picking a row stores that province's id in preferences for the later city request, shows its
	 * name and dismisses the popup.
	 */
	private void initPopWindowone() {
		popupWindowon = new PopupWindow(this);
		popupWindowon.setWidth(300);
		popupWindowon.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View contentView = inflater
				.inflate(R.layout.fenleipop, null);
		popupWindowon.setContentView(contentView);
		popupWindowon.setFocusable(true);
		popupWindowon.showAsDropDown(tvprovince);
		glfenleipopup = (GridView) contentView
				.findViewById(R.id.glfenleipopup);
		fllAdapter = new FLListAdapter(this);
		glfenleipopup.setAdapter(fllAdapter);
		glfenleipopup
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SharedPrefUtil.setProvince(AddInfoActivity.this,
								provincelist.get(position).getId());
						tvprovince.setText(provincelist.get(position).getName()
								+ "");
						popupWindowon.dismiss();
					}
				});
	}

	/**
	 * Same popup, built under the city label and backed by cityAdapter; it reuses the
	 * popupWindowon and glfenleipopup fields, so only the latest popup is reachable through them.
	 * A city pick only updates the label and saves nothing to preferences.
	 */
	private void initPopWindow() {
		popupWindowon = new PopupWindow(this);
		popupWindowon.setWidth(300);
		popupWindowon.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View contentView = inflater
				.inflate(R.layout.fenleipop, null);
		popupWindowon.setContentView(contentView);
		popupWindowon.setFocusable(true);
		popupWindowon.showAsDropDown(tvcity);
		glfenleipopup = (GridView) contentView
				.findViewById(R.id.glfenleipopup);
		cityAdapter = new CityListAdapter(this);
		glfenleipopup.setAdapter(cityAdapter);
		glfenleipopup
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tvcity.setText(citylist.get(position).getName() + "");
						popupWindowon.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 分类列表第一层适配器
	 * 
	 */
	private class FLListAdapter extends BaseAdapter {
		/**
		 * Grid adapter over provincelist: the count and rows read the shared list directly, so
		 * notifyDataSetChanged after the task appends items is enough to show them.
		 */
		ProvinceBean provinceBean;
		private Context FLContext;

		public FLListAdapter(Context context) {
			FLContext = context;
		}

		@Override
		public int getCount() {
			return provincelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click handlers index provincelist directly rather
			// than calling getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder = null;
			// Inflates a row only when no recycled view is passed in, caching its TextView in a
			// ViewHolder1 tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(FLContext).inflate(
						R.layout.proandcity_item, null);
				holder = new ViewHolder1();
				holder.tvitem = (TextView) convertView.findViewById(R.id.tvitem);
					
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			provinceBean = provincelist.get(position);
			holder.tvitem.setText(provinceBean.getName());
					
			return convertView;
		}
	}

	/**
	 * 分类列表第二层适配器
	 *
	 */
	private class CityListAdapter extends BaseAdapter {
		/**
		 * Mirrors FLListAdapter over citylist, with the same row layout and holder type.
		 */
		CityBean cityBean;
		private Context FLContext;

		public CityListAdapter(Context context) {
			FLContext = context;
		}

		@Override
		public int getCount() {
			return citylist.size();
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
			ViewHolder1 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FLContext).inflate(
						R.layout.proandcity_item, null);
				holder = new ViewHolder1();
				holder.tvitem = (TextView) convertView.findViewById(R.id.tvitem);
					convertView.setTag(holder);
				
			} else {
			
				holder = (ViewHolder1) convertView.getTag();
			}
			cityBean = citylist.get(position);
			holder.tvitem.setText(cityBean.getName());
					return convertView;
		}
	}

	static class ViewHolder1 {
		 TextView tvitem;
	}

	static class ViewHolder {
		 TextView tvitem;
	}

	ProvinceBean provinceBean;
	/**
	 * Filled by the load tasks and read by position in the adapters and popup click handlers; all
	 * of those run on the main thread (onClick and onPostExecute).
	 */
	private List<ProvinceBean> provincelist = new ArrayList<ProvinceBean>();
	private List<CityBean> citylist=new ArrayList<CityBean>();
	/**
	 * Sends the type and text given to the constructor; the execute arguments are ignored. A
	 * SystemException in the background leaves the result null, which onPostExecute reports as
	 * 数据加载失败.
	 */
	class LoadAddInfoTask extends AsyncTask<String, Void, JSONObject> {
		private String type,content;

		protected LoadAddInfoTask(String type,String content) {
			this.type = type;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new CityHelper().newxiaoqu(type, content);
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
					int status = result.getInt("status");
					// Status 1 is success: the server message is shown and the share screen opens.
					// Other statuses show the server message.
					if (status == Constants.SUCCESS) {
						Toast.makeText(AddInfoActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(
								new Intent(AddInfoActivity.this, ShareActivity.class));
					} else {
						status = result.getInt("status");
						Toast.makeText(AddInfoActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing or non-integer status, or a missing msg, lands here and shows the
					// generic load-failure toast instead of the server message.
					e.printStackTrace();
					Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Loads the cities of the province id given at construction. On success the parsed cities are
	 * appended to citylist and cityAdapter redraws; any other status changes nothing and shows no
	 * message.
	 */
	class LoadCityListTask extends AsyncTask<String, Void, JSONObject> {
		private String provinceId;

		protected LoadCityListTask(String provinceId) {

			this.provinceId = provinceId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new CityHelper().citylist(provinceId);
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
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						// CityBean.constractList can throw SystemException, which is caught below
						// and shown with the same failure toast as a JSON error.
						List<CityBean> temp = CityBean
								.constractList(result
										.getJSONArray("cities"));
						citylist.addAll(temp);
						cityAdapter.notifyDataSetChanged();
					} else {
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Loads every province into provincelist, which onClick clears just before starting this task;
	 * a non-success status leaves the list empty without a message.
	 */
	class LoadProvinceListTask extends AsyncTask<String, Void, JSONObject> {
		protected LoadProvinceListTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new CityHelper().provinceList();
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
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						provincelist.addAll(ProvinceBean
								.constractList(result
										.getJSONArray("provinces")));
						// fllAdapter exists by now because the popup was created in the same click
						// handler that started this task.
						fllAdapter.notifyDataSetChanged();
					} else {
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(AddInfoActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			}
		}

	}
}
