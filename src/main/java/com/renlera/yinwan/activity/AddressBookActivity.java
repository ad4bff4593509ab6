/*
 * Shows a community contact list. It first binds the list cached under "addresslist", then fetches
 * a fresh list in the background and rebuilds the view from it. Each raw AddressListBean becomes a
 * ContactModel with a role label and a sort letter, is sorted, and is bound to a new
 * ContactAdapter. The search box narrows the rows and the side letter bar scrolls to a letter's
 * first row. A tapped row's position indexes SourceDateList or filterDateList, whichever the
 * search text says the adapter is showing, so both lists and the adapter must stay in step.
 */
package com.renlera.yinwan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ContactAdapter;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CharacterParser;
import com.renlera.yinwan.util.ClearEditText;
import com.renlera.yinwan.util.ContactComparator;
import com.renlera.yinwan.util.ContactModel;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.SideBar;
import com.renlera.yinwan.view.SideBar.OnTouchingLetterChangedListener;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AddressBookActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener {
	private RelativeLayout rlfoot;
	private ListView lvContact;
	private View footview;
	private TextView tvmoreleft, ContactNo;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	/**
	 * All contacts sorted by contactComparator. It is rebuilt by every fillData call and is the
	 * source for filtering, and for clicks while the search box is empty.
	 */
	private List<ContactModel> SourceDateList;

	private SideBar sideBar;
	private ContactAdapter adapter;

	private ContactComparator contactComparator;
	/**
	 * 显示字母的TextView
	 */
	private TextView dialog;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	private ClearEditText mClearEditText;

	/**
	 * The last filtered list. When the filter string is empty it is the same object as
	 * SourceDateList, not a copy.
	 */
	List<ContactModel> filterDateList;
	/**
	 * Raw beans. They are replaced by the cached list in onCreate, then cleared and refilled in
	 * place by the load task.
	 */
	private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_layout);

		initContext();
		// The unchecked cast relies on the value stored under "addresslist" being a list of
		// AddressListBean.
		addresslistList = (List<AddressListBean>) CustomSharedPref
				.getData(mContext, "addresslist", addresslistList);
		// findView ends by calling fillData, so adapter and ContactNo exist before the count is
		// read just below.
		findView();
		if (addresslistList.size() > 0) {
			progressbar.setVisibility(View.GONE);
			ContactNo.setText(adapter.getCount() + "位小区联系人");
		}
		// Runs even when the cache had rows, so cached contacts show at once and are replaced when
		// the response arrives.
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
		// The footer is an extra list row, so a tap on it reports a position equal to the list
		// size, which onItemClick ignores.
		footview = getLayoutInflater().inflate(R.layout.contact_foot_layout,
				null);
		rlfoot = (RelativeLayout) footview.findViewById(R.id.rlfoot);
		ContactNo = (TextView) footview.findViewById(R.id.ContactNo);
		lvContact.addFooterView(footview);
		lvContact.setOnItemClickListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				try {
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

		characterParser = CharacterParser.getInstance();

		contactComparator = new ContactComparator();

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvContact.setSelection(position);
				}

			}
		});
		// Must stay last: fillData uses lvContact, ContactNo, mClearEditText, characterParser and
		// contactComparator, all assigned above.
		fillData();
	}

	@Override
	public void fillData() {
		super.fillData();
		// Each call builds a fresh sorted list and a new adapter rather than updating the old one.
		SourceDateList = filledData(addresslistList);
		Collections.sort(SourceDateList, contactComparator);

		// 为ListView填充数据
		adapter = new ContactAdapter(mContext, SourceDateList);
		lvContact.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ContactNo.setText(adapter.getCount() + "位小区联系人");
		// Reapplies any search text so a refresh from the network keeps the filter. Without it the
		// new adapter would show every row while onItemClick, seeing text, would index the stale
		// filterDateList.
		if (!TextUtils.isEmpty(mClearEditText.getText())) {
			try {
				filterData(mClearEditText.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each bean to a ContactModel in the same order; an empty input gives an empty list.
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

			// This default covers any type outside 1–4. For example, type 3 gives "物业" while type
			// 7 stays "业主".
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

			// 汉字转换成拼音
			String sortString = characterParser
					.getSelling(addresslistList.get(i).getNickname());
			// Only the first character of the converted name is kept, upper-cased, and an empty
			// result stays empty.
			sortString = sortString.length() > 0 ? sortString.substring(0, 1)
					.toUpperCase() : "";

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
	 * Opens login with this screen's target class as "NextClass" and "HasNext" set, then closes
	 * this screen.
	 */
	public void reLoginAction(Class<?> class1) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", class1);
		startActivity(intentlogin);
		finish();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) throws Exception {

		filterDateList = new ArrayList<ContactModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// A row matches if its nickname contains the text anywhere, or if the string
			// getSelling returns for it starts with the text. Both checks are case-sensitive.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ContactModel contactModel : SourceDateList) {
				String name = contactModel.getNickName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(contactModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, contactComparator);
		// Hands the filtered list to the existing adapter, so the count below reflects only
		// matching rows.
		adapter.updateListView(filterDateList);
		ContactNo.setText(adapter.getCount() + "位小区联系人");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// On a first login with a stored GPS city, that city is saved as the city name and the
			// location list opens. In every other case the screen just closes.
			if (SharedPrefUtil.isFistLogin(this)) {
				if (StringUtil.isBlank(SharedPrefUtil.getgpscity(this))) {
					finish();
				} else {
					final Intent intent = new Intent(this,
							LocationListActivity.class);
					SharedPrefUtil.setCityName(this,
							SharedPrefUtil.getgpscity(this));
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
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

	/**
	 * Posts the access token, the location id and version 0 to "user-location/user". It returns
	 * null when the call throws SystemException, and onPostExecute does nothing with null.
	 */
	class LoadAdressListListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.version", 0));
				json = new BusinessHelper().call("user-location/user",
						parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// SUCCESS replaces, caches and redraws the list. FAIL clears it only when the
					// message is "暂无数据". RELOGIN shows the message and goes to login. Any other
					// status changes nothing and leaves the progress bar showing.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressListBean> temp = AddressListBean
								.constractList(result
										.getJSONArray("addressList"));
						// Clearing and refilling in place keeps addresslistList as the same object
						// that fillData reads.
						addresslistList.clear();
						addresslistList.addAll(temp);
						ContactNo.setText(addresslistList.size() + "位小区联系人");
						CustomSharedPref.setData(mContext, "addresslist",
								addresslistList);
						// The response's version string is stored alongside the cached list.
						SharedPrefUtil.setAddressBookVersion(mContext,
								result.getString("version"));
						fillData();
						progressbar.setVisibility(View.GONE);

					} else if (result != null && result.getInt("status") == Constants.FAIL) {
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

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		String userId, EId, nickName, photo, intro;
		// The bean's fields are taken from the tapped row, and each blank value is stored as an
		// empty string.
		UserBean userBean = new UserBean();
		Intent cintent = new Intent(mContext,
				NeighbourBodyInfoActivity.class);

		// An empty search box means the adapter shows SourceDateList, and any other text means it
		// shows filterDateList, so positions index the matching list.
		if (TextUtils.isEmpty(mClearEditText.getText().toString())) {
			// Positions at or past the list size, such as the footer row, are ignored.
			if (position >= SourceDateList.size()) {
				return;
			} else {
				userId = SourceDateList.get(position).getUserId();
				EId = SourceDateList.get(position).getEasemobId();
				nickName = SourceDateList.get(position).getNickName();
				photo = SourceDateList.get(position).getImg();
				intro = SourceDateList.get(position).getIntro();
			}
		} else {
			if (position >= filterDateList.size()) {
				return;
			} else {
				userId = filterDateList.get(position).getUserId();
				EId = filterDateList.get(position).getEasemobId();
				nickName = filterDateList.get(position).getNickName();
				photo = filterDateList.get(position).getImg();
				intro = filterDateList.get(position).getIntro();
			}
		}

		userBean.setId(StringUtil.isBlank(userId) ? "" : userId);
		userBean.setEasemobId(StringUtil.isBlank(EId) ? "" : EId);
		userBean.setNickname(StringUtil.isBlank(nickName) ? "" : nickName);
		userBean.setPhoto(StringUtil.isBlank(photo) ? "" : photo);
		userBean.setIntro(StringUtil.isBlank(intro) ? "" : intro);
		cintent.putExtra("FromAddress", true);
		Bundle bundle = new Bundle();
		// The detail screen receives the bean as a Serializable under "bodyInfo", with
		// "FromAddress" set to true.
		bundle.putSerializable("bodyInfo", userBean);
		cintent.putExtras(bundle);
		startActivity(cintent);

	}

	/**
	 * Puts a bean with only the nickname "群聊" at index 0 of the raw list; fillData still sorts it
	 * by contactComparator like any other row.
	 */
	private void addGroups() {
		AddressListBean bean = new AddressListBean();
		bean.setNickname("群聊");
		addresslistList.add(0, bean);
	}
}
