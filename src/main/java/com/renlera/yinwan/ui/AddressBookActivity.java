/*
 * Shows a neighbourhood contact list with search, a letter side bar and per-contact detail. On
 * creation it reads the list saved under "addresslist", turns each entry into a ContactModel with
 * a type label and sort letter, sorts them and binds them to the list. It then fetches the list
 * from "user-location/user" in the background, replaces the same list object's contents, saves it
 * again and rebuilds the screen. Typing filters by nickname substring or pinyin prefix, the side
 * bar jumps to a letter, and tapping a contact opens NeighbourBodyInfoActivity with that contact.
 * findView must run before fillData, because fillData writes to the list view, the footer count
 * and the search box.
 */
package com.renlera.yinwan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ContactAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.ClearEditText;
import com.renlera.yinwan.util.ContactComparator;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.SideBar;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AddressBookActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout llmoreback;
	private Button btnmoreright;
	private TextView tvmoreleft;

	private ListView lvContact;
	private ClearEditText mClearEditText;
	private SideBar sideBar;
	private TextView dialog;
	private ContactAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Every contact converted and sorted; the adapter shows it while the search box is empty.
	 */
	private List<ContactModel> SourceDateList;
	private ContactComparator contactComparator;

	/**
	 * Raw server entries, filled from the cache on creation and refilled in place by the
	 * background task; fillData always builds the display list from it.
	 */
	private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();

	private View footview;
	private TextView ContactNo;
	private RelativeLayout rlfoot;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_layout);
		initContext();
		// The cache is read before findView, since findView finishes by calling fillData, which
		// builds the list from addresslistList.
		addresslistList = (List<AddressListBean>) CustomSharedPref.getData(
				mContext, "addresslist", addresslistList);
		findView();

		// With cached contacts already shown, the spinner is hidden at once while the fresh list
		// loads behind them.
		if (addresslistList.size() > 0) {
			progressbar.setVisibility(View.GONE);
			ContactNo.setText(adapter.getCount() + "位小区联系人");
		}

		/**
		 * 加载小区数据
		 */
		new LoadAdressListListTask().execute();
	}

	@Override
	public void initContext() {
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("通讯录");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		lvContact = (ListView) findViewById(R.id.lvContact);
		// The footer holds the contact count and takes the list position just after the last
		// contact, so onItemClick must skip that position.
		footview = getLayoutInflater().inflate(R.layout.contact_foot_layout,
				null);
		rlfoot = (RelativeLayout) footview.findViewById(R.id.rlfoot);
		ContactNo = (TextView) footview.findViewById(R.id.ContactNo);
		lvContact.addFooterView(footview);
		lvContact.setOnItemClickListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// 根据输入框输入值的改变来过滤搜索
					filterData(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		contactComparator = new ContactComparator();
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvContact.setSelection(position);
				}

			}
		});

		fillData();
	}

	@Override
	public void fillData() {
		super.fillData();
		// Each call builds a new sorted list and a new adapter from addresslistList, so the latest
		// server data replaces whatever was shown.
		SourceDateList = filledData(addresslistList);
		Collections.sort(SourceDateList, contactComparator);
		adapter = new ContactAdapter(mContext, SourceDateList);
		lvContact.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ContactNo.setText(adapter.getCount() + "位小区联系人");
		// Non-empty search text is applied again, so a refresh during a search still shows only
		// matching contacts.
		if (!TextUtils.isEmpty(mClearEditText.getText())) {
			try {
				filterData(mClearEditText.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param addresslistList
	 */
	public List<ContactModel> filledData(List<AddressListBean> addresslistList) {
		List<ContactModel> mContactList = new ArrayList<ContactModel>();

		for (int i = 0; i < addresslistList.size(); i++) {
			ContactModel contactModel = new ContactModel();
			contactModel.setImg(addresslistList.get(i).getPhoto());
			contactModel.setNickName(addresslistList.get(i).getNickname());
			contactModel.setUserId(addresslistList.get(i).getUserId());
			contactModel.setEasemobId(addresslistList.get(i).getEasemobId());
			contactModel.setIntro(addresslistList.get(i).getIntro());
			// Types 1 to 4 map to their labels; any other type keeps the default 业主.
			String tempType = "业主";
			switch (addresslistList.get(i).getType()) {
			case 1:
				tempType = "生活顾问";
				break;

			case 2:
				tempType = "业主";
				break;
			case 3:
				tempType = "物业";
				break;
			case 4:
				tempType = "商户";
				break;
			}
			contactModel.setType(tempType);
			String pinyin = characterParser.getSelling(addresslistList.get(i)
					.getNickname());
			// The sort letter is the first pinyin character in upper case: pinyin "zhang" gives
			// "Z", while empty pinyin, or a first character such as "3" that fails the A–Z test,
			// gives "#".
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1)
					.toUpperCase() : "#";

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contactModel.setSortLetters(sortString.toUpperCase());
			} else {
				contactModel.setSortLetters("#");
			}

			mContactList.add(contactModel);
		}
		return mContactList;

	}

	/**
	 * 登陆过期，重新登陆
	 * 
	 * @param nextClass
	 */
	public void reLoginAction(Class<?> nextClass) {
		// 跳转到登录界面
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		// The extras carry this activity's class as NextClass for the login screen; this screen
		// then closes.
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
		finish();

	}

	/**
	 * Last filter result; the text watcher sets it on every change, and onItemClick reads it only
	 * when the box has text.
	 */
	List<ContactModel> filterDateList;

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 * @throws Exception
	 */
	private void filterData(String filterStr) throws Exception {

		filterDateList = new ArrayList<ContactModel>();

		if (TextUtils.isEmpty(filterStr)) {

			// With an empty filter this points at SourceDateList itself, so the sort below
			// reorders the full list in place.
			filterDateList = SourceDateList;

		} else {

			filterDateList.clear();

			for (ContactModel contactModel : SourceDateList) {

				String name = contactModel.getNickName();

				// A contact matches if its nickname contains the text or its pinyin starts with
				// it; the pinyin of "张三" starting "zh" matches "zh". Matching is case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {

					filterDateList.add(contactModel);
				}

			}

		}

		// 根据a-z进行排序

		Collections.sort(filterDateList, contactComparator);

		adapter.updateListView(filterDateList);
		ContactNo.setText(adapter.getCount() + "位小区联系人");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// On first login with a known GPS city, going back saves that city as the current one
			// and opens the location list instead of just closing.
			if (SharedPrefUtil.isFistLogin(this)) {
				if (StringUtil.isBlank(SharedPrefUtil.getgpscity(this))) {
					finish();
				} else {
					Intent intent = new Intent(this,
							LocationListActivity.class);
					SharedPrefUtil.setCityName(this,
							SharedPrefUtil.getgpscity(this));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// setFlags replaces the flags set the line before, so CLEAR_TOP is the only
					// flag the intent keeps.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);
				}
			} else {
				finish();
			}

			break;

		default:
			break;
		}
	}

	class LoadAdressListListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				// Version 0 is always sent, so the server is asked for the list as a whole.
				parameters.add(new PostParameter("query.version", 0));
				BusinessHelper helper = new BusinessHelper();
				json = helper.call("user-location/user", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// A SystemException leaves json null, and onPostExecute then changes nothing on
			// screen.
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<AddressListBean> temp = AddressListBean
								.constractList(result.getJSONArray("addressList"));
						// The list is cleared and refilled rather than swapped, so every reference
						// to addresslistList sees the new entries.
						addresslistList.clear();
						addresslistList.addAll(temp);
						ContactNo.setText(addresslistList.size() + "位小区联系人");
						CustomSharedPref.setData(mContext, "addresslist",
								addresslistList);
						// The server's version string is stored for later requests to read.
						SharedPrefUtil.setAddressBookVersion(mContext,
								result.getString("version"));
						fillData();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// Only the "暂无数据" failure empties the list; other failures keep the cached
						// contacts and just hide the spinner.
						if (result.getString("msg").equals("暂无数据")) {
							addresslistList.clear();
							fillData();
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
						reLoginAction(AddressBookActivity.class);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddressBookActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			} catch (SystemException e) {
				e.printStackTrace();
				Toast.makeText(AddressBookActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class ViewHolder {
		TextView tvCityName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserBean userBean = new UserBean();
		Intent cintent = new Intent(mContext, NeighbourBodyInfoActivity.class);
		String userId = "";
		String EId = "";
		String nickName = "";
		String photo = "";
		String intro = "";
		// The list read here must match the one the adapter shows: the full list when the box is
		// empty, the filtered one otherwise.
		if (TextUtils.isEmpty(mClearEditText.getText().toString())) {
			// Positions at or past the list size belong to the footer, so those taps do nothing.
			if (position >= SourceDateList.size()) {
				return;
			}
			userId = SourceDateList.get(position).getUserId();
			EId = SourceDateList.get(position).getEasemobId();
			nickName = SourceDateList.get(position).getNickName();
			photo = SourceDateList.get(position).getImg();
			intro = SourceDateList.get(position).getIntro();
		} else {
			if (position >= filterDateList.size()) {
				return;
			}
			userId = filterDateList.get(position).getUserId();
			EId = filterDateList.get(position).getEasemobId();
			nickName = filterDateList.get(position).getNickName();
			photo = filterDateList.get(position).getImg();
			intro = filterDateList.get(position).getIntro();
		}

		// Any value StringUtil.isBlank reports as blank is stored as an empty string.
		userBean.setId(StringUtil.isBlank(userId) ? "" : userId);
		userBean.setEasemobId(StringUtil.isBlank(EId) ? "" : EId);
		userBean.setNickname(StringUtil.isBlank(nickName) ? "" : nickName);
		userBean.setPhoto(StringUtil.isBlank(photo) ? "" : photo);
		userBean.setIntro(StringUtil.isBlank(intro) ? "" : intro);
		// The flag tells the detail screen that it was opened from the address book.
		cintent.putExtra("FromAddress", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bodyInfo", userBean);
		cintent.putExtras(bundle);
		startActivity(cintent);
	}

	private void addGroups() {
		AddressListBean an = new AddressListBean();
		an.setNickname("群聊");
		addresslistList.add(0, an);
	}
}
