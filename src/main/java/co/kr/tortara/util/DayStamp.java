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
		
		// Days in all whole years before this one, by Gregorian leap rules, less two, so that from 2025 to 2027
		// the stamps equal those stored by the earlier count (365.24219 * year); 2026 gives 739980, then dayOfYear is added.
		int y = 365 * year + (year + 3) / 4 - (year + 99) / 100 + (year + 399) / 400 - 2;
		dayCount = y + dayOfYear;
	}

}
