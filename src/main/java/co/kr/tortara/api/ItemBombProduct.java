package co.kr.tortara.api;

/**
 * An item product of the item shop (/game/mpitems); the mark fields hold "Y" or "N".
 */
public final class ItemBombProduct
{
	public int mpid = 0;
	public int mplid = 0;
	public int count = 0;
	public int originalCoupon = 0;
	public int coupon = 0;
	public String name = "";
	public String description = "";
	public String code = "";
	public String imageUrl = "";
	public String markNew = "N";
	public String markHot = "N";
	public String markSale = "N";
}
