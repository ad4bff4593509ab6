/*
 * Menu screen with three entries, water, electricity and gas, each opening its own payment
 * activity, plus a back control that closes the screen. It also defines LoadFavoriteRepairTask,
 * which posts the access token and an id to "favorite/repair" under a loading dialog. After the
 * response that task only dismisses the dialog, and it shows a toast only when the response is
 * missing or cannot be parsed.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水电煤代缴页面
 *
 */
public class CompanyPayListThreeActivity extends UIBaseActivity implements View.OnClickListener{

	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft,tvWater,tvElectricity,tvGas ;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_three_layout);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("水电煤");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// The right-hand header button is hidden because this screen has no secondary action.
		btnmoreright.setVisibility(View.GONE);
		 
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvWater = (TextView) findViewById(R.id.tvWater);
		tvWater.setOnClickListener(this);
		tvElectricity = (TextView) findViewById(R.id.tvElectricity);
		tvElectricity.setOnClickListener(this);
		tvGas = (TextView) findViewById(R.id.tvGas);
		tvGas.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each category view opens a separate activity with a plain startActivity, so no result
		// comes back here.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.tvWater:
			startActivity(new Intent(this,CompanyPayWaterActivity.class));
			break;
		case R.id.tvElectricity:
			startActivity(new Intent(this,CompanyPayElectricityActivity.class));
			break;
		case R.id.tvGas:
			startActivity(new Intent(this,CompanyPayGasActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 收藏
	 * 
	 */
	class LoadFavoriteRepairTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Id sent as the "favorite.repair.id" parameter.
		 */
		private String id ;
		protected LoadFavoriteRepairTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog inherited from the base class is created only once, then shown again on
			// each run.
			if (pd == null) {
			pd = ProgressDialog.createLoadingDialog(CompanyPayListThreeActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(CompanyPayListThreeActivity.this)));
				parameters.add(new PostParameter("favorite.repair.id", id));
				object = new BusinessHelper().call("favorite/repair",parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null){
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Both SUCCESS and FAIL end with no further UI change beyond the dismissed
					// dialog. Any other status is also ignored.
					if (result.getInt("status") == Constants.SUCCESS) {
					} else if (result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayListThreeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// A null result means the call threw SystemException in the background and
				// returned nothing.
				Toast.makeText(CompanyPayListThreeActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	 
	
}
