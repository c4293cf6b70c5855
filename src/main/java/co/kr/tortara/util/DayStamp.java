package co.kr.tortara.util;

import java.util.Calendar;

public final class DayStamp {
	public int year;

	public int dayOfYear; // [1-366]

	public int dayCount; // approximate days since year 0

    public DayStamp() {
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		dayOfYear = now.get(Calendar.DAY_OF_YEAR);
		
		// Year times mean solar year length; 2024 gives 739250, then dayOfYear is added.
		int y = (int)( 365.24219 * year );
		dayCount = y + dayOfYear;
	}

}
