/*
 * Plain holder of public fields, defaulting to zero and empty strings.
 */
package co.kr.tortara.api;

public final class ItemSummary
{
	public int slid = 0;
	public int tiid = 0;
	
	public String buyDatetime = "";
	public String buyUtc = "";
}
