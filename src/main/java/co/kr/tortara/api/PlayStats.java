/*
 * Plain mutable holder of play data; every field starts at zero or false.
 */
package co.kr.tortara.api;

public final class PlayStats
{
	public int tiid = 0;
	public boolean unlimited = false;
	
	public int totalCount = 0;
	
	public long startTime = 0;
	public long endTime = 0;
	public int playsLeft = 0;
}
