/*
 * Drives a game info screen hosted by a PPLoadingActivity. reloadData sends one composite GET
 * request that bundles app info, the member's app info, game friends and leaderboard menus, plus
 * notices when the subclass's useNotice() returns true. On success the callback first binds every
 * widget through setWidget and then fills the title, icon, leaderboard and achievement bars, paged
 * friend list, first notice and recommend button, in that order. Any failure in the request or in
 * binding is passed to the activity's error screen. Subclasses decide whether notices are used and
 * what runs once everything is filled.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.MemberRankSummary;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;

public abstract class PPGameInfoController {
	PPLoadingActivity activity = null;
	long appId;

	/**
	 * Shared by every PPFriendItem the friend list creates, including rows appended by paging.
	 */
	BitmapDrawable loadingIcon = null;
	BitmapDrawable defaultIcon = null;

	// Widgets
	ImageView gameIcon;
	/**
	 * The widget fields stay null until setWidget assigns them, so every set* and show* method
	 * depends on setWidget running first.
	 */
	TextView globalRankNumTxt;
	TextView defaultLeaderBoardTitle;

	TextView friendRankNumTxt;
	TextView achvNumTxt;
	TextView curPointTxt;
	TextView globalRankRatioTxt;
	TextView achvNumTotalTxt;
	TextView frndsCountSummary;
	TextView lastPlayedTxt;
	TextView frontGameTitleTxt;

	RoundedRectListView frndsList;
	Button recommBtn;
	PPCommonAdapter<PPFriendItem> frndsAdapter;

	TextView noticeTitle, noticeDate;
	LinearLayout noticeContainer;

	String gameName;
	App app;
	/**
	 * Assigned in setWidget; the recommend button restarts it on each click to keep itself
	 * disabled for 200 ms.
	 */
	private CountDownTimer timer;
	/**
	 * makeRequest adds each sub-request under one of these keys, and onSuccess reads each response
	 * back from the result map under the same key.
	 */
	final String reqKeyInfo = "app_info";
	final String reqKeyMem = "app_mem";
	final String reqKeyFrnd = "app_frnd";
	final String reqKeyNotice = "app_notice";
	final String reqKeyLbMenus = "lb_menus";
	/**
	 * Non-null only when the last load returned exactly one leaf menu; the ranking bar then opens
	 * that board directly instead of the board list.
	 */
	LeaderboardMenu leaderboardMenu = null;

	/**
	 * Passed both to the find-friend dialog and to SnsLoginHelper in onActivityResult, so the
	 * login result reaches the adapter that started the login.
	 */
	SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();

	PPGameInfoController(PPLoadingActivity activity, long appId) {
		this.activity = activity;
		this.appId = appId;

		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, this.activity.getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, this.activity.getResources());
	}

	/**
	 * Read in makeRequest, onSuccess and setWidget; the notice response is looked up only when it
	 * was requested, so the value must not change during one load.
	 */
	abstract boolean useNotice();

	/**
	 * Called as the last step of a successful load; it is skipped when any earlier binding step
	 * throws.
	 */
	abstract void initFinished();

	void reloadData() {

		// Does nothing while the activity's flag shows that a load is in progress. The flag is set
		// here but not cleared in this method.
		if (!activity.isLoadingData.get()) {
			activity.isLoadingData.set(true);
			activity.showLoadingSplash();
			ApiCallbackAdapter<Map<String, CompositeRespItem>> callback = new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

				@Override
				public void onError(final Throwable e) {
					activity.gotoError(e);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {

					// A missing key, a null result or a failed cast anywhere below lands in the
					// catch and goes to onError.
					try {
						CompositeRespItem item;

						// App 정보
						item = result.get(reqKeyInfo);
						app = (App) item.getResultObject();
						// Binds the widgets before anything is written to them.
						setWidget();

						gameName = app.getAppTitle();
						frontGameTitleTxt.setText(gameName);

						ImageCallbackAdapter callback = new ImageCallbackAdapter() {
							@Override
							public void onLoad(Bitmap bitmap) {
								gameIcon.setImageBitmap(bitmap);
							}
						};
						// The icon is requested at the pixel size of the large game icon
						// dimension, and the callback sets it whenever the image arrives, which
						// may be after initFinished.
						int length = activity.getResources().getDimensionPixelSize(R.dimen.pp_img_gameicon_large);
						ImageGetter.getImage(callback, app.getImageUrl(length), true);

						// App 멤버 정보
						item = result.get(reqKeyMem);
						MemberAppInfo memberInfo = (MemberAppInfo) item.getResultObject();

						// App 게임친구 정보
						item = result.get(reqKeyFrnd);
						PagingList<Friend> gameFriends = (PagingList<Friend>) item.getResultObject();

						// setSummary also decides whether friend rows are clickable, based on the
						// app's leaderboard and achievement flags.
						setSummary(app, memberInfo);

						setGameFriendsList(gameFriends, gameName);

						if (useNotice()) {
							item = result.get(reqKeyNotice);
							PagingList<Notice> noticeList = (PagingList<Notice>) item.getResultObject();
							setNoticeList(noticeList);
						}

						// The same menu list is read again below to find the default board's
						// title.
						item = result.get(reqKeyLbMenus);
						checkLeaderboardMenuCount((List<LeaderboardMenu>) item.getResultObject());

						// When Util.isTapSonic reports true, showSummaryLb hides the default title
						// view, so its text is not filled in.
						if (!Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
							item = result.get(reqKeyLbMenus);
							getDefaultLeaderBoardTitle((List<LeaderboardMenu>) item.getResultObject());
						}

						// The recommend button is hidden when androidYn is N; otherwise the game
						// name is applied to the button's format string with ellipsizing.
						if (app.getAndroidYn() == YN.N) {
							recommBtn.setVisibility(View.GONE);
						} else {
							Utility.applyFormatArgWithEllipsize(recommBtn, gameName);
						}
						initFinished();
					} catch (Throwable e) {
						PPGameInfoController.this.onError(e);
					}
				}

				/* 리더보드가 1개이면 리더보드에 바로 진입한다. */
				private void checkLeaderboardMenuCount(List<LeaderboardMenu> list) {
					// Only a list of exactly one menu is considered; a single non-leaf menu clears
					// the field so the board list is opened instead.
					if (list != null && list.size() == 1) {

						LeaderboardMenu menu = list.get(0);

						if (menu.isLeaf()) {
							leaderboardMenu = menu;
						} else {
							leaderboardMenu = null;
						}
					}
				}

				/* default 리더보드의 타이틀을 mainlist에 표시해 준다. */
				private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> list) {

					// The first menu flagged as default supplies the title; if none is flagged,
					// the view keeps its layout text.
					for (LeaderboardMenu menu : list) {
						if (menu.isDefault()) {
							defaultLeaderBoardTitle.setText(menu.getMenuName());
							break;
						}
					}
				}
			};
			PPCore.getInstance().executeCompositeReq(callback, makeRequest(), null);
		}
	}

	/**
	 * App 정보, 멤버 정보, 게임친구, 리더보드 메뉴, 공지사항을 한번에 요청하는 CompositeRequest 를 생성한다.
	 */
	private CompositeUrlRequest makeRequest() {

		// The app info and member info requests get only app_id and member_id "@self".
		Map<String, Object> params = Util.newMap("app_id", appId, "member_id", "@self");
		// The paging map starts from PagingParam(0L) and gains app_id and member_id; menu_id
		// "@top" is added only to it, so the friends, leaderboard menu and notice requests all
		// carry the same paging values and menu_id.
		Map<String, Object> pagingParams = new PagingParam(0L).toMap();
		pagingParams.putAll(params);

		CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);
		pagingParams.put("menu_id", "@top");

		request.addReqItem(new CompositeReqItem(reqKeyInfo, RequestFactory.APP_INFO, params));
		request.addReqItem(new CompositeReqItem(reqKeyMem, RequestFactory.MEMBER_APP_INFO, params));
		request.addReqItem(new CompositeReqItem(reqKeyFrnd, RequestFactory.MEMBER_APP_FRNDS, pagingParams));
		request.addReqItem(new CompositeReqItem(reqKeyLbMenus, RequestFactory.APP_LB_LIST, pagingParams));

		if (useNotice()) {
			request.addReqItem(new CompositeReqItem(reqKeyNotice, RequestFactory.APP_NOTICES, pagingParams));
		}

		return request;
	}

	public Dialog getFindFriendDiag() {
		return UIHelper.findFriend(activity, snsLoginAdapter);
	}

	/**
	 * Hands the result to SnsLoginHelper with the shared adapter and returns its boolean.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, activity, snsLoginAdapter);
	}

	/**
	 * Empty-friends state: the list is hidden, and the summary shows the "none" string formatted
	 * with the game name above the visible search button.
	 */
	private void setFindFriendBtn(String gameName) {
		frndsList.setVisibility(View.GONE);

		frndsCountSummary.setText(R.string.pp_gamefriends_none);
		Utility.applyFormatArg(frndsCountSummary, gameName);

		Button btn = (Button) activity.findViewById(R.id.pp_main_game_frnd_search);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDialog(2);
			}
		});
	}

	/**
	 * The adapter is cleared before the first page is added, so a reload replaces the rows instead
	 * of appending them.
	 */
	private void setGameFriendsList(PagingList<Friend> frndResp, String gameName) {
		frndsAdapter.clear();
		for (Friend item : frndResp.getList()) {
			frndsAdapter.add(new PPFriendItem(item, loadingIcon, defaultIcon));
		}
		// The adapter keeps the next page's parameters; onMore fetches that page through
		// getGameFriendList and appends each friend as a new row.
		frndsAdapter.setPagingParam(frndResp.nextPageParam());
		frndsAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam pagingParam) {
				PPCore.getInstance().getGameFriendList(frndsAdapter.new MoreApiCallback<Friend>() {
					@Override
					public void addItem(List<Friend> list) {
						for (Friend friend : list) {
							frndsAdapter.add(new PPFriendItem(friend, loadingIcon, defaultIcon));
						}
					}
				}, appId, pagingParam);
			}
		});
		frndsAdapter.notifyDataSetChanged();

		// With friends present, the plural form is chosen from Utility.getPPQuantity of the total,
		// then formatted with the game name and the total count.
		if (frndResp.getList().size() == 0) {
			setFindFriendBtn(gameName);

		} else {
			String formatString = activity.getResources().getQuantityString(R.plurals.pp_gamefriends,
					Utility.getPPQuantity(frndResp.getTotal()));
			frndsCountSummary.setText(formatString);
			Utility.applyFormatArg(frndsCountSummary, gameName, frndResp.getTotal());
		}
	}

	/**
	 * Fills the leaderboard bar, the achievement bar and the last-played text, then sets up what a
	 * tap on a friend row does.
	 */
	private void setSummary(App app, MemberAppInfo mInfo) {
		boolean hasLeaderboard = false;

		// 리더보드 summary
		MemberRankSummary rSummary = mInfo.getRankSummary();
		// The leaderboard bar needs both the app flag Y and a non-null rank summary; otherwise the
		// bar and the default title are hidden.
		if (app.getLeaderboardYn() == YN.Y && rSummary != null) {
			hasLeaderboard = true;
			showSummaryLb(app, mInfo, rSummary);
		} else {
			activity.findViewById(R.id.rankingbar).setVisibility(View.GONE);
			defaultLeaderBoardTitle.setVisibility(View.GONE);
		}
		// 업적 summary
		MemberAchvSummary aSummary = mInfo.getAchvSummary();
		// Unlike the leaderboard bar, a null achievement summary still shows the bar, because
		// showSummaryAchv substitutes an empty summary.
		if (app.getAchievementYn() == YN.Y) {
			showSummaryAchv(app, aSummary, hasLeaderboard);
		} else {
			activity.findViewById(R.id.achievementbar).setVisibility(View.GONE);
		}

		// Last Played
		String txt = Utility.getLastPlayedTxt(mInfo.getLastLoginDt());
		Utility.applyFormatArg(lastPlayedTxt, txt);

		// With neither feature on, the friend list is disabled; otherwise a tap opens
		// PPCompareFriend for the tapped friend with the app id and title, started for a result.
		if (app.getLeaderboardYn() != YN.Y && app.getAchievementYn() != YN.Y) {
			frndsList.setEnabled(false);
		} else {
			frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent(activity.getApplicationContext(), PPCompareFriend.class);
					// The tapped friend is taken from the list's own adapter at the clicked
					// position.
					intent.putExtra("MEMBER_ID", ((PPFriendItem) ((PPCommonAdapter<?>) frndsList.getAdapter()).getItem(position)).getFrnd().getMemberId());
					intent.putExtra("MEMBER_NAME", ((PPFriendItem) ((PPCommonAdapter<?>) frndsList.getAdapter()).getItem(position)).getFrnd().getNickname());
					intent.putExtra("APP_ID", appId);
					intent.putExtra("APP_TITLE", gameName);
					activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				}
			});
		}
	}

	/**
	 * The achievement counts and points are written into format strings; a null summary is
	 * replaced by a new MemberAchvSummary.
	 */
	private void showSummaryAchv(App app, MemberAchvSummary aSummary, boolean hasLeaderboard) {
		if (aSummary == null) {
			aSummary = new MemberAchvSummary();
		}
		Utility.applyFormatArg(achvNumTxt, aSummary.getAchievedCount());
		Utility.applyFormatArg(achvNumTotalTxt, aSummary.getTotalCount());
		Utility.applyFormatArg(curPointTxt, aSummary.getEarnedPoint(), aSummary.getTotalPoint());

		// Without a leaderboard bar, the achievement bar stands alone, so it gets the "both"
		// backgrounds.
		if (!hasLeaderboard) {
			activity.findViewById(R.id.pp_icon_achv_summary).setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.pp_bg_summary_both));
			((View) activity.findViewById(R.id.pp_icon_achv_summary_value).getParent()).setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.pp_table_both_bg));
		}
	}

	/**
	 * Fills the leaderboard bar from the global and friend ranks, or shows a "no rank" view
	 * instead.
	 */
	private void showSummaryLb(App app, MemberAppInfo mInfo, MemberRankSummary rSummary) {
		// Global Rank
		if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
			ViewGroup valueViewWrapper = (ViewGroup) activity.findViewById(R.id.pp_icon_lb_summary_value);
			for (int i = 0; i < valueViewWrapper.getChildCount(); i++) {
				valueViewWrapper.getChildAt(i).setVisibility(View.GONE);
			}
			activity.findViewById(R.id.pp_rank_not_exist_tabsonic).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.pp_icon_lb_summary_default).setVisibility(View.INVISIBLE);
			defaultLeaderBoardTitle.setVisibility(View.GONE);
		} else {
			defaultLeaderBoardTitle.setVisibility(View.VISIBLE);
			int grank = mInfo.getRankSummary().getGlobalRank();

			// A global rank above zero means the member is ranked; the ratio value and its title
			// are both derived from rank and global total through Utility.
			if (grank > 0) {
				int total = mInfo.getRankSummary().getGlobalTotal();
				int ratio = Utility.convertRankToRatio(grank, total);
				String ratioMessage = Utility.getRatioTitle(grank, total, activity.getResources());

				Utility.applyFormatArg(globalRankNumTxt, grank);
				Utility.applyFormatArg(globalRankRatioTxt, ratioMessage, ratio);

				// Friends Rank
				int n = Utility.getPPQuantity(rSummary.getFriendTotal());
				// The friend rank prefix plural is chosen from the friend total, then formatted
				// with friend rank and friend total.
				friendRankNumTxt.setText(activity.getApplicationContext().getResources().getQuantityText(
						R.plurals.pp_rank_frnds_prefix, n));
				Utility.applyFormatArg(friendRankNumTxt, rSummary.getFriendRank(), rSummary.getFriendTotal());
			} else {
				// Unranked: the value children are hidden and the generic "no rank" view is shown.
				ViewGroup valueViewWrapper = (ViewGroup) activity.findViewById(R.id.pp_icon_lb_summary_value);
				for (int i = 0; i < valueViewWrapper.getChildCount(); i++) {
					valueViewWrapper.getChildAt(i).setVisibility(View.GONE);
				}
				activity.findViewById(R.id.pp_rank_not_exist).setVisibility(View.VISIBLE);
			}
		}

		// With achievements off, the leaderboard bar stands alone, so it gets the "both"
		// backgrounds.
		if (app.getAchievementYn() == YN.N) {
			activity.findViewById(R.id.pp_icon_lb_summary).setBackgroundDrawable(
					activity.getResources().getDrawable(R.drawable.pp_bg_summary_both));
			((View) activity.findViewById(R.id.pp_icon_lb_summary_value).getParent()).setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.pp_table_both_bg));
		}
	}

	/**
	 * Only the first notice is shown; tapping the container opens the full notice list for this
	 * app.
	 */
	void setNoticeList(PagingList<Notice> notiListResp) {
		if (notiListResp.getList().size() > 0) {
			Notice notice = notiListResp.getList().get(0);
			PPNoticeList.NoticeItem listItem = new PPNoticeList.NoticeItem(notice);
			noticeTitle.setText(listItem.getTopString());

			noticeDate.setText(listItem.getBottomString(activity.getApplicationContext()));

			noticeContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity.getApplicationContext(), PPNoticeList.class);
					intent.putExtra("APP_ID", appId);
					activity.startActivity(intent);
				}
			});
		} else {
			// With no notices, both the container and its header are hidden.
			noticeContainer.setVisibility(View.GONE);
			activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
		}
	}

	void onError(final Throwable e) {
		activity.gotoError(e);
	}

	/**
	 * Looks up every widget and installs the click handlers; onSuccess calls it before any other
	 * binding.
	 */
	@SuppressWarnings("deprecation")
	void setWidget() {
		// Widgets
		gameIcon = (ImageView) activity.findViewById(R.id.pp_main_game_gameicon);
		globalRankNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_global);
		friendRankNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_friends);
		achvNumTxt = (TextView) activity.findViewById(R.id.pp_main_game_achv_done);
		achvNumTotalTxt = (TextView) activity.findViewById(R.id.pp_main_game_achv_all);
		curPointTxt = (TextView) activity.findViewById(R.id.pp_main_game_point_get);
		globalRankRatioTxt = (TextView) activity.findViewById(R.id.pp_main_game_rank_ratio);
		frndsCountSummary = (TextView) activity.findViewById(R.id.pp_main_game_frnd_summary);
		lastPlayedTxt = (TextView) activity.findViewById(R.id.pp_main_game_lastplayed);
		frontGameTitleTxt = (TextView) activity.findViewById(R.id.pp_main_game_title);

		defaultLeaderBoardTitle = (TextView) activity.findViewById(R.id.pp_main_game_default_leaderboard_title);

		recommBtn = (Button) activity.findViewById(R.id.pp_main_game_recomm);
		recommBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button disables itself and restarts the timer, then opens a mail built from
				// the app title, the logged-in member's nickname, the short shop URL and the long
				// description.
				recommBtn.setEnabled(false);
				timer.cancel();
				timer.start();
				UIHelper.sendMail(
						activity,
						activity.getString(R.string.pp_recomm_email_subject, app.getAppTitle()),
						activity.getString(R.string.pp_recomm_email_content, PPCore.getInstance().getLoginMember()
								.getNickname(), app.getAppTitle(), app.getShortShopUrl(), app.getLongDesc()));

			}
		});
		// A 200 ms countdown with an empty onTick; onFinish re-enables the recommend button.
		timer = new CountDownTimer(200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				recommBtn.setEnabled(true);
			}

		};
		activity.findViewById(R.id.pp_main_game_frnd_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDialog(2);
			}
		});
		frndsList = (RoundedRectListView) activity.findViewById(R.id.pp_main_game_friends_listview);

		// After the default row binding, each friend row's image is set to the offline drawable;
		// the arrow is hidden when the app has neither achievements nor a leaderboard.
		frndsAdapter = new PPCommonAdapter<PPFriendItem>(activity, R.layout.pp_row_friend_common) {
			@Override
			protected void setItemContent(int position, View convertView, PPFriendItem item) {
				super.setItemContent(position, convertView, item);
				((ImageView) convertView.findViewById(R.id.pp_friend_image))
						.setImageResource(R.drawable.pp_list_row_friend_offline);
			}

			@Override
			protected boolean showArrow() {
				if (app.getAchievementYn() == YN.N && app.getLeaderboardYn() == YN.N) {
					return false;
				} else {
					return super.showArrow();
				}
			}
		};
		frndsList.setAdapter(frndsAdapter);
		frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		frndsAdapter.setListViewHeightAutoChange(frndsList);

		noticeContainer = (LinearLayout) activity.findViewById(R.id.pp_noticecontainer);
		noticeTitle = (TextView) activity.findViewById(R.id.pp_row_notice_title);
		noticeDate = (TextView) activity.findViewById(R.id.pp_row_notice_registered);

		// The notice container and header are hidden when notices are off, and the container is
		// made visible when they are on.
		if (!useNotice()) {
			activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
			noticeContainer.setVisibility(View.GONE);
		}

		if (useNotice()) {
			noticeContainer.setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.pp_noticetitle).setVisibility(View.GONE);
			noticeContainer.setVisibility(View.GONE);
		}

		// Opens the single leaf board when checkLeaderboardMenuCount stored one; otherwise it
		// mirrors the bar's pressed state onto the value area and opens the board list.
		activity.findViewById(R.id.rankingbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (leaderboardMenu != null) {
					Intent intent = new Intent(activity.getApplicationContext(), PPLeaderBoard.class);
					intent.putExtra("APP_ID", appId);
					intent.putExtra("BOARD", leaderboardMenu);
					intent.putExtra("WHITELABEL", false);
					activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				} else {
					activity.findViewById(R.id.pp_icon_lb_summary_value).setPressed(view.isPressed());
					Intent intent = new Intent(activity.getApplicationContext(), PPLeaderBoardList.class);
					intent.putExtra("APP_ID", appId);
					activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				}
			}
		});

		// Opens the achievement screen for this app, started for a result like the other screens.
		activity.findViewById(R.id.achievementbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(), PPAchievementMain.class);
				intent.putExtra("APP_ID", appId);
				activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});
	}
}
