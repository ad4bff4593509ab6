/*
 * Builds a themed dialog of scroll wheels for picking year, month, day, hour and minute through
 * its nested Builder. The Builder loads the month, day, week, hour and minute labels from
 * string-array resources. setWheelTime and the button setters store values, and create() reads
 * them to inflate the layout, fill each wheel and wire the buttons, so these must be called before
 * create(). While the dialog is shown, one shared wheel listener writes the chosen indices back
 * into the Builder and reports them to the TimeChangeListener, with the year index turned into a
 * year.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import com.renlera.yinwan.R;
import com.renlera.yinwan.view.wheel.OnWheelChangedListener;
import com.renlera.yinwan.view.wheel.StrericWheelAdapter;
import com.renlera.yinwan.view.wheel.WheelView;

public class AppointmentTimeDialog extends Dialog {

	public AppointmentTimeDialog(Context context) {
		super(context);
	}

	public AppointmentTimeDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Receives the picked values after every wheel change; month, day, hour and minute are wheel
	 * indices into the resource arrays, while year is already a full year number.
	 */
	public interface TimeChangeListener {
		/**
		 * 时间改变监听事件
		 * 
		 * @param year
		 * @param month
		 * @param day
		 * @param hour
		 * @param minute
		 */
		void onTimeChangeListener(int year, int month, int day, int hour,
				int minute);
	}

	/**
	 * Log tag shared by the Builder's debug output.
	 */
	private static final String tag = "AppointmentTimeDialog";

	public static class Builder {
		private WheelView wvYear;
		private WheelView wvMonth;
		private WheelView wvDay;
		private WheelView wvWeek;
		private WheelView wvHour;
		private WheelView wvDivide;
		private WheelView wvMinute;
		private Context mcontext;
		/**
		 * Only two year labels, matching the index-to-year mapping in the wheel listener and
		 * setWheelTime: index 0 is 2015 and index 1 is 2016.
		 */
		private String[] years = new String[] {
		"15年", "16年" };
		private String months[];
		private String[] days;
		private String[] weeks;
		private String[] minutes;
		private String[] hours;
		private String[] divides = new String[] { ":" };
		/**
		 * Current index of each wheel; seeded by setWheelTime, read by create() for the starting
		 * positions, then updated by the wheel listener while the dialog is shown.
		 */
		private int chooseYear;
		private int chooseMonth;
		private int chooseDay;
		/**
		 * Updated by the listener when a week wheel reports a change, but never passed to the
		 * TimeChangeListener.
		 */
		private int chooseWeek;
		private int chooseHour;
		private int chooseMinute;
		private String positiveButtonText;
		private String negativeButtonText;
		Button btnPositive;
		Button btnNegative;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		// 时间改变监听接口
		TimeChangeListener timeChangeListener;

		/**
		 * Loads all label arrays up front, so the context's resources must contain these arrays or
		 * Resources throws during construction.
		 */
		public Builder(Context context) {
			mcontext = context;
			months = context.getResources().getStringArray(R.array.Month);
			days = context.getResources().getStringArray(R.array.Month_day);
			weeks = context.getResources().getStringArray(R.array.Week);
			minutes = context.getResources().getStringArray(R.array.Minutes);
			hours = context.getResources().getStringArray(R.array.Day_hour);
		}

		/**
		 * One listener is shared by the wheels and tells them apart by view id; create() registers
		 * it only on the year, month, day, hour and minute wheels, and any other id falls to the
		 * default branch.
		 */
		private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.wvYear:
					chooseYear = newValue;
					break;
				case R.id.wvMonth:
					chooseMonth = newValue;
					break;
				case R.id.wvDay:
					chooseDay = newValue;
					break;
				case R.id.wvWeek:
					chooseWeek = newValue;
					break;
				case R.id.wvHour:
					chooseHour = newValue;
					break;
				case R.id.wvMinute:
					chooseMinute = newValue;
					break;
				default:
					break;
				}
				// Fires only on a change, so nothing is reported for the starting positions; the
				// year index is turned back into a year, e.g. index 1 gives 2016 and any other
				// index gives 2015.
				if (timeChangeListener != null) {
					int temp_year = 2015;
					if (chooseYear == 1) {
						temp_year = 2016;
					}
					Log.d(tag, "输出年份：" + temp_year);
					timeChangeListener.onTimeChangeListener(temp_year,
							chooseMonth, chooseDay, chooseHour, chooseMinute);
				}
			}

		};

		/**
		 * The wheels start at the choose* values held at this moment, so a later setWheelTime call
		 * does not move them; each call makes a new dialog and overwrites the Builder's wheel and
		 * button fields.
		 */
		public AppointmentTimeDialog create() {
			LayoutInflater inflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 填充器
			final AppointmentTimeDialog dialog = new AppointmentTimeDialog(
					mcontext, R.style.Dialog);// 自定义样式
			View layout = inflater.inflate(R.layout.dialog_appointmenttime,
					null);// 得到加载view
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);// 设置布局
			dialog.addContentView(layout, params);// 对话框加载该布局
			wvYear = (WheelView) layout.findViewById(R.id.wvYear);
			wvMonth = (WheelView) layout.findViewById(R.id.wvMonth);
			wvDay = (WheelView) layout.findViewById(R.id.wvDay);
			wvWeek = (WheelView) layout.findViewById(R.id.wvWeek);
			// The week wheel is hidden and, unlike the others, gets no adapter or listener.
			wvWeek.setVisibility(View.GONE);
			wvHour = (WheelView) layout.findViewById(R.id.wvHour);
			wvDivide = (WheelView) layout.findViewById(R.id.wvDivide);
			wvMinute = (WheelView) layout.findViewById(R.id.wvMinute);
			wvYear.setAdapter(new StrericWheelAdapter(years));
			wvYear.setCurrentItem(chooseYear);
			// Only two years exist, so the year wheel does not wrap around, while the month, day,
			// hour, divider and minute wheels do.
			wvYear.setCyclic(false);// 是否可循环滑动
			wvYear.setInterpolator(new AnticipateOvershootInterpolator()); // 滚轮弹性动画效果
			wvYear.addChangingListener(onWheelChangedListener);
			wvMonth.setAdapter(new StrericWheelAdapter(months)); // 月份

			wvMonth.setCurrentItem(chooseMonth);
			wvMonth.setCyclic(true);
			wvMonth.setInterpolator(new AnticipateOvershootInterpolator()); // 滚轮弹性动画效果
			wvMonth.addChangingListener(onWheelChangedListener);

			wvDay.setAdapter(new StrericWheelAdapter(days)); // 天数
			wvDay.setCurrentItem(chooseDay);
			wvDay.setCyclic(true);
			wvDay.setInterpolator(new AnticipateOvershootInterpolator()); // 滚轮弹性动画效果
			wvDay.addChangingListener(onWheelChangedListener);

			wvHour.setAdapter(new StrericWheelAdapter(hours)); // 小时
			wvHour.setCurrentItem(chooseHour);
			wvHour.setCyclic(true);
			wvHour.setInterpolator(new AnticipateOvershootInterpolator()); // 滚轮弹性动画效果
			wvHour.addChangingListener(onWheelChangedListener);

			// A single ":" item shown between hour and minute; it gets no listener because it
			// carries no value.
			wvDivide.setAdapter(new StrericWheelAdapter(divides)); // 分隔符
			wvDivide.setCurrentItem(0);
			wvDivide.setCyclic(true);

			wvMinute.setAdapter(new StrericWheelAdapter(minutes)); // 分钟
			wvMinute.setCurrentItem(chooseMinute);
			wvMinute.setCyclic(true);
			wvMinute.setInterpolator(new AnticipateOvershootInterpolator()); // 滚轮弹性动画效果
			wvMinute.addChangingListener(onWheelChangedListener);

			btnPositive = (Button) layout.findViewById(R.id.btnPositive);
			btnNegative = (Button) layout.findViewById(R.id.btnNegative);

			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btnNegative))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.btnNegative))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			}
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.btnPositive))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.btnPositive))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			}

			// The listener receives this dialog and BUTTON_POSITIVE, so the caller can dismiss it
			// or tell the buttons apart.
			if (positiveButtonClickListener != null) {
				btnPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (negativeButtonClickListener != null) {
				btnNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 设置时间
		 * 
		 * @param year
		 * @param month
		 * @param day
		 * @param hour
		 * @param minute
		 */
		public void setWheelTime(int year, int month, int day, int hour,
				int minute) {
			// Any year other than 2016 falls back to index 0 (2015), e.g. 2017 gives 0; the other
			// values are stored as wheel indices with no range check here.
			chooseYear = 0;
			if (year == 2016) {
				chooseYear = 1;
			}
			chooseMonth = month;
			chooseDay = day;
			chooseHour = hour;
			chooseMinute = minute;
			Log.d(tag, "chooseYear:" + chooseYear);
			Log.d(tag, "chooseMonth:" + chooseMonth);
			Log.d(tag, "chooseDay:" + chooseDay);
			Log.d(tag, "chooseHour:" + chooseHour);
			Log.d(tag, "chooseMinute:" + chooseMinute);
		}

		/**
		 * 设置时间改变监听事件
		 */
		public void setOnTimeChangeListener(TimeChangeListener l) {
			// Can also be set after create(), since the wheel listener reads this field on every
			// change; unlike the button setters it returns nothing, so it cannot be chained.
			this.timeChangeListener = l;
		}

		/**
		 * Stores the text and listener that create() reads; returns this so setters can be
		 * chained.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Same as setPositiveButton, for the negative button and BUTTON_NEGATIVE.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
	}
}
