/*
 * Menu screen for property payments. Its four entries open separate activities for the bill list,
 * the order list, property fee payment and parking payment, and the back area closes it. onCreate
 * registers this activity as the click listener of every entry, and onClick dispatches on the view
 * id.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class CostChangeActivity extends UIBaseActivity implements View.OnClickListener{
	private LinearLayout llcostbill;/**        物业账单    */
	private LinearLayout llcostorderlist;/** 物业和停车订单列表   */
	private LinearLayout llcostcompany;/**   物业缴费   	  */
	private LinearLayout llcostparking;/** 快速在线缴停车费  	 */

	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below, since each result is used at once.
		setContentView(R.layout.cost_change_layou);
		llcostbill=(LinearLayout)findViewById(R.id.llcostbill);
		llcostbill.setOnClickListener(this);
		llcostorderlist=(LinearLayout)findViewById(R.id.llcostorderlist);
		llcostorderlist.setOnClickListener(this);
		
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("物业缴费");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		//点击物业缴费跳转
		llcostcompany=(LinearLayout)findViewById(R.id.llcostcompany);
		llcostcompany.setOnClickListener(this);
		//点击停车缴费跳转
		llcostparking=(LinearLayout)findViewById(R.id.llcostparking);
		llcostparking.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	       // Each entry starts its target on top of this screen without finishing it, so going
	       // back returns here; other ids are ignored.
	       switch (v.getId()) {
			case R.id.llmoreback:
				this.finish();
				break;
			case R.id.llcostcompany:
				startActivity(new Intent(CostChangeActivity.this,CostCompanyActivity.class));
				break;
			case R.id.llcostparking:
				startActivity(new Intent(CostChangeActivity.this,CostParkingActivity.class));
				break;
			case R.id.llcostorderlist:
				startActivity(new Intent(CostChangeActivity.this,CostOrderListActivity.class)); 
				break;	
			case R.id.llcostbill:
				startActivity(new Intent(CostChangeActivity.this,CostBillListActivity.class));
				break;	
			default:
				break;
	       }
	}
}
