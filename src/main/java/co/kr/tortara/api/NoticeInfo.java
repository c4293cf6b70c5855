/*
 * Holds the notice and maintenance settings as static fields, so every reader shares one copy;
 * until something assigns them, maintenance is off, strings are empty and the times are zero.
 */
package co.kr.tortara.api;

/**
 * The maintenance file's notice data; times are in milliseconds.
 */
public final class NoticeInfo
{
	public static boolean maintenance = false;
	public static String maintenanceMessage = "";
	public static String latestVersion = "";
	public static String versionUpUrl = "";
	public static String newsEventUrl = "";
	public static String noticeUrl = "";
	public static String versionUpZip = "";
	public static String noticeZip = "";
	public static long maintenanceStart = 0;
	public static long maintenanceEnd = 0;
	public static long noticeStart = 0;
	public static long noticeEnd = 0;
}
