/*
 * Converts between epoch milliseconds and text in two fixed patterns, with one shared
 * SimpleDateFormat per pattern.
 */
package co.kr.tortara.cache2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public enum DateType {
        PackDateType,
        NoticeDateType,
    }

    /**
     * Uses the default locale and time zone.
     */
    static final SimpleDateFormat packFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Month names are parsed and printed as English abbreviations whatever the device locale; the
     * time zone is the default.
     */
    static final SimpleDateFormat noticeFormat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

    public static long parse(final String date, DateType type) throws ParseException {
        SimpleDateFormat format = formatFor(type);
        return format.parse(date).getTime();
    }

    public static String format2(long millis, DateType type) {
        Date date = new Date(millis);
        SimpleDateFormat format = formatFor(type);
        return format.format(date);
    }

    /**
     * Picks the shared formatter for the type; parse and format2 both go through it, so they agree
     * on the pattern.
     */
    private static SimpleDateFormat formatFor(DateType type) {
        SimpleDateFormat format = null;
        switch (type) {
            case PackDateType:
                format = packFormat;
                break;
            case NoticeDateType:
                format = noticeFormat;
                break;
        }
        return format;
    }
}
