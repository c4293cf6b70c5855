/*
 * Tells whether two timestamps in seconds fall on the same calendar day, comparing year, month and
 * day of month in the device's default time zone.
 */
package co.kr.tortara.util;

import java.util.Calendar;
import java.util.Locale;

public final class DayUtil {
	
	private static Calendar firstCalendar = Calendar.getInstance(Locale.KOREA);
	private static Calendar secondCalendar = Calendar.getInstance(Locale.KOREA);
	
	public static boolean isSameDay( long firstTimeStamp, long secondTimeStamp )
	{
		firstCalendar = Calendar.getInstance(Locale.KOREA);
		secondCalendar = Calendar.getInstance(Locale.KOREA);
		
		// Inputs are whole seconds since the epoch, so they are scaled by 1000 to the milliseconds
		// Calendar expects.
		firstCalendar.setTimeInMillis( firstTimeStamp * 1000l );
		secondCalendar.setTimeInMillis( secondTimeStamp * 1000l );
		
		return ( firstCalendar.getTime().getYear() == secondCalendar.getTime().getYear() &&
				 firstCalendar.getTime().getMonth() == secondCalendar.getTime().getMonth() &&
				 firstCalendar.getTime().getDate() == secondCalendar.getTime().getDate() );
	}

}
