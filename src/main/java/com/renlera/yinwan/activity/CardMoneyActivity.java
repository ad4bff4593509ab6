/*
 * Card top-up screen: the user picks a preset or custom amount, sees the member grade it would
 * reach, its validity period and privileges, then opens a web payment page. The card comes from
 * the "cardBean" extra, or is fetched by `LoadCardViewTask` when `noCardInfo` is set. `findView`
 * runs only once `cardBean` exists; it wires the views, registers `payReceiver` for "toPay" and
 * runs `countVipLevel`. Every amount change goes through `countVipLevel`, which shows `pd` and
 * starts a chain: `GetVipDayTask` loads the day count, then `LoadPrivilegeTask` posts message 290
 * to `handler`, which fills the list and closes `pd`. Error branches close `pd` themselves.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.PrivilegeAdapter;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.bean.RechargeBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadPrivilegeTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardMoneyActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private LinearLayout llmoreback;
    private TextView tvmoreleft,tvDay;
    private TextView tvValue1,tvValue2,tvValue3,tvValue4,tvValue5,tvValueDialog;
    /**
     * A new dialog is built on every custom-amount tap; `payReceiver` dismisses whichever was
     * built last.
     */
    CardMoneyCustomActivity customDialog;
    private TextView tvVipLevel,tvVipCardMoney;
    private Button btnmoreright,btnSubmitApply;
    private ListView lvLevel;
    private PrivilegeAdapter adapter;
    private Context mContext;
    private CardBean cardBean;
    private boolean noCardInfo;
    RechargeBean rechargeBean;
    String vipCardMoney="";
    /**
     * The first `countVipLevel` call in `findView` uses this default, although no tile is
     * highlighted yet.
     */
    String rechargeMoney="800";
    private IntentFilter intentFilter = new IntentFilter();
    private List<PrivilegesBean> privileList = new ArrayList<PrivilegesBean>();
    /**
     * Accepts the custom amount from the "toPay" broadcast. A blank or non-positive value resets
     * `rechargeMoney` to "", so submit asks for an amount. A valid value is shown on the custom
     * tile, closes the dialog and recomputes the grade.
     */
    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("toPay")){
				rechargeMoney=intent.getStringExtra("money");
				if(StringUtil.isBlank(rechargeMoney)||Double.parseDouble(rechargeMoney)<=0){
					ToastUtil.showShort(mContext, "请输入正确的金额");
					rechargeMoney="";
				}else{
					tvValueDialog.setText(rechargeMoney);
					try {
						customDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					countVipLevel();
				}
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_money_layout);
		mContext=this;
		noCardInfo=getIntent().getBooleanExtra("noCardInfo", false);
		if(!noCardInfo){
			// `findView` and `countVipLevel` dereference `cardBean`, so on this path the views are
			// built only after it is read.
			cardBean=(CardBean) getIntent().getSerializableExtra("cardBean");
			vipCardMoney=cardBean.getMoney();
			findView();
		}else{
			new LoadCardViewTask().execute();
		}
	}
	
    @Override
	public void findView() {
    	super.findView();
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("会员卡充值");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("充值记录");
		btnmoreright.setOnClickListener(this);
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		btnSubmitApply=(Button) findViewById(R.id.btnSubmitApply);
		btnSubmitApply.setOnClickListener(this);
		lvLevel=(ListView) findViewById(R.id.lvLevel);
		adapter=new PrivilegeAdapter(this, privileList);
		lvLevel.setAdapter(adapter);
		// The list height is recomputed from the adapter's contents; it is applied again in
		// `handler` after the data changes.
		lvLevel.setLayoutParams(Utils.getListViewHeight(adapter, lvLevel));
		lvLevel.setOnItemClickListener(this);
		tvValueDialog=(TextView) findViewById(R.id.tvValueDialog);
		tvVipLevel=(TextView) findViewById(R.id.tvVipLevel);
		tvDay=(TextView) findViewById(R.id.tvDay);
		tvValue1=(TextView) findViewById(R.id.tvValue1);
		tvValue2=(TextView) findViewById(R.id.tvValue2);
		tvValue3=(TextView) findViewById(R.id.tvValue3);
		tvValue4=(TextView) findViewById(R.id.tvValue4);
		tvValue5=(TextView) findViewById(R.id.tvValue5);
		tvVipCardMoney=(TextView) findViewById(R.id.tvVipCardMoney);
		tvVipCardMoney.setText(vipCardMoney+"元");
		tvValueDialog.setOnClickListener(this);
		tvValue1.setOnClickListener(this);
		tvValue2.setOnClickListener(this);
		tvValue3.setOnClickListener(this);
		tvValue4.setOnClickListener(this);
		tvValue5.setOnClickListener(this);
		tvValue3.setFocusable(true);
		intentFilter.addAction("toPay");
		// The receiver is registered only here, so it exists only when card data loaded;
		// `onDestroy` unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
		countVipLevel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			// Logged-in users see the record page; others go to login with this class passed as
			// the screen to return to.
			if(SharedPrefUtil.checkLogin(mContext)){
				Intent balanceIntent=new Intent(this,UrlWebView.class);
				balanceIntent.putExtra("url", "http://api198.shop.example/recharge/?accessToken="+SharedPrefUtil.getToken(mContext));
				balanceIntent.putExtra("title", "充值记录");
				startActivity(balanceIntent);
			}else{
				LoginAction(CardMoneyActivity.class);
			}				
			break;
		// Each preset tile sets the amount, highlights itself and recomputes the grade and
		// privileges.
		case R.id.tvValue1://50
			rechargeMoney="50";
			initBackground(tvValue1);
			countVipLevel();
			break;
		case R.id.tvValue2://100
			rechargeMoney="100";
			initBackground(tvValue2);
			countVipLevel();
			break;
		case R.id.tvValue3://300        
			rechargeMoney="300";
			initBackground(tvValue3);
			countVipLevel();
			break;
		case R.id.tvValue4://800
			rechargeMoney="800";
			initBackground(tvValue4);
			countVipLevel();
			break;
		case R.id.tvValue5://1500
			rechargeMoney="1500";
			initBackground(tvValue5);
			countVipLevel();
			break;
		case R.id.tvValueDialog://自定义金额
			// The amount stays blank until the dialog broadcasts a valid one, so pressing submit
			// meanwhile only shows the "choose an amount" toast.
			rechargeMoney="";
			customDialog = new CardMoneyCustomActivity(mContext, R.style.Dialog,rechargeMoney);
			customDialog.show();
			initBackground(tvValueDialog);
			break;
		case R.id.btnSubmitApply:
			if(StringUtil.isBlank(rechargeMoney)){
				ToastUtil.showShort(mContext, "请选择金额");
			}else{
				// The order URL is built from the amount, and `CardOrder` is passed as the
				// "payItem" extra.
				String url = SwitchPayItem.getCardUrl(mContext, rechargeMoney);
				Intent payIntent = new Intent(mContext,PayWebViewActivity.class);
				payIntent.putExtra("url", url);
				payIntent.putExtra("title", "支付订单");
				payIntent.putExtra("payItem", SwitchPayItem.PayItem.CardOrder);
				startActivity(payIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 升级或新办会员计算，随后加载有效天数和会员特权
	 */
	private void countVipLevel(){
		String valid=cardBean.getValid();
		int money=0;
		try{
			// The amount is truncated to an int: "99.9" gives 99. A blank or non-numeric amount
			// leaves 0, so the grade cannot rise.
			money=(int)Double.parseDouble(rechargeMoney);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		CardBean temp_CardBean=new CardBean();//临时会员卡
		// Thresholds of 100, 300, 800 and 1500 map to grades 1–4, but the result is never below
		// the current grade. Grade 1 with 800 gives 3; grade 2 with 100 stays 2; grade 4 always
		// stays 4.
		switch (cardBean.getGrade()) {
		case 0:
			if(money<100)
				temp_CardBean.setGrade(0);
			else if(money<300)
				temp_CardBean.setGrade(1);
			else if(money<800)
				temp_CardBean.setGrade(2);
			else if(money<1500)
				temp_CardBean.setGrade(3);
			else
				temp_CardBean.setGrade(4);
			break;
		case 1:
			if(money<300)
				temp_CardBean.setGrade(1);
			else if(money<800)
				temp_CardBean.setGrade(2);
			else if(money<1500)
				temp_CardBean.setGrade(3);
			else
				temp_CardBean.setGrade(4);
			break;
		case 2:
			if(money<800)
				temp_CardBean.setGrade(2);
			else if(money<1500)
				temp_CardBean.setGrade(3);
			else
				temp_CardBean.setGrade(4);
			break;
		case 3:
			if(money<1500)
				temp_CardBean.setGrade(3);
			else
				temp_CardBean.setGrade(4);
			break;
		case 4:
			temp_CardBean.setGrade(4);
			break;
		}
		if(pd==null)
		  pd = ProgressDialog.createLoadingDialog(this,"请稍后...");
		pd.show();
		// The "upgrade to" prefix is shown only when the computed grade is higher than the card's
		// current grade.
		if(cardBean.getGrade()<temp_CardBean.getGrade()){
			tvVipLevel.setText("升级为"+temp_CardBean.getGradeStr()+"会员");
		}else{
			tvVipLevel.setText(temp_CardBean.getGradeStr()+"会员");
		}
		// The computed grade goes to the task constructor for the later privilege load, and the
		// amount is passed as the single execute argument.
		new GetVipDayTask(String.valueOf(temp_CardBean.getGrade())).execute(rechargeMoney);
	}
	
	/**
	 * Puts `HasNext=true` and the return class `NextClass` on the login intent.
	 */
	public void LoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(this, LoginActivity.class);
		
        intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		
		startActivity(intentlogin);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * Resets all six tiles to the unselected background before highlighting one, so only one tile
	 * ever looks selected.
	 */
	private void initBackground(TextView tvtemp){//高亮选中的金额
		tvValue1.setBackgroundResource(R.drawable.ofpay_none);
		tvValue2.setBackgroundResource(R.drawable.ofpay_none);
		tvValue3.setBackgroundResource(R.drawable.ofpay_none);
		tvValue4.setBackgroundResource(R.drawable.ofpay_none);
		tvValue5.setBackgroundResource(R.drawable.ofpay_none);
		tvValueDialog.setBackgroundResource(R.drawable.ofpay_none);
		tvtemp.setBackgroundResource(R.drawable.ofpay_check);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
		} catch (IllegalArgumentException e) {
			// 卡信息未加载成功时接收器未注册
		}
	}
	/**
	 * Offsets are added in order: year, month, day, hour, minute, second. Only the date part is
	 * formatted, so hour, minute and second matter only if they carry past midnight.
	 */
	public String calcDate(Date date,int year, int month, int day, int hour, int minute,
			int sec) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, year);
		cal.add(Calendar.MONTH, month);
		cal.add(Calendar.DATE, day);
		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.add(Calendar.MINUTE, minute);
		cal.add(Calendar.SECOND, sec);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(cal.getTime());
	}
	/**
	 * Posts the access token to "card/mine". On `SUCCESS` it parses "card" into `cardBean` and
	 * builds the screen, and on `FAIL` it closes the activity. A null result or JSON error only
	 * shows a toast, leaving the views unbuilt.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter>	parameters = new ArrayList<PostParameter>();
 				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(context)));
				BusinessHelper businessHelper=new BusinessHelper();
				object=businessHelper.call("card/mine",parameters);
				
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
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						cardBean = JSON.parseObject(result
								.getJSONObject("card").toString(), CardBean.class);
						vipCardMoney=cardBean.getMoney();
						findView();
					} else if (result != null && result.getInt("status") == Constants.FAIL){
						Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Ends the chain started by `countVipLevel`: message 290 closes `pd` and replaces the list
	 * with the serialized "privileges" list from the bundle.
	 */
	private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg){
    		if(msg.what== 290){
    			if(pd!=null){
    				pd.dismiss();
    			}
        		// The list is replaced in place because the adapter was built on this same list
        		// instance.
        		privileList.clear();
        		Bundle bundle = msg.getData();
        		privileList.addAll((List<PrivilegesBean>) bundle.getSerializable("privileges"));
        		adapter.notifyDataSetChanged();
        		lvLevel.setLayoutParams(Utils.getListViewHeight(adapter, lvLevel));
    		}
    	}

    };
	/**
	 * Fetches how many days the target grade would last for the given amount, then triggers the
	 * privilege load for the grade stored here.
	 */
	class GetVipDayTask extends AsyncTask<String, Void, JSONObject> {
		private String grade="0";
		
		public GetVipDayTask(String grade) {
            this.grade=grade;
        }
		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(context)));
				// The amount is the first execute argument, as passed from `countVipLevel`.
				String money=strings[0];
				parameters.add(new PostParameter("money", money));
				BusinessHelper businessHelper = new BusinessHelper();
				object = businessHelper.call("privilege/day", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPreExecute();
                if (result != null) {
                    try {
                        if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        	String day=result.getString("msg");
                        	// A day count of "0" shows as "永久"; any other count gets the "天"
                        	// suffix, so "30" becomes "30天".
                        	if(day.equals("0")){
                        		day="永久";
                        	}else{
                        		day=day+"天";
                        	}
                        	tvDay.setText(day);
                        	// On success `pd` stays open; `handler` closes it when the privileges
                        	// arrive.
                        	new LoadPrivilegeTask(mContext, handler,grade).execute();
                        } else if(result!=null&&result.getInt("status")==Constants.FAIL){
                        	if(pd!=null) pd.dismiss();
                        	ToastUtil.showShort(mContext, result.getString("msg"));
                        }else if(result.getInt("status")==Constants.RELOGIN){//需要重新登录
                        	if(pd!=null) pd.dismiss();
                        	ToastUtil.showShort(mContext, result.getString("msg"));
                        	mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(pd!=null) pd.dismiss();
                        Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(pd!=null) pd.dismiss();
                    Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
                }
        }
	}
}
