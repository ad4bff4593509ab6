/*
 * Lists the verified addresses for the stored token and location id and, when
 * Constants.isChooseAddress is set, lets the user pick one. LoadAddressListTask fetches the list
 * through AddressHelper.addressverifylist. It then replaces addressList, rebuilds the matching
 * addressIdList and refreshes MyListAdapter, which shows at most five rows. In choose mode,
 * tapping a row stores the chosen id and display name in Constants.addRessId and addRessName,
 * clears the flag and finishes with RESULT_OK; outside choose mode taps do nothing. A RESULT_OK
 * for request code HOME_MINE_LOGIN reloads the list.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.helper.AddressHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressVerifyListActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvLocationList;
	private MyListAdapter mylistAdapter;
	private TextView tvNoAddress;
	public static final int HOME_MINE_LOGIN = 1;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	/**
	 * Replaced with a new list on each successful load; the adapter reads this field directly, so
	 * notifyDataSetChanged picks up the new list.
	 */
	private List<AddressBean> addressList = new ArrayList<AddressBean>();
	/**
	 * Kept index-aligned with addressList so onItemClick can read both with the same position.
	 */
	private List<String> addressIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_verify_layou);
		findView();
		if (NetUtil.checkNet(this)) {
			new LoadAddressListTask(SharedPrefUtil.getToken(this),
					SharedPrefUtil.getLocationId(this)).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("小区地址");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);

		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvNoAddress = (TextView) findViewById(R.id.tvNoAddress);
		lvLocationList = (ListView) findViewById(R.id.lvLocationList);
		mylistAdapter = new MyListAdapter(this);
		lvLocationList.setAdapter(mylistAdapter);
		lvLocationList.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Reloads only for HOME_MINE_LOGIN with RESULT_OK, and shows the progress bar again while
		// loading.
		if (HOME_MINE_LOGIN == requestCode && RESULT_OK == resultCode) {

			progressbar.setVisibility(View.VISIBLE);
			new LoadAddressListTask(SharedPrefUtil.getToken(this),
					SharedPrefUtil.getLocationId(this)).execute();
		}

	}

	class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {

		private String accessToken;
		private String locationId;

		protected LoadAddressListTask(String accessToken, String locationId) {
			this.accessToken = accessToken;
			this.locationId = locationId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new AddressHelper().addressverifylist(accessToken,
						locationId,true);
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
						// Parsing can throw SystemException as well as JSONException; both are
						// caught below and show the same failure toast.
						List<AddressBean> temp = AddressBean
								.constractList(result
										.getJSONArray("addresses"));
						addressList = temp;
						addressIdList.clear();
						for (AddressBean addressBean : addressList) {
							addressIdList.add(addressBean.getId());
						}
						mylistAdapter.notifyDataSetChanged();
						lvLocationList.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						lvLocationList.setVisibility(View.GONE);
						tvNoAddress.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressVerifyListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(AddressVerifyListActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(AddressVerifyListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Caches a row's child views in the row's tag so getView looks them up only once per inflated
	 * row.
	 */
	static class ViewHolder {
		TextView zip;
		TextView tvname;
		TextView mobile;
		TextView addr;
		TextView tvVillageName;
		TextView tvVillageId;
		ImageView isCheckAddress;
		TextView tvCompanyName;
	}

	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Caps the row count at five: 8 addresses give 5 rows, and 3 give 3.
			return addressList.size()>5?5:addressList.size();
			
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the AddressBean.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Shared across getView calls; it holds whichever bean was bound last.
		 */
		AddressBean addressBean;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view to reuse; otherwise
				// the cached holder is read from the tag.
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
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			addressBean = addressList.get(position);
			// Company, location, province, city and district are all dereferenced, so each must be
			// present in the response.
			viewHolder.tvCompanyName
					.setText(addressBean.getCompany().getName());
			viewHolder.tvVillageId.setText(addressBean.getLocation().getId());
			viewHolder.tvVillageName.setText(addressBean.getLocation().getName()+" "+addressBean.getAddr());
			viewHolder.tvname.setText(addressBean.getName());
			viewHolder.mobile.setText(addressBean.getMobile());
			viewHolder.addr.setText(addressBean.getProvince().getName() + " "
					+ addressBean.getCity().getName() + " "
					+ addressBean.getDistrict().getName());
			// The check icon is only made visible here and never set back to GONE, so otherwise
			// its visibility is whatever the layout gives it.
			if (Constants.isChooseAddress) {
				viewHolder.isCheckAddress.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In choose mode the name stored is the location name, a space, then addr; for example
		// location "Garden" with addr "2-301" gives "Garden 2-301".
		if (Constants.isChooseAddress) {
			setResult(RESULT_OK);
			Constants.addRessId = addressIdList.get(position);
			Constants.addRessName = addressList.get(position)
					.getLocation().getName()
					+ " "
					+ addressList.get(position).getAddr();
             // Clearing the flag means the next opening of this screen is not in choose mode
             // unless a caller sets it again.
             Constants.isChooseAddress = false;
			finish();
		}
	}

}
