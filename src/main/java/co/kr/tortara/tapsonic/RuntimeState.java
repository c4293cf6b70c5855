/*
 * Holds process-wide mutable timing values, feed counters and a pause flag in public static
 * fields, all starting at zero or false. Any code may read or write them, and nothing here
 * synchronizes access.
 */
package co.kr.tortara.tapsonic;

public final class RuntimeState {
    public static long startTime = 0L;
    public static long endTime = 0L;
    public static long elapsedTime = 0L;
    public static int feedRewardTotal = 0;
    public static int feedRewardCoupon = 0;
    public static int feedCheckCount = 0;
    public static int feedPayoutCount = 0;
    public static boolean isPaused = false;
}
