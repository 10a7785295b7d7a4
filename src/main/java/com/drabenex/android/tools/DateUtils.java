/*
 * Builds and reads day/month/year date strings with Calendar and SimpleDateFormat, moves them into
 * and out of a DatePicker, computes ages and makes a dash-separated timestamp. Calendar months run
 * 0 to 11, so each method that adds or removes 1 converts between that range and the 1 to 12
 * written in strings.
 */
package com.drabenex.android.tools;

import android.util.Log;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{

	public DateUtils(){}
	
	public static String today(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		return DateUtils.formatDate(year, month, day);
	}
	
	/**
	 * Numbers are written unpadded, so day 5 of month 3 gives "5/3/" followed by the year.
	 */
	public static String formatDate(int year, int month, int day){
		StringBuilder date = new StringBuilder();
		date.append(day).append("/").append(month).append("/").append(year);
		
		return date.toString();
	}
	
	public static String formatPickerDate(DatePicker pickBirthday) {
		int year = pickBirthday.getYear();
		int month = pickBirthday.getMonth()+1;
		int day = pickBirthday.getDayOfMonth();
		
		return formatDate(year, month, day);
	}
	
	/**
	 * Any parse failure, a null string included, is logged and answered with the current date, so
	 * callers never get null.
	 */
	public static Date parseDate(String argDate) {
		try{
			DateFormat dformat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
			return dformat.parse(argDate);
		}
		catch(Exception e){
			Log.e(DateUtils.class.getName(), e.getMessage());
		}
		return new Date();
		
	}
	
	public static void setPickerDate(DatePicker picker, String date) {
		if(date!=null){
			Date myDate = DateUtils.parseDate(date);
			Calendar mycal = Calendar.getInstance();
			mycal.setTime(myDate);
			// The month goes back to the picker in Calendar's 0-based form, which DatePicker.init
			// also uses.
			picker.init(mycal.get(Calendar.YEAR), mycal.get(Calendar.MONTH), mycal.get(Calendar.DAY_OF_MONTH), null);
		}
	}
	
	public static int ageInYears(String birthday){
		int age = 0;
		// Null or empty input yields an age of 0.
		if(birthday != null && !"".equals(birthday)){
			Calendar born = Calendar.getInstance(); 
			Calendar now = Calendar.getInstance(); 
			born.setTime(DateUtils.parseDate(birthday));
			
			// get Age
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// Takes off a year while this year's birthday is still ahead: either its month is not
			// yet reached, or it is the same month and its day is not yet reached.
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) 
					|| now.get(Calendar.MONTH) == born.get(Calendar.MONTH) 
							&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) 
			{
				age--; 
			}
		}
		
		return age;
	}
	
	public static String twelveYearsAgo(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR) - 12;
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		return DateUtils.formatDate(year, month, day);
	}
	
	public static String timestampNow() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		
		// Fields are unpadded and joined by dashes, with hours on the 24-hour clock.
		return (new StringBuilder())
				.append(year).append("-").append(month).append("-").append(day).append("-").append(hour).append("-").append(min).append("-").append(sec)
				.toString();
	}
	
	
}
