package co.kr.tortara.api;

/**
 * A coupon product of the point shop (/game/product/newcoupons).
 */
public final class Coupon
{
	public int pcid = 0;
	public String title = "";
	public String subTitle = "";
	public String desc = "";
	public String imageUrl1 = "";
	public String imageUrl2 = "";
	public String displayPrice = "";
	public String discountRate = "";
	public int coupon = 0;
	public int tstorePcid = 0;
}
