package co.kr.tortara.api;

import java.util.List;

/**
 * A premium track of the shop (/game/product/premium), also kept in the API cache and made from an
 * owned track of the catalogue.
 */
public final class PremiumTrack
{
	public int slid = 0;
	public int tiid = 0;
	public int trackId = 0;
	public int coupon = 0;
	public int locked = 0;
	public int old = 0;
	public int hot = 0;
	public int sale = 0;
	public String trackName = "";
	public String albumName = "";
	public String artistName = "";
	public String orgCoupon = "0";
	public String salePercentage = "0";
	public String listenUrl = "";
	public String imageUrl = "";
	public String imageThumbUrl = "";
	public String trackMap = "";
	public String pakDatetime = "";
	public boolean premium = true;
	public boolean markNew = false;
	public boolean markHot = false;
	public boolean markSale = false;
	public boolean markBadge = false;
	@SuppressWarnings("rawtypes")
	public List patterns = null;
}
