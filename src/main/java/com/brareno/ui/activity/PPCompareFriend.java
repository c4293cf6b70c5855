/*
 * Shows a side-by-side comparison between the logged-in member and one friend for a single app:
 * profile pictures and nicknames, leaderboard rank, and achievement counts and points, plus a
 * button that opens a message screen filled in with a summary. init reads the friend and app ids
 * from the launching intent, builds the views and the achievement list, then calls loadData.
 * loadData sends one composite GET that bundles app info, the friend comparison and the top
 * leaderboard menus. On success the app's flags are stored in useAchievement and useLeaderBoard,
 * which setWidgetData, setTableBackground and generateCompareMessage all read, so they must be
 * assigned before those run. Failures go to gotoError, and reloadData repeats the request behind a
 * loading splash.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPCompareFriend extends PPTitleActivity {
	/**
	 * Both sections count as disabled until the appinfo response sets these flags in onSuccess.
	 */
	private boolean useAchievement = false;
	private boolean useLeaderBoard = false;

	LayoutInflater layoutInflater;
	/**
	 * Assigned in init before loadData runs; AchvCompareItem reads them when it is built, which
	 * happens only in the success callback.
	 */
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	BitmapDrawable lockedIcon;
	long appId;
	String appTitle;

	long friendId;
	String friendName;
	ListView achvList;
	AchvCompareAdapter achvAdapter;

	ImageView ivMedalMe;
	ImageView ivMedalFriend;

	Button sendMsgBtn;
	/**
	 * Starts empty, so the message button sends an empty ETC extra until compareResult has built a
	 * summary.
	 */
	String msgContent = "";
	BitmapDrawable profileLoading = null;
	BitmapDrawable profileDefault = null;
	TextView tv_proile_header;

	/**
	 * Pairs one achievement comparison with its image loader, built once per achievement so the
	 * loader stays with the item while rows are recycled.
	 */
	class AchvCompareItem {
		PPImage icon = null;
		FriendCompare.AchievementCompare achv = null;

		public AchvCompareItem(FriendCompare.AchievementCompare achv) {
			super();
			this.achv = achv;
			icon = new PPAchvImage(loadingIcon, defaultIcon, lockedIcon, achv);
		}
	}

	class AchvCompareAdapter extends PPCommonBaseAdapter<AchvCompareItem> {
		/**
		 * View holder that caches the row's subviews so findViewById runs only once per row view.
		 */
		class AchvCompareTag {
			final ImageView achvIv;
			final TextView achvNameTv;
			final TextView achvDescTv;
			final TextView pointTv;
			final ImageView meChkIv;
			final ImageView frndChkIv;

			AchvCompareTag(View root) {
				achvIv = (ImageView) root.findViewById(R.id.pp_icon);
				achvNameTv = (TextView) root.findViewById(R.id.pp_name);
				achvDescTv = (TextView) root.findViewById(R.id.pp_description);
				pointTv = (TextView) root.findViewById(R.id.pp_points);
				meChkIv = (ImageView) root.findViewById(R.id.pp_achv_check_me);
				frndChkIv = (ImageView) root
						.findViewById(R.id.pp_achv_check_frnd);
			}
		}

		public AchvCompareAdapter(Context context) {
			super(context, R.layout.pp_row_compare_achv);
		}

		@Override
		protected void setItemContent(int position, View v,
				AchvCompareItem item) {
			// A fresh row gets a holder stored as its tag; a recycled row reuses the holder
			// already attached to it.
			final AchvCompareTag holder;
			Object tag = v.getTag();
			if (tag == null) {
				holder = new AchvCompareTag(v);
				v.setTag(holder);

			} else {
				holder = (AchvCompareTag) tag;
			}
			// A clickable row takes its own touch events, so the list's item click and selection
			// handling do not react to it.
			v.setClickable(true);
			final ImageView iv = holder.achvIv;
			// The returned drawable is shown right away. When the real image arrives later, the
			// callback swaps it in and tells the list its data changed so the row is redrawn.
			iv.setBackgroundDrawable(item.icon
					.getIcon(new PPImageCallback() {

						@Override
						public void onImageLoaded(BitmapDrawable icon) {
							iv.setBackgroundDrawable(icon);
							AchvCompareAdapter.this
									.notifyDataSetChanged();
						}
					}));
			holder.achvNameTv.setText(item.achv.getTitle());

			// A null or empty description is hidden so the row collapses instead of showing a
			// blank line; the else branch must set VISIBLE again because a recycled row may still
			// be GONE.
			if (item.achv.getDesc() == null
					|| item.achv.getDesc().length() <= 0) {
				holder.achvDescTv.setVisibility(View.GONE);
			} else {
				holder.achvDescTv.setVisibility(View.VISIBLE);
				holder.achvDescTv.setText(item.achv.getDesc());
			}
			Utility.applyFormatArg(holder.pointTv, item.achv.getPoint());
			// Both check marks are set in both directions because recycled rows keep whatever
			// visibility the previous item left.
			holder.meChkIv.setVisibility(item.achv.getDoneYn() == YN.Y ? View.VISIBLE
					: View.GONE);
			holder.frndChkIv
					.setVisibility(item.achv.getFriendDoneYn() == YN.Y ? View.VISIBLE
							: View.GONE);
		}
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		loadData(friendId);
	}

	@Override
	int getContentId() {
		return R.layout.pp_compare_friend;
	}

	@Override
	void init() {
		profileLoading = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_medium, getResources());
		profileDefault = Utility.getBitmapDrawable(
				R.drawable.pp_user_icon_medium, getResources());

		// The launching intent has to carry MEMBER_ID, MEMBER_NAME, APP_ID and APP_TITLE extras.
		friendId = getIntent().getExtras().getLong("MEMBER_ID");
		friendName = getIntent().getExtras().getString("MEMBER_NAME");
		((PPTitle) findViewById(R.id.pp_title)).setText(friendName);

		appId = getIntent().getExtras().getLong("APP_ID");
		appTitle = getIntent().getExtras().getString("APP_TITLE");
		ivMedalMe = (ImageView) findViewById(R.id.pp_compare_img_me_medal);
		ivMedalFriend = (ImageView) findViewById(R.id.pp_compare_img_frnd_medal);
		// Medals stay hidden until compareResult knows who is ahead.
		ivMedalMe.setVisibility(View.GONE);
		ivMedalFriend.setVisibility(View.GONE);

		tv_proile_header = (TextView) findViewById(R.id.pp_compare_table_profile_header_tv);
		// When Util.isTapSonic holds for the configured server and this app, the profile header is
		// hidden, and onSuccess then also skips filling it from the leaderboard menus.
		if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
				appId)) {
			tv_proile_header.setVisibility(View.GONE);
		}
		achvList = (ListView) findViewById(R.id.pp_compare_achievment_list);

		// The header view is added before setAdapter, the order ListView requires on older
		// platform versions; setWidgetData later swaps in a new adapter when achievements are
		// used.
		achvAdapter = new AchvCompareAdapter(getApplicationContext());
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pp_compare_achv_header, null);
		achvList.addHeaderView(headerView);
		achvList.setAdapter(achvAdapter);
		achvAdapter.setListViewHeightAutoChange(achvList);

		sendMsgBtn = (Button) findViewById(R.id.pp_compare_send_msg);
		// msgContent is read at click time, so the message screen gets the summary from the most
		// recent completed load.
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PPCompareFriend.this,
						PPMessageList.class);
				intent.putExtra("MEMBER_ID", friendId);
				intent.putExtra("MEMBER_NAME", friendName);
				intent.putExtra("ETC", msgContent);
				intent.putExtra("APP_ID", appId);

				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});

		// The own profile image comes from the logged-in member's URL and is scaled to a square of
		// pp_img_profile_compare pixels; getIcon returns a placeholder at once, and the callback
		// replaces it when the image arrives.
		final ImageView myImg = (ImageView) findViewById(R.id.pp_compare_img_me);
		BitmapDrawable iconDe;
		int size = getResources().getDimensionPixelSize(
				R.dimen.pp_img_profile_compare);

		iconDe = new PPUrlImage(profileLoading, profileDefault, PPCore
				.getInstance().getLoginMember().getProfileImgUrl())
				.setCustomImageCoord(new int[] { size, size }).getIcon(
						new PPImageCallback() {
							@Override
							public void onImageLoaded(BitmapDrawable icon) {
								myImg.setBackgroundDrawable(icon);
							}
						});
		myImg.setBackgroundDrawable(iconDe);

		lockedIcon = Utility.getBitmapDrawable(
				R.drawable.pp_locked_achivement_icon, getResources());
		defaultIcon = Utility
				.getBitmapDrawable(R.drawable.pp_ic_achievement_list, getResources());
		loadingIcon = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_achi, getResources());

		// Runs last so that the achievement icons above are ready before any response can build
		// list items.
		loadData(friendId);
	}

	/**
	 * Fills the screen from one comparison result and must run after the section flags are set,
	 * since every branch below depends on them.
	 */
	private void setWidgetData(FriendCompare compare) {

		// top-profile
		final ImageView frndImg = (ImageView) findViewById(R.id.pp_compare_img_frnd);
		BitmapDrawable iconDe;
		int size = getResources().getDimensionPixelSize(
				R.dimen.pp_img_profile_compare);

		iconDe = new PPUrlImage(profileLoading, profileDefault,
				compare.getFriendProfileImgUrl()).setCustomImageCoord(
				new int[] { size, size }).getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable icon) {
				frndImg.setBackgroundDrawable(icon);
			}
		});
		frndImg.setBackgroundDrawable(iconDe);
		((TextView) findViewById(R.id.pp_compare_my_name)).setText(compare.getMemberNickname());
		((TextView) findViewById(R.id.pp_compare_frnd_name)).setText(compare.getFriendNickname());
		Utility.applyFormatArgWithEllipsize(sendMsgBtn, friendName);

		// leaderboard
		if (useLeaderBoard) {
			// A zero rank or a zero player total means there is no ranking, so the rank block is
			// swapped for its empty placeholder.
			if (compare.getMyRank() == 0 || compare.getRankTotal() == 0) {
				findViewById(R.id.pp_rank_me).setVisibility(View.GONE);
				findViewById(R.id.pp_rank_me_empty)
						.setVisibility(View.VISIBLE);
			} else {
				setRankInfo(R.id.pp_compare_my_rank, R.id.pp_compare_my_rate,
						R.id.pp_compare_my_rank_top, compare.getMyRank(),
						compare.getRankTotal());
			}

			if (compare.getFriendRank() == 0 || compare.getRankTotal() == 0) {
				findViewById(R.id.pp_rank_frnd).setVisibility(View.GONE);
				findViewById(R.id.pp_rank_frnd_empty).setVisibility(
						View.VISIBLE);
			} else {
				setRankInfo(R.id.pp_compare_frnd_rank,
						R.id.pp_compare_frnd_rate,
						R.id.pp_compare_frnd_rank_top, compare.getFriendRank(),
						compare.getRankTotal());
			}
			Utility.applyFormatArg((TextView) (findViewById(R.id.pp_compare_total_players)), compare.getRankTotal());
		} else {
			// Without a leaderboard, the rank row and the divider line above it are both removed.
			TableRow rankTr = (TableRow) findViewById(R.id.pp_compare_table_leaderboard);
			rankTr.setVisibility(View.GONE);
			ImageView line_1 = (ImageView) findViewById(R.id.pp_compare_line_1);
			line_1.setVisibility(View.GONE);
		}

		// achievement

		if (useAchievement) {
			// A fresh adapter on each load means a reload starts from an empty list instead of
			// adding to the rows of the previous load.
			achvAdapter = new AchvCompareAdapter(getApplicationContext());
			achvList.setAdapter(achvAdapter);
			achvAdapter.setListViewHeightAutoChange(achvList);

			int totalAchv = compare.getAchvs().size();
			int totalPoint = 0;

			long meAchv = 0;
			long meAchvPoint = 0;

			long frndAchv = 0;
			long frndAchvPoint = 0;

			// Example: points 10, 20 and 30, with the member done on the first two and the friend
			// on the last, give totalPoint 60, meAchv 2 with 30 points, and frndAchv 1 with 30
			// points.
			for (FriendCompare.AchievementCompare achv : compare.getAchvs()) {
				achvAdapter.add(new AchvCompareItem(achv));
				totalPoint += achv.getPoint();

				if (achv.getDoneYn() == YN.Y) {
					meAchv++;
					meAchvPoint += achv.getPoint();
				}

				if (achv.getFriendDoneYn() == YN.Y) {
					frndAchv++;
					frndAchvPoint += achv.getPoint();
				}
			}

			// Notified once after all items are added rather than once per item.
			achvAdapter.notifyDataSetChanged();

			Utility.applyFormatArg((TextView) findViewById(R.id.pp_compare_achv_count_total), totalAchv);
			Utility.applyFormatArg((TextView) findViewById(R.id.pp_compare_achv_point_total), totalPoint);

			((TextView) findViewById(R.id.pp_compare_frnd_achv_count))
					.setText(Long.toString(frndAchv));
			Utility.applyFormatArg((TextView) findViewById(R.id.pp_compare_frnd_achv_point),
					frndAchvPoint);

			((TextView) findViewById(R.id.pp_compare_my_achv_count))
					.setText(Long.toString(meAchv));
			Utility.applyFormatArg((TextView) findViewById(R.id.pp_compare_my_achv_point),
					meAchvPoint);

		} else {
			// Without achievements, the row, its divider and the list are all hidden.
			TableRow achvTr = (TableRow) findViewById(R.id.pp_compare_table_achievement);
			achvTr.setVisibility(View.GONE);
			ImageView line_2 = (ImageView) findViewById(R.id.pp_compare_line_2);
			line_2.setVisibility(View.GONE);
			achvList.setVisibility(View.GONE);
		}

		// Runs last because the corner shapes depend on which sections remain visible.
		setTableBackground();
	}

	/**
	 * Writes the formatted rank, the percentage from Utility.convertRankToRatio and the title from
	 * Utility.getRatioTitle into the three given views.
	 */
	private void setRankInfo(int rankViewId, int rateViewId, int rankTopView,
			long myRank, long totalPlayers) {
		Utility.applyFormatArg((TextView) findViewById(rankViewId), myRank);

		((TextView) findViewById(rateViewId)).setText(Integer
				.toString(Utility.convertRankToRatio(myRank, totalPlayers)));
		((TextView) findViewById(rankTopView)).setText(Utility.getRatioTitle(
				myRank, totalPlayers, getResources()));
	}

	/**
	 * RoundRectShape takes eight radii as x/y pairs for the top-left, top-right, bottom-right and
	 * bottom-left corners, so topRadii rounds only the top corners; outside the isTapsonic branch
	 * the top stays square and allRadii rounds only the bottom.
	 */
	private void setTableBackground() {
		View profileTable = findViewById(R.id.pp_compare_table_profile);
		int radius = getResources().getDimensionPixelSize(R.dimen.pp_listview_radius);
		float[] topRadii;
		float[] bottomRadii;
		float[] allRadii;
		float[] noRadii;
		if (isTapsonic()) {
			topRadii = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
			bottomRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			allRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
			noRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		} else {
			topRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			bottomRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			allRadii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			noRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		}

		// the profile row closes the table when there is nothing below it
		RoundRectShape profileShape = !useAchievement && !useLeaderBoard ? new RoundRectShape(allRadii, null, null)
				: new RoundRectShape(topRadii, null, null);
		ShapeDrawable profileBg = new ShapeDrawable(profileShape);
		profileBg.getPaint().setColor(getResources().getColor(R.color.pp_row_bg_pressed));
		profileTable.setBackgroundDrawable(profileBg);

		// The leaderboard row closes the table with rounded bottom corners when no achievement row
		// follows it; otherwise it sits in the middle with square corners.
		if (useLeaderBoard) {
			View rankTable = findViewById(R.id.pp_compare_table_leaderboard);
			RoundRectShape rankShape = new RoundRectShape(!useAchievement ? bottomRadii : noRadii, null, null);
			ShapeDrawable rankBg = new ShapeDrawable(rankShape);
			rankBg.getPaint().setColor(getResources().getColor(R.color.pp_row_bg));
			rankTable.setBackgroundDrawable(rankBg);
		}
		if (useAchievement) {
			View achvTable = findViewById(R.id.pp_compare_table_achievement);
			// When shown, the achievement row is always the last row, so it always takes the
			// bottom radii.
			RoundRectShape achvShape = new RoundRectShape(bottomRadii, null, null);
			ShapeDrawable achvBg = new ShapeDrawable(achvShape);
			achvBg.getPaint().setColor(getResources().getColor(R.color.pp_row_bg));
			achvTable.setBackgroundDrawable(achvBg);
		}
	}

	/**
	 * A positive result shows the member's medal, a negative one shows the friend's, and zero
	 * leaves both hidden; the summary message is then stored for the message button.
	 */
	private void compareResult(FriendCompare compare) {
		ivMedalMe.setVisibility(View.GONE);
		ivMedalFriend.setVisibility(View.GONE);

		int result = compare.getCompareResult();

		if (result > 0) {
			ivMedalMe.setVisibility(View.VISIBLE);
		} else if (result < 0) {
			ivMedalFriend.setVisibility(View.VISIBLE);
		}

		msgContent = generateCompareMessage(compare);
	}

	/**
	 * The leaderboard sentence takes precedence over the achievement sentence; with neither
	 * section only the win, lose or fair sentence is added. The medal visibility is set again
	 * here, with the same rules as compareResult.
	 */
	private String generateCompareMessage(FriendCompare compare) {
		StringBuilder sb = new StringBuilder();

		if (useLeaderBoard) {
			int myRank = compare.getMyRank();
			int friendRank = compare.getFriendRank();
			int total = compare.getRankTotal();

			sb.append(getString(R.string.pp_compare_msg_rank,
					Utility.getRatioTitle(myRank, total, getResources()),
					getRatioTxt(myRank, total), Utility.getRatioTitle(
							friendRank, total, getResources()), getRatioTxt(
							friendRank, total)));
		} else if (useAchievement) {
			long meAchv = 0;
			long frndAchv = 0;
			for (FriendCompare.AchievementCompare achv : compare.getAchvs()) {
				if (achv.getDoneYn() == YN.Y) {
					meAchv++;
				}

				if (achv.getFriendDoneYn() == YN.Y) {
					frndAchv++;
				}
			}
			sb.append(getString(R.string.pp_compare_msg_achv, meAchv, frndAchv));
		}

		int result = compare.getCompareResult();

		if (result > 0) {
			ivMedalMe.setVisibility(View.VISIBLE);
			ivMedalFriend.setVisibility(View.GONE);
			sb.append(getString(R.string.pp_compare_msg_win));
		} else if (result < 0) {
			ivMedalMe.setVisibility(View.GONE);
			ivMedalFriend.setVisibility(View.VISIBLE);
			sb.append(getString(R.string.pp_compare_msg_lose));
		} else {
			sb.append(getString(R.string.pp_compare_msg_fair));
		}

		return sb.toString();
	}

	/**
	 * Rank 0 means unranked and yields an empty string rather than a percentage; otherwise the
	 * ratio is followed by a percent sign, so a ratio of 5 gives "5%".
	 */
	public static String getRatioTxt(long source, long total) {
		if (source == 0) {
			return "";
		}

		return (Utility.convertRankToRatio(source, total) + "%");
	}

	/**
	 * Looks the id up inside v rather than in the activity, sets the text and returns the view so
	 * the caller can style it further.
	 */
	protected TextView setTextView(View v, int id, CharSequence content) {
		TextView content_textview = (TextView) v.findViewById(id);
		content_textview.setText(content);
		return content_textview;
	}

	private boolean isTapsonic() {
		return Util.isTapSonic(
				PPCore.getInstance().getConfig().targetServer, appId);
	}
	
	/**
	 * The three request items are keyed appinfo, friend and lb_menus, and onSuccess reads the
	 * responses back by these same keys.
	 */
	private void loadData(long friendId) {
		Map<String, Object> param = Util.newMap("app_id",
				appId, "member_id", "@self", "device_cd", "ANDROID");
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("appinfo", RequestFactory.APP_INFO,
				param));
		req.addReqItem(new CompositeReqItem("friend",
				RequestFactory.APP_COMPARE_FRND, Util.newMap("member_id", friendId,
						"app_id", appId)));
		
		// Paging values go in first and the app parameters are copied over them, so any key
		// present in both takes the value from param; menu_id is added last.
		Map<String, Object> lbParams = new PagingParam(0L).toMap();
		lbParams.putAll(param);
		lbParams.put("menu_id", "@top");
		req.addReqItem(new CompositeReqItem("lb_menus", RequestFactory.APP_LB_LIST, lbParams));


		PPCore.getInstance().executeCompositeReq(
				new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

					// Copies the name of the first menu marked default into the profile header;
					// when no menu is marked default, the header keeps the text from the layout.
					private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> menus) {
						for(LeaderboardMenu m : menus) {
							if (m.isDefault()) {
								tv_proile_header.setText(m.getMenuName());
								return;
							}
						}
					}
					
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(Map<String, CompositeRespItem> map) {
						// The flags are read from app info first because setWidgetData and
						// compareResult both depend on them.
						App app = (App) map.get("appinfo").getResultObject();

						useAchievement = YN.getBoolean(app
								.getAchievementYn());
						useLeaderBoard = YN.getBoolean(app
								.getLeaderboardYn());

						CompositeRespItem friendCompare = map.get("friend");
						setWidgetData((FriendCompare) friendCompare
								.getResultObject());
						compareResult((FriendCompare) friendCompare.getResultObject());
						// The leaderboard menus are read only when the header is shown, matching
						// the check in init.
						if (!isTapsonic()) {
							List<LeaderboardMenu> menus = (List<LeaderboardMenu>) 
												map.get("lb_menus").getResultObject();
							getDefaultLeaderBoardTitle(menus);
						}
						
						// The splash is stopped only on success; errors are handed to gotoError
						// instead.
						stopLoadingSplash();
					}

					@Override
					public void onError(Throwable e) {
						gotoError(e);
					}
				}, req, null);
	}

}
