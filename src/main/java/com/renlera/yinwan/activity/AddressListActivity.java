/*
 * Shows the user's shipping addresses fetched from the server and lets the user add up to five,
 * edit, delete or pick one. onResume and onActivityResult both start LoadAddressListTask, which
 * swaps in a new addressList and refreshes MyListAdapter. Deletions drop the row locally and send
 * LoadDeleteAddressListTask. A row tap branches on editing mode, isChangeAddress and
 * Constants.VERIFYINTENT: it opens the update screen, returns the address to the caller, caches it
 * in the application under "address", or asks for verification. Leaving with an empty list clears
 * that cache entry and sets result code 1918.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 * 
 */
public class AddressListActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Replaced by a new list on each successful load rather than refilled; the adapter reads this
	 * field directly, so notifyDataSetChanged must follow every change to it.
	 */
	private List<AddressBean> addressList = new ArrayList<AddressBean>();
	private Button btnAdd;
	private ListView lvLocationList;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private MyListAdapter mylistAdapter;
	private Context mContext;
	private LinearLayout llNoAddress;

	/**
	 * Toggled by the title's right button; it decides both how rows are drawn and what a row tap
	 * does.
	 */
	private Boolean isEditingBoolean = false;
	/**
	 * Comes from the intent; when true, a normal tap returns the tapped address to the caller
	 * instead of caching or editing it.
	 */
	private Boolean isChangeAddress = false;
	/**
	 * Starts as the intent's "addressId" and marks the pre-selected row; a tap on an unverified
	 * row overwrites it before showAlertDialog reads it, which also moves the check mark on the
	 * next redraw.
	 */
	private String addressid;
	private AddressBean addressBean;
	/**
	 * The initializer is overwritten in onCreate, where a missing extra gives false; false hides
	 * row arrows outside editing mode and enables the check mark.
	 */
	private Boolean isNormal = true;
	private LinearLayout llAdd;

	/**
	 * Evaluates to 1; the same request code is used for the add screen and the update screen.
	 */
	public static final int EDIT_ADDRESS = 0x1 << 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list_layout);
		isChangeAddress = getIntent().getBooleanExtra("isChangeAddress", false);
		isNormal = getIntent().getBooleanExtra("isNormal", false);
		addressid = getIntent().getStringExtra("addressId");
		// mContext must be set before any task runs, because both tasks read the token and
		// location id through it.
		initContext();
		findView();
	}

	@Override
	public void initContext() {
		super.initContext();
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("地址管理");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("编辑");
		btnmoreright.setOnClickListener(this);
		btnmoreright.setVisibility(View.VISIBLE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		llNoAddress = (LinearLayout) findViewById(R.id.llNoAddress);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		lvLocationList = (ListView) findViewById(R.id.lvLocationList);
		mylistAdapter = new MyListAdapter(this);
		lvLocationList.setAdapter(mylistAdapter);
		lvLocationList.setOnItemClickListener(this);
		llAdd = (LinearLayout) findViewById(R.id.llAdd);
		llAdd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading here rather than in onCreate refreshes the list every time the screen comes
		// back, including after the verify flow, which starts the update screen without asking for
		// a result.
		if (NetUtil.checkNet(this)) {
			new LoadAddressListTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// Only an empty list clears the cached "address" and sets 1918; otherwise the result
			// is left as it was.
			if (addressList.size() == 0) {
				((CommonApplication) getApplicationContext()).sethmCache(
						"address", null);
				setResult(1918);
			}
			finish();
			break;
		case R.id.btnmoreright:
			// The mode is read from the button's own label, so changing either label string means
			// changing this comparison too.
			if (btnmoreright.getText().equals("编辑")) {
				btnmoreright.setText("完成");
				isEditingBoolean = true;
			} else {
				btnmoreright.setText("编辑");
				isEditingBoolean = false;
			}

			// Redraw so every visible row shows or hides its delete icon for the new mode.
			mylistAdapter.notifyDataSetChanged();
			break;
		case R.id.btnAdd:
		case R.id.llAdd:
			// The limit of five matches getCount, which never shows more than five rows.
			if (addressList.size() >= 5) {
				Toast.makeText(this, "收货地址最多为五条！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, AddressAddActivity.class);
			startActivityForResult(intent, EDIT_ADDRESS);
			break;
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK triggers a reload; a cancelled add or edit leaves the list untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		switch (requestCode) {
		// EDIT_ADDRESS is shared by the add screen and the edit screen.
		case EDIT_ADDRESS:// 新建/更新地址
			if (resultCode == RESULT_OK) {
				new LoadAddressListTask().execute();
			}
			break;
		}
	}

	/**
	 * Posts the token and current location id to "address/mine" on a background thread, then
	 * applies the response to the list and views on the UI thread.
	 */
	public class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when BusinessHelper throws SystemException, and onPostExecute then shows
			// the load-failure toast.
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				BusinessHelper serviceTool = new BusinessHelper();
				json = serviceTool.call("address/mine", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// SUCCESS shows the parsed "addresses"; FAIL is treated as having no
					// addresses; RELOGIN shows the server's msg and opens the login screen while
					// this one stays open. Any other status changes nothing on screen.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						List<AddressBean> temp = AddressBean
								.constractList(result
										.getJSONArray("addresses"));

						// The old list object is emptied, then the field points at the parsed
						// list, which the adapter picks up on the next notify.
						addressList.clear();
						addressList = temp;
						mylistAdapter.notifyDataSetChanged();

						lvLocationList.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						llNoAddress.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						lvLocationList.setVisibility(View.GONE);
						llNoAddress.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.RELOGIN) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						startActivity(new Intent(AddressListActivity.this,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(AddressListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(AddressListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Deletes the address whose id is passed as the first execute argument. The row has already
	 * been removed locally, so a failed delete only shows a toast and the row is not restored.
	 */
	class LoadDeleteAddressListTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parmames = new ArrayList<PostParameter>();
				parmames.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				// execute must be given the id; calling it with no arguments makes params[0] throw
				// on the background thread.
				parmames.add(new PostParameter("id", params[0]));
				BusinessHelper serviceTool = new BusinessHelper();
				json = serviceTool.call("address/delete", parmames);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(AddressListActivity.this, "删除成功",
								Toast.LENGTH_LONG).show();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(AddressListActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(AddressListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Editing mode is checked first, then isChangeAddress, then the verification switch; a tap
		// follows exactly one of these paths.
		if (isEditingBoolean) {// 编辑状态
			Intent itemintent = new Intent(this, AddressUpdateActivity.class);
			// LocationId is passed as a String through the + "" concatenation.
			itemintent.putExtra("AddressId", addressList.get(position).getId());
			itemintent.putExtra("LocationId", addressList.get(position)
					.getLocation().getId() + "");
			startActivityForResult(itemintent, EDIT_ADDRESS);
		} else {
			if (isChangeAddress) {
				// The bean goes back as a Serializable under "addressBean" with RESULT_OK.
				addressBean = addressList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("addressBean", addressBean);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// With verification on, a verified address is cached and the screen finishes with
				// RESULT_OK; an unverified one prompts for verification. With it off, the tap
				// opens the update screen just as editing mode does.
				if (Constants.VERIFYINTENT) {
					// The blank check runs on the string form of getVerify(); when that is blank,
					// the tap does nothing.
					if (!StringUtil
							.isBlank(addressList.get(position).getVerify()
									+ "")) {
						if (addressList.get(position).getVerify()) {
							addressBean = addressList.get(position);
							((CommonApplication) getApplicationContext())
									.sethmCache("address", addressBean);
							setResult(RESULT_OK);
							finish();
						} else {
							addressid = addressList.get(position).getId();
							showAlertDialog();
						}
					}
				} else {
					setType(0, position);
				}
			}
		}
	}

	/**
	 * i selects the action for row index: 0 opens the update screen, and 1 confirms and then
	 * deletes.
	 */
	private void setType(final int i, final int index) {
		switch (i) {
		case 0:
			Intent itemintent = new Intent(this, AddressUpdateActivity.class);
			itemintent.putExtra("AddressId", addressList.get(index).getId());
			itemintent.putExtra("LocationId", addressList.get(index)
					.getLocation().getId() + "");
			startActivityForResult(itemintent, EDIT_ADDRESS);
			break;
		case 1:
			final int intDelete = index;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AddressListActivity.this);
			builder.setTitle("删除")
					.setMessage("确定要删除吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new LoadDeleteAddressListTask()
											.execute(addressList
													.get(intDelete).getId());
									// The id is read for the task before the row is removed;
									// reversing these two steps would delete the wrong address or
									// go out of range.
									addressList.remove(intDelete);

									mylistAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton("否", null);
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}

	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Caps the rows at five; for example, with 7 addresses only indexes 0 to 4 are drawn or
		 * can be tapped.
		 */
		public int getCount() {
			return addressList.size() < 5 ? addressList.size() : 5;
		}

		/**
		 * Returns the position, not the bean; callers index addressList themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused by every getView call and holds the last bound row; the delete listener uses the
		 * captured position, not this field.
		 */
		AddressBean addressBean;

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflate once per recycled view and keep its child views in the tag, so later binds
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.address_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.tvVillageId = (TextView) convertView
						.findViewById(R.id.tvVillageId);
				viewHolder.tvVillageName = (TextView) convertView
						.findViewById(R.id.tvVillageName);
				viewHolder.tvname = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.mobile = (TextView) convertView
						.findViewById(R.id.tvMobile);
				viewHolder.addr = (TextView) convertView
						.findViewById(R.id.tvAddress);

				viewHolder.tvCompanyName = (TextView) convertView
						.findViewById(R.id.tvCompanyName);
				viewHolder.isCheckAddress = (ImageView) convertView
						.findViewById(R.id.isCheckAddress);
				viewHolder.ivArrow = (ImageView) convertView
						.findViewById(R.id.ivArrow);
				viewHolder.ivverify = (ImageView) convertView
						.findViewById(R.id.ivverify);
				viewHolder.ivAddrDelete = (ImageView) convertView
						.findViewById(R.id.ivAddrDelete);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			addressBean = addressList.get(position);

			// The verified icon appears only when getVerify() has a non-blank string form and is
			// true; every other case gets the unverified icon.
			if (!StringUtil.isBlank(addressBean.getVerify() + "")) {
				if (addressBean.getVerify()) {
					viewHolder.ivverify
							.setBackgroundResource(R.drawable.icon_verfied_address);
				} else {
					viewHolder.ivverify
							.setBackgroundResource(R.drawable.icon_unverfied_address);
				}
			} else {
				viewHolder.ivverify
						.setBackgroundResource(R.drawable.icon_unverfied_address);
			}
			// Assumes company, location, province, city and district are all present on each bean.
			viewHolder.tvCompanyName.setText(addressBean.getCompany().getName());
			viewHolder.tvVillageId.setText(addressBean.getLocation().getId());
			viewHolder.tvVillageName.setText(addressBean.getLocation().getName()
					+ " " + addressBean.getAddr());
			viewHolder.tvname.setText(addressBean.getName());
			viewHolder.mobile.setText(addressBean.getMobile());
			viewHolder.addr.setText(addressBean.getProvince().getName() + " "
					+ addressBean.getCity().getName() + " "
					+ addressBean.getDistrict().getName());

			// In editing mode, delete and arrow show and the check mark hides, whatever isNormal
			// is. Outside editing mode, normal mode shows only the arrow, while selection mode
			// shows the check on the row matching addressid, or on row 0 when addressid is null (3
			// rows, no id: row 0 is checked).
			if (isNormal) {
				if (isEditingBoolean) {
					viewHolder.ivAddrDelete.setVisibility(View.VISIBLE);
					viewHolder.ivArrow.setVisibility(View.VISIBLE);
					viewHolder.isCheckAddress.setVisibility(View.GONE);
				} else {
					viewHolder.ivAddrDelete.setVisibility(View.GONE);
					viewHolder.ivArrow.setVisibility(View.VISIBLE);
					viewHolder.isCheckAddress.setVisibility(View.GONE);
				}
			} else {
				if (isEditingBoolean) {
					viewHolder.ivAddrDelete.setVisibility(View.VISIBLE);
					viewHolder.ivArrow.setVisibility(View.VISIBLE);
					viewHolder.isCheckAddress.setVisibility(View.GONE);
				} else {
					viewHolder.ivAddrDelete.setVisibility(View.GONE);
					viewHolder.ivArrow.setVisibility(View.GONE);
					if (addressBean != null
							&& addressBean.getId().equals(addressid)) {
						viewHolder.isCheckAddress.setVisibility(View.VISIBLE);
					} else if (position == 0 && addressid == null) {
						viewHolder.isCheckAddress.setVisibility(View.VISIBLE);
					} else {
						viewHolder.isCheckAddress.setVisibility(View.GONE);
					}
				}
			}

			// The listener is set again on every bind, so a recycled view deletes the row it
			// currently shows, through the final position.
			viewHolder.ivAddrDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommonDialog.Builder builder = new CommonDialog.Builder(
							AddressListActivity.this);
					builder.setTitle("删除");
					builder.setMessage("确定要删除该地址吗?");
					// Deletion is wired to the button labelled 是, which is set through
					// setNegativeButton.
					builder.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new LoadDeleteAddressListTask()
											.execute(addressList.get(position)
													.getId());
									addressList.remove(position);
									mylistAdapter.notifyDataSetChanged();
									// Only the empty panel is shown here; the list view keeps its
									// visibility.
									if (addressList.size() == 0) {
										llNoAddress.setVisibility(View.VISIBLE);
									}
									dialog.dismiss();
								}
							});

					builder.setPositiveButton("否",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {

		TextView tvVillageId;
		TextView tvVillageName, tvCompanyName;
		TextView tvname;
		TextView mobile;
		TextView zip;
		TextView addr;
		ImageView isCheckAddress;
		ImageView ivArrow;
		ImageView ivverify;
		ImageView ivAddrDelete;
	}

	/**
	 * Asks whether to verify the address in addressid. Confirming opens the update screen with
	 * only AddressId and no result request, so the refreshed data arrives through onResume.
	 */
	public void showAlertDialog() {

		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setTitle("提示");
		builder.setMessage("此地址暂未验证，是否验证？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent verifyintent = new Intent(AddressListActivity.this,
						AddressUpdateActivity.class);
				verifyintent.putExtra("AddressId", addressid);
				startActivity(verifyintent);
			}
		});
		builder.create().show();

	}

	/**
	 * Back does the same as the title's back area: it clears the cache and sets 1918 when the list
	 * is empty, then finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (addressList.size() == 0) {
				((CommonApplication) getApplicationContext()).sethmCache(
						"address", null);
				setResult(1918);
			}
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
