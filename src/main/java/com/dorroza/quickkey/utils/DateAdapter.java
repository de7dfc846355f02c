/*
 * Converts between server date strings and Date objects in UTC, trying several patterns in turn
 * when parsing.
 */
package com.dorroza.quickkey.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateAdapter {

	
	/**
	 * Returns null instead of throwing when the string does not fit the pattern, so the caller can
	 * try the next one.
	 */
	private static Date parse(String date, String pattern) {

		Date temp = null;
		try{
			SimpleDateFormat format = new SimpleDateFormat(pattern);
	    	format.setTimeZone(TimeZone.getTimeZone("UTC"));
			temp= format.parse(date);
		}catch (ParseException e) {
			// not in this pattern
		}
		return temp;
	}
	
	/**
	 * Parse the server date into Java date
	 */
	public static Date getJavaDateFromServerDate(String serverDate) throws ParseException{
		Date temp = null;
		if(serverDate != null && !serverDate.isEmpty()){
				
				// The first pattern that parses wins: space-separated with a zone name, then ISO
				// with a literal Z, then ISO with a numeric offset.
				String[] formats = {
						"yyyy-MM-dd HH:mm:ss z",
					    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
					    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"};
				
				for(String pattern : formats) {
					temp = parse(serverDate, pattern);
					if(temp != null)
						return temp;
				}
		}
		// Null for null, empty, or unmatched input.
		return temp;
	}
	
	public static String getServerDateFromJaveDate(Date date) throws ParseException{
		String temp = null;
		// A null date makes format throw NullPointerException, which is logged here, and null is
		// returned.
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			temp = format.format(date);
			
		}catch (NullPointerException e) {
			Log.w("DateAdapter", "date is null");
		}
		return temp;
	}
}
