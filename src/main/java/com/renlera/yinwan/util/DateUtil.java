/*
 * Compares and subtracts times given as "yyyy-MM-dd HH:mm:ss" strings, using a new
 * SimpleDateFormat in the default time zone for each call. Where the current time is involved, it
 * is formatted and parsed again, which drops milliseconds so that comparisons work at whole-second
 * precision. On a parse failure, most methods print the stack trace and return a default value,
 * while TimeCompares throws. parseDate fills two text views with a Chinese month name and a day
 * number, or returns a font-tagged "today" string.
 */
package com.renlera.yinwan.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlera.yinwan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
  * 描述: 对时间的一些计算
**/
public class DateUtil {
	
	/**
	 * 
	 *@param tempTime  结束时间
	 *@return
	 *比较现在时间与结束时间大小
	 *等于      :0
	 *在前      :-1
	 *在后   : 返回1
	 */
	@SuppressLint("SimpleDateFormat")
	public static  int  TimeCompareNow(String tempTime){
		// Formatting now and parsing it back truncates to the second, so a tempTime in the current
		// second compares as 0 and not -1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime=sdf.format(new Date());
		Calendar cal1=Calendar.getInstance();
		Calendar cNow=Calendar.getInstance();
		try {
			cal1.setTime(sdf.parse(tempTime)); 
			cNow.setTime(sdf.parse(nowTime)); 
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Positive when tempTime is later than now. If tempTime fails to parse, cal1 keeps the
		// instant from getInstance().
		return cal1.compareTo(cNow);
	}
	
	public static int  TimeCompares(String time1,String time2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal1=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		try {
			cal1.setTime(sdf.parse(time1)); 
			cal2.setTime(sdf.parse(time2)); 
			
		} catch (ParseException e) {
			// Unlike the other methods here, bad input is reported to the caller as an
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		int result=cal1.compareTo(cal2);
		Log.i("ceshi", "result="+result);
		return result;
	}
	
	
	/**
	 * 
	 *@param time1
	 *@param time2
	 *@return
	 *两个时间相差的毫秒数 (time1 - time2)
	 */
	
	public static long count2Time(String time1,String time2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millTime=0;
		try {
			Date date1= sdf.parse(time1);
			Date date2=sdf.parse(time2);
			// For example, two times one hour apart give 3600000, and a negative result when time1
			// is earlier. A parse failure returns 0, the same value as for equal times.
			millTime=date1.getTime() - date2.getTime(); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millTime;
	}
	
	/**
	 * 
	 *@param tempTime  结束时间
	 *@return
	 *传入的时间在现在前后相差的天数
	 */
	@SuppressLint("SimpleDateFormat")
	public static long diffTime2Now(String tempTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime=sdf.format(new Date());
		long days=0;
		try {
			Date d1= sdf.parse(tempTime);
			Date dnow=sdf.parse(nowTime);
			long diff=d1.getTime() - dnow.getTime(); 
			// Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours behind
			// gives -1, and 23 hours in either direction gives 0.
			days = diff / (1000 * 60 * 60 * 24); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
	
	/**
	 * 
	  * @param date1
	  * @param date2
	  * @return
	  * 说明:当前的时间是否处于date1 以及 date2之间
	 */
	public static boolean nowIsBetween(String date1,String date2){
			boolean isBetween=false;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowDate=sdf.format(new Date(System.currentTimeMillis()));
			try {
				Calendar calendarnow=Calendar.getInstance();
				Calendar calendar1=Calendar.getInstance();
				Calendar calendar2=Calendar.getInstance();	
				
				calendarnow.setTime(sdf.parse(nowDate));
				calendar1.setTime(sdf.parse(date1));
				calendar2.setTime(sdf.parse(date2));
				
				int result=calendarnow.compareTo(calendar1);
				int result2=calendarnow.compareTo( calendar2);
				// Both bounds are inclusive, so a current time equal to date1 or date2 counts as
				// between. Any exception, including a parse failure, leaves the result false.
				if((result==-1)||(result2==1)){
					isBetween=false;
				}else{
					isBetween=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return isBetween;
	}
	public static String parseDate(String date,Context mContext,TextView tvMouth,TextView tvDay){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Dimensions are scaled by the screen width relative to 720 px; a 1080 px wide screen
		// gives a rate of 1.5.
		float rate=(float) (screenWidth / 720.0);
		int bigTextSize=(int) (mContext.getResources().getDimension(R.dimen.textSizeBigPx)*rate);
		int smallTextSize=(int) (mContext.getResources().getDimension(R.dimen.textSizePx)*rate);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate=sdf.format(new Date(System.currentTimeMillis()));
		// date must start with "yyyy-MM-dd"; a string shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		String dateText=date.substring(0, 10);
		String str=null;
		// For today, the method returns the font-tagged string and leaves both views unchanged;
		// otherwise it fills the views and returns null.
		if(nowDate.equals(dateText)){
			str="<font size='"+bigTextSize+"px'>今天</font>";
		}else{
			// Characters 5 to 7 are the month digits; a value outside "01" to "12" is shown as the
			// raw digits.
			String month=dateText.substring(5, 7);
			if("01".equals(month)){
				month="一月";
			}else if("02".equals(month)){
				month="二月";
			}else if("03".equals(month)){
				month="三月";
			}else if("04".equals(month)){
				month="四月";
			}else if("05".equals(month)){
				month="五月";
			}else if("06".equals(month)){
				month="六月";
			}else if("07".equals(month)){
				month="七月";
			}else if("08".equals(month)){
				month="八月";
			}else if("09".equals(month)){
				month="九月";
			}else if("10".equals(month)){
				month="十月";
			}else if("11".equals(month)){
				month="十一月";
			}else if("12".equals(month)){
				month="十二月";
			}
			tvMouth.setText(month);
			tvDay.setText(dateText.substring(8,10));
		}
		return str;
	}
	
	/**
	 * 是否是同一天
	 * @param date
	 * @param date1
	 * @return
	 */
	public static boolean isComDay(String date,String date1){
		// Only the first ten characters are compared, so the time part is ignored; either string
		// shorter than ten characters throws.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateTime=date.substring(0,10);
		String dateTime1=date1.substring(0,10);
		return dateTime.equals(dateTime1);
	}
	
	/** 获取当前年份    */
	public static String getYear() {
		// Four-digit year of the current time in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(new  java.util.Date());
	}
	
}
