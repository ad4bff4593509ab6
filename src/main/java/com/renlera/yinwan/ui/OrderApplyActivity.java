/*
 * Shows a confirmation screen after an order is submitted and sends the user back to MainActivity.
 * The back arrow, the go-order button and the system back key all take the same route. Each checks
 * the launching intent's "grouponOrderPrice" extra: the value "chu" stores "stateGroupon" in the
 * application cache and starts MainActivity plainly. Any other or missing value stores "states"
 * and brings MainActivity to the top of the task.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;

public class OrderApplyActivity extends UIBaseActivity implements View.OnClickListener{
	private Button btnLeft2,btnRight;
	private TextView tvTittle;
	private Button btnGoOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_apply_layout);
		findView();
	}
	
	@Override
	public void findView() {
		super.findView();
		
		btnLeft2=(Button)findViewById(R.id.btnLeft2);
		btnLeft2.setOnClickListener(this);
		btnLeft2.setVisibility(View.VISIBLE);
		
		btnRight=(Button)findViewById(R.id.btnRight2);
		// INVISIBLE rather than GONE, so the hidden right button still keeps its space in the
		// title bar layout.
		btnRight.setVisibility(View.INVISIBLE);
		
		tvTittle=(TextView)findViewById(R.id.tvTittle2);
		tvTittle.setText("提交成功");
		
		btnGoOrder=(Button)findViewById(R.id.btnGoOrder);
		btnGoOrder.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnLeft2:
			// Both null checks run before equals, so an absent intent or extra falls through to
			// the "states" branch instead of throwing.
			if((getIntent()!=null&&getIntent().getStringExtra("grouponOrderPrice")!=null)&&((getIntent().getStringExtra("grouponOrderPrice")).equals("chu"))){
				intent = new Intent(this, MainActivity.class);
				((CommonApplication)getApplicationContext()).sethmCache("stateGroupon","stateGroupon");
				startActivity(intent);
			}else{

				Intent intenthome = new Intent();
				intenthome.setClass(this, MainActivity.class);
				((CommonApplication)getApplicationContext()).sethmCache("states","states");
				intenthome.putExtra("states","states");
				// With CLEAR_TOP, activities above an existing MainActivity are removed, and
				// SINGLE_TOP makes that instance receive the intent instead of being recreated.
				intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intenthome);
			}
			break;
		// Same two branches as the back arrow, so both buttons lead to the same result.
		case R.id.btnGoOrder:
			if((getIntent()!=null&&getIntent().getStringExtra("grouponOrderPrice")!=null)&&((getIntent().getStringExtra("grouponOrderPrice")).equals("chu"))){
				intent = new Intent(this, MainActivity.class);
				((CommonApplication)getApplicationContext()).sethmCache("stateGroupon","stateGroupon");
				startActivity(intent);
			}else{
				intent = new Intent(this, MainActivity.class);
				((CommonApplication)getApplicationContext()).sethmCache("states","states");
				intent.putExtra("states","states");

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity before MainActivity is started.
		super.onBackPressed();
		if((getIntent()!=null&&getIntent().getStringExtra("grouponOrderPrice")!=null)&&((getIntent().getStringExtra("grouponOrderPrice")).equals("chu"))){
			Intent intent = new Intent(this, MainActivity.class);
			CommonApplication application=(CommonApplication)getApplicationContext();
			application.sethmCache("stateGroupon","stateGroupon");
			startActivity(intent);
			this.finish();

		}else{
			// Unlike the click handler, no "states" extra is put on this intent, so only the
			// application cache carries the marker.
			Intent intenthome = new Intent();
			intenthome.setClass(this, MainActivity.class);
			((CommonApplication)getApplicationContext()).sethmCache("states","states");

			intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intenthome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intenthome);
			this.finish();
		}
	}
}
