/*
 * Formats a Calendar or Date as text. A null input gives null, and a null or empty pattern falls
 * back to yyyy-MM-dd HH:mm:ss.
 */
package com.solveren.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class
 */

public class DateFormatUtil {

	  public static String formatCalendar(Calendar calendar) {
	        return formatCalendar(calendar, null);
	    }

	    public static String formatCalendar(Calendar calendar, String format) {
	        if(calendar == null) {
	            return null;
	        }

	        return formatDate(calendar.getTime(), format);
	    }
	    public static String formatDate(Date date) {
	        return formatDate(date, null);
	    }

	    public static String formatDate(Date date, String format) {
	        if(date == null) {
	            return null;
	        }

	        String tempFormat = format != null && format.length() != 0?format:"yyyy-MM-dd HH:mm:ss";

	        // A new formatter per call means no SimpleDateFormat instance, which is not
	        // thread-safe, is shared; it uses the default locale and time zone.
	        SimpleDateFormat dateFormat = new SimpleDateFormat(tempFormat);
	        return dateFormat.format(date);
	    }
}
