/*
 * Shows a praise list for one repair item, picked by the "praiseId" intent extra, and sends a
 * praise with text to the server when a local "GETNAME" broadcast arrives. The praise icon opens
 * RepairDialogActivity as a dialog over this screen. The receiver is registered in findView and
 * unregistered in onDestroy. When a broadcast arrives, the receiver copies its "name" extra into
 * strContent and starts LoadPraiseTask. That task posts the token, the repair id and the content
 * to "favorite/repair" and reports failures with a toast.
 */
package com.renlera.yinwan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.CompanyRepairPraiseAdapter;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRepairPraiseList extends UIBaseActivity {
	private TextView tvPraiseCount,tvmoreleft;
	private CustomListView cmRepairPraise;
	private CompanyRepairPraiseAdapter companyRepairPraiseAdapter;
	private ImageView iviIsPraise;
	private LinearLayout llmoreback;
	/**
	 * Repair id read from the "praiseId" extra, 0 when the extra is missing, and sent unchanged as
	 * favorite.repair.id.
	 */
	private int praiseId;
	private Context mContext;
	/**
	 * Gets the "GETNAME" action in findView just before the receiver is registered with it, so
	 * each findView call adds the action and registers again.
	 */
	IntentFilter intentFilter = new IntentFilter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.company_repair_praise_layout);
		praiseId = getIntent().getIntExtra("praiseId", 0);
		findView();
	}
	
	/**创建广播**/
	private String strContent = "";
	/**
	 * Holds the text for the next request. Each "GETNAME" broadcast stores its "name" extra in
	 * strContent and starts a new LoadPraiseTask. The task reads strContent when its background
	 * step runs, not when it is created.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("GETNAME")) {
				String getName = intent.getStringExtra("name");
				System.out.println(getName);
				strContent = getName;
				new LoadPraiseTask().execute();
			}

		}
	};
	
	@Override
	public void findView() {
		super.findView();
		
		iviIsPraise = (ImageView) findViewById(R.id.iviIsPraise);	
		tvPraiseCount = (TextView) findViewById(R.id.tvPraiseCount);	
		cmRepairPraise = (CustomListView) findViewById(R.id.cmRepairPraise);
		companyRepairPraiseAdapter = new CompanyRepairPraiseAdapter(this);
		cmRepairPraise.setAdapter(companyRepairPraiseAdapter);
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("返回");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**注册相关广播**/
		intentFilter.addAction("GETNAME");
		// Registered locally, so broadcasts from other apps do not reach this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		
		iviIsPraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is bound to this activity and styled with R.style.Dialog, and this
				// click handler starts no request itself.
				RepairDialogActivity dialog = new RepairDialogActivity(CompanyRepairPraiseList.this, R.style.Dialog);
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is only logged, so destruction carries on.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes no arguments. Everything it sends comes from the activity fields praiseId and
	 * strContent and from the stored token.
	 */
	class LoadPraiseTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("favorite.repair.id", praiseId));
				parameters.add(new PostParameter("favorite.content", strContent));

				// A SystemException from the call becomes a null result, which onPostExecute
				// reports as a server error.
				return new BusinessHelper().call("favorite/repair", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the call threw SystemException. A non-1 status is shown to the
			// user as a failure message.
			if (result != null) {
				try {
					// A successful status shows nothing. A missing "status" key raises
					// JSONException, which is only logged, so no toast appears.
					if (result.getInt("status") != Constants.SUCCESS) {
						ToastUtil.showShort(mContext, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			} else {
				ToastUtil.showShort(mContext, "服务器异常");
			}
		}
	}
}
