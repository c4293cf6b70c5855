package co.kr.tortara.api;

/**
 * Plain data holder; numbers default to zero and strings to empty.
 */
public final class ItemSummary
{
	public int itemId = 0;
	public int count = 0;
	
	public String title = "";
	public String summary = "";
}
