/*
 * Checks whether a millisecond timestamp falls on the current calendar day, and gives the current
 * time in whole seconds.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public static  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static boolean isToday(String timestampStr) {
		boolean today = false;
		try {			
			Calendar startCal = Calendar.getInstance();
			Calendar dateCal = Calendar.getInstance();
			// Setting HOUR to 0 and AM_PM to AM moves both calendars to midnight of their own day.
			startCal.set(Calendar.HOUR, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);
			startCal.set(Calendar.AM_PM, Calendar.AM);
			Date firstDate = new Date(Long.parseLong(timestampStr));
			dateCal.setTime(firstDate);
			dateCal.set(Calendar.HOUR, 0);
			dateCal.set(Calendar.MINUTE, 0);
			dateCal.set(Calendar.SECOND, 0);
			dateCal.set(Calendar.MILLISECOND, 0);
			dateCal.set(Calendar.AM_PM, Calendar.AM);
			long t =  dateCal.getTimeInMillis() - startCal.getTimeInMillis();
			// Same day gives 0 days; yesterday gives -1. A non-numeric string throws, is logged,
			// and yields false.
			int days = (int) (t / (1000 * 60 * 60 *24));
			if( days == 0 ) {
				today = true;
			}
		} catch(Exception e) {
			LogUtil.logError("TimeUtil.isToday()", e.getMessage());
		}
		return today;
	}
	
	public static long currentTimeSeconds() {
		return Calendar.getInstance().getTime().getTime() / 1000;
	}
	
	
}
