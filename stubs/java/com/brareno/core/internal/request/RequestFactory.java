// Stand-in for the game platform's client library (com.brareno.core): the paths of the requests a composite request can hold.
package com.brareno.core.internal.request;

public final class RequestFactory {
	private RequestFactory() {
	}

	public static final String APPS = "/apps";
	public static final String APP_INFO = "/apps/{app_id}";
	public static final String APP_NOTICES = "/apps/{app_id}/notices";
	public static final String APP_LB_LIST = "/apps/{app_id}/leaderboards";
	public static final String APP_LB_GLOBAL_LOGIN = "/apps/{app_id}/leaderboards/{board_srl}/global";
	public static final String APP_LB_FRIEND = "/apps/{app_id}/leaderboards/{board_srl}/friends";
	public static final String APP_ACHV_LIST_LOGIN = "/apps/{app_id}/achievements";
	public static final String APP_COMPARE_FRND = "/apps/{app_id}/compare/{member_id}";
	public static final String MEMBER_INFO = "/members/{member_id}";
	public static final String MEMBER_APPS = "/members/@self/apps";
	public static final String MEMBER_APP_INFO = "/members/{member_id}/apps/{app_id}";
	public static final String MEMBER_APP_FRNDS = "/members/@self/apps/{app_id}/friends";
	public static final String FRNDS = "/friends";
	public static final String FRND_INFO = "/friends/{frnd_id}";
	public static final String FRND_APPS = "/friends/{frnd_id}/apps/{selector}";
	public static final String FRND_FRNDS = "/friends/{frnd_id}/friends";
	public static final String FRND_REQUEST_LIST = "/friends/requests";
	public static final String MSG_COUNT = "/messages/{friend_id}/count";
	public static final String MISC_BANNERS = "/misc/banners";
	public static final String EXTERN_PP_USERS = "/extern/{sns_cd}/members";
	public static final String EXTERN_NON_PP_USERS = "/extern/{sns_cd}/others";
	public static final String EXTERN_RECOMM_PP_FRIENDS = "/extern/{sns_cd}/recommended";
}
