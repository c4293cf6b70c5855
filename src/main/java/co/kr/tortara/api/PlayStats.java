package co.kr.tortara.api;

/**
 * Plain mutable holder; every field starts at zero or false.
 */
public final class PlayStats
{
	public int level = 0;
	public boolean cleared = false;
	
	public int rank = 0;
	
	public long startTime = 0;
	public long endTime = 0;
	public int retries = 0;
}
