package co.kr.tortara.api;

/**
 * The signed-in player as /game/myinfo reports it; numbers start at zero and strings empty.
 */
public final class UserInfo
{
	public String email = "";
	public String nickname = "";
	public int money = 0;
	public int coupon = 0;
	public int extraPoint = 0;
	public int extraCount = 0;
}
