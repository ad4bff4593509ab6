/*
 * Collects a visitor-pass request and posts it to the "visitor/save" endpoint: the visitor's name,
 * sex, visit time, purpose, party size and an optional car number. The public handlers that take a
 * View each fill one form field, and the fields behind them (defaultItem, purposeItem, isCar,
 * date, time) remember the current choice. onGenerationPass reads the form back, validates it and
 * passes seven strings to LoadVisitorSaveTask. That task sends them with the stored token and
 * location id. On success it opens CompanyVisitListActivity and closes this screen.
 */
package com.renlera.yinwan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行
 */
public class CompanyVisitActivity extends UIBaseActivity {

	/**
	 * Set to this activity in onCreate; the listeners and the background task use it as their
	 * Context.
	 */
	Context mContext = null;

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private TextView tvLocationName;
	private EditText etVisiterName;
	private TextView tvVisiterSex;
	private TextView tvVisitTime;
	private TextView tvPurpose;
	private EditText etVisitNumber;
	private TextView swDrive;
	private EditText etCarNumber;
	private LinearLayout llCarNumber;

	private String[] gender = { "男", "女" };
	private String[] purpose = { "访友", "其他" };

	private int defaultItem = 0;
	private int purposeItem = 0;

	/**
	 * Toggled only by changeSwitch. It decides whether the car-number row is shown and whether a
	 * car number is required.
	 */
	private Boolean isCar = false;
	private Boolean isMale = true;

	// 选择时间所用
	private int year;
	/**
	 * Holds the 1-based month, while Calendar and DatePicker use 0-based months. For example,
	 * Calendar index 2 becomes 3 here.
	 */
	private int mouth;
	private int day;
	/**
	 * The chosen day as "year-month-day " with a trailing space. The picker's listener rewrites
	 * it, and the positive button reads it.
	 */
	private String date = "";

	private int hour;
	private int minute;
	/**
	 * The chosen time with seconds fixed at ":00". It is joined to date when the positive button
	 * is pressed.
	 */
	private String time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_visit_layout);
		mContext = this;
		findView();
	}

	/*
	 * 头部title
	 */
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("访客通行");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.VISIBLE);
		btnmoreright.setText("通行证");
		btnmoreright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(mContext,
						CompanyVisitListActivity.class));
			}
		});
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvLocationName = (TextView) findViewById(R.id.tvLocationName);
		etVisiterName = (EditText) findViewById(R.id.etVisiterName);
		tvVisiterSex = (TextView) findViewById(R.id.tvVisiterSex);
		tvVisitTime = (TextView) findViewById(R.id.tvVisitTime);
		tvPurpose = (TextView) findViewById(R.id.tvPurpose);
		etVisitNumber = (EditText) findViewById(R.id.etVisitNumber);
		swDrive = (TextView) findViewById(R.id.swDrive);
		etCarNumber = (EditText) findViewById(R.id.etCarNumber);
		llCarNumber = (LinearLayout) findViewById(R.id.llCarNumber);

		tvLocationName.setText(SharedPrefUtil.getLocationName(mContext));
	}

	/**
	 * 选择时间
	 */

	public void onSelectTime(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择配送时间");
		View dateTimeLayout = View.inflate(this, R.layout.date_time_dialog,
				null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.time_picker);
		builder.setView(dateTimeLayout);
		Calendar cal = Calendar.getInstance();
		// Seeds date, time and both pickers with the current moment, so confirming without
		// touching the pickers submits "now".
		year = cal.get(Calendar.YEAR);
		mouth = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		date = year + "-" + mouth + "-" + day + " ";
		cal.setTimeInMillis(System.currentTimeMillis());
		// The picker wants the 0-based month back, hence mouth - 1. Its listener adds 1 again
		// before rebuilding date.
		datePicker.init(year, mouth - 1, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker datepicker, int year,
					int mouth, int day) {
				date = year + "-" + (mouth + 1) + "-" + day + " ";
			}
		});
		timePicker.setIs24HourView(true);

		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		time = StringUtil.addzero(hour) + ":" + StringUtil.addzero(minute)
				+ ":00";
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker timepicker, int hourOfDay,
					int minute) {
				time = StringUtil.addzero(hourOfDay) + ":"
						+ StringUtil.addzero(minute) + ":00";
			}
		});
		builder.setPositiveButton("确  定", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The combined text is date + " " + time. A negative result from TimeCompareNow is
				// treated as a moment already past, so only then is the field left unchanged.
				if (DateUtil.TimeCompareNow(date + " " + time) < 0) {
					Toast.makeText(mContext, "到访时间不能早于当前时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// onGenerationPass later sends this exact text as the visit time, so its
					// format is the format the server receives.
					tvVisitTime.setText(date + " " + time);
					dialog.dismiss();
				}
			}
		});
		builder.setNeutralButton("取消", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 是否开车,切换开关的操作
	 * 
	 * @param v
	 */

	public void changeSwitch(View v) {

		// Reads the old state to pick the new look: when isCar was true the switch is drawn off
		// and the car row hidden, and the reverse when it was false. The flag is flipped only
		// afterwards.
		if (isCar) {
			swDrive.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.switch_off));
			llCarNumber.setVisibility(View.GONE);
		} else {
			swDrive.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.switch_on));
			llCarNumber.setVisibility(View.VISIBLE);
		}
		isCar = isCar ? false : true;

	}

	/**
	 * 切换访客性别
	 * 
	 * @param v
	 */
	public void changeMale(View v) {
		new AlertDialog.Builder(this)
				.setTitle("访客性别")
				.setSingleChoiceItems(gender, defaultItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Keeping the index makes the dialog preselect the last choice
								// when it is reopened. The negative button passes no listener, so
								// it only closes the dialog.
								defaultItem = which;
								tvVisiterSex.setText(gender[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 切换访客目的
	 * 
	 * @param v
	 */
	public void onChangePurpose(View v) {
		new AlertDialog.Builder(this)
				.setTitle("访客目的")
				.setSingleChoiceItems(purpose, purposeItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The same pattern as the sex picker. tvPurpose's text, not this
								// index, is what gets submitted.
								purposeItem = which;
								tvPurpose.setText(purpose[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Checks run in order: name first, then visit time, then a car number only when isCar is set.
	 * The first failure shows a toast and returns without any network call.
	 */
	public void onGenerationPass(View v) {

		String strName = etVisiterName.getText().toString().trim();
		if (StringUtil.isBlank(strName)) {
			ToastUtil.showShort(mContext, "请输入访客姓名");
			return;
		} else {
			String strTime = tvVisitTime.getText().toString().trim();
			if (StringUtil.isBlank(strTime)) {
				ToastUtil.showShort(mContext, "请选择到访时间");
				return;
			} else {
				// Only the exact text "男" (gender[0]) counts as male. Any other text, including an
				// empty field, is sent as false.
				isMale = tvVisiterSex.getText().toString().trim().equals("男") ? true
						: false;
				swDrive.getText().toString().trim();
				// Read even when isCar is false, so whatever is typed in the hidden row is still
				// sent as params[6].
				String strCarNumber = etCarNumber.getText().toString().trim();
				if (isCar && StringUtil.isBlank(strCarNumber)) {
					ToastUtil.showShort(mContext, "请输入车牌号");
					return;
				} else {
					String num;
					if (StringUtil.isBlank(etVisitNumber.getText().toString()
							.trim())) {
						// A blank party size defaults to "1". Other text is passed through without
						// any numeric check.
						num = "1";
					} else {
						num = etVisitNumber.getText().toString().trim();
					}

					if (NetUtil.checkNet(this)) {
						// The argument order here must match the indices doInBackground reads:
						// name, male, number, purpose, time, car, carNumber. The booleans travel
						// as "true"/"false" strings.
						new LoadVisitorSaveTask()
								.execute(strName, isMale + "", num, tvPurpose
										.getText().toString().trim(), strTime,
										isCar + "", strCarNumber);
					} else {
						Toast.makeText(this, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	private List<String> getImagePath(String imagePaths) {
		List<String> list = new ArrayList<String>();
		String[] image = imagePaths.split(",");
		for (int i = 0; i < image.length; i++) {
			list.add(image[i]);
		}
		return list;
	}

	/*
	 * 提交访客通行证申请
	 */
	class LoadVisitorSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused on later submissions.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext,
						"正在生成通行证……");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException. onPostExecute turns a null result
			// into the "数据加载失败" toast.
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters
						.add(new PostParameter("visitor.name", params[0]));
				parameters.add(new PostParameter("visitor.male", params[1]));
				parameters.add(new PostParameter("visitor.number", params[2]));
				parameters.add(new PostParameter("visitor.purpose", params[3]));
				parameters.add(new PostParameter("visitor.visitorTime",
						params[4]));
				parameters.add(new PostParameter("visitor.car", params[5]));
				parameters.add(new PostParameter("visitor.carNumber",
						params[6]));
				// The token and location id come from shared preferences, not from the form, so a
				// missing login or location is not caught here.
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("visitor.location.id",
						SharedPrefUtil.getLocationId(mContext)));

				BusinessHelper businessHelper = new BusinessHelper();
				result = businessHelper.call("visitor/save", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// On SUCCESS the list screen is opened and this one finished. On FAIL the
					// server's "msg" is shown. Any other status does nothing visible.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						startActivity(new Intent(mContext,
								CompanyVisitListActivity.class));
						finish();

					} else if (result != null
							&& result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyVisitActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyVisitActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyVisitActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
