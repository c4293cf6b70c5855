/*
 * Shows another member's profile in one of two modes, chosen by a flag derived from the launching
 * intent. In non-friend mode only the nickname and image are fetched, and a button sends a friend
 * request. In friend mode, initUI wires up the message and delete buttons, the shared-games list,
 * the friend-only games list and the friends-of-friends list, and reloadData fills them all from
 * one composite request. The friend-only and friends-of-friends adapters are built in initUI, and
 * the shared-games adapter in setCommonGameInfo; each adapter then loads later pages through an
 * OnMoreListener. Friend-request outcomes go into resultExtras when their dialog is dismissed, and
 * onBackPressed returns that bundle to the caller.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameAdapterForMemberShipApp;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 친구 정보 화면.<br>
 *
 */
public class PPFriendInfo extends PPTitleActivity {
  /**
   * Dialog ids passed to showDialog and matched one by one in onCreateDialog, so the four values
   * must differ from each other.
   */
  final int DIAG_DELETE_FRIEND = 28;
  final int DIAG_REQUEST_FRIEND_RESULT_1 = 29;
  final int DIAG_REQUEST_FRIEND_RESULT_2 = 30;
  final int DIAG_REQUEST_FRIEND_FAIL = 31;

  /**
   * Built anew in every setCommonGameInfo call, so each reload drops the previous adapter when
   * setAdapter runs.
   */
  PPGameAdapterForMemberShipApp commonGameAdapter;
  /**
   * Created only in the friend branch of initUI, before reloadData runs, because setUniqGameInfo
   * clears and refills it when the composite response arrives.
   */
  private PPGameAdapter exclusiveGameAdapter;

  private RoundedRectListView commonGameLv;
  /**
   * Looked up only in friend mode; the composite success path writes achievement points, counts
   * and the total game count into it.
   */
  PPAchievementInfo achvInfo;

  RoundedRectListView frndFrndList;
  /**
   * Friends-of-friends adapter. Its onBtnSuccess override lowers frndOfFrndCountValue, so the next
   * count label the observer renders shows one fewer.
   */
  PPFriendRequestAdapter adapterFrndFrnds;

  Button deleteFrndBtn;
  Button requestFriendBtn;
  Button sendMsgBtn;
  TextView frndOfFrndCountTv;
  /**
   * Server total of friends-of-friends, set in setFrndFrnds; it picks the plural form and also
   * fills the count label's format argument.
   */
  long frndOfFrndCountValue;
  long friendId;
  /**
   * Starts as the intent extra and is replaced by the server nickname in setFriendInfo or the
   * listMembers callback, so text built after the load uses that name.
   */
  String friendName;

  /**
   * View에 표시되는 내용을 구분하기 위해서 사용. 내 상태와 상대방과의 상태를 표시
   */
  boolean isNotFriendOfLoginUser;
  /**
   * Intent flag; when it is true in non-friend mode, the request button starts disabled.
   */
  boolean isFriendRequested;

  private RoundedRectListView exclusiveGameLv;
  /**
   * Stays null until a friend-request result dialog is dismissed; onBackPressed sets a RESULT_OK
   * result only when it is non-null.
   */
  Bundle resultExtras;
  /**
   * Caller's list position, or -1 when the extra is absent; it is echoed back unchanged as
   * LIST_POSITION in resultExtras.
   */
  int previousListPosition;

  // Composite url params
  // ** Use All or Nothing Approach **
  final String reqIdFrnd = "frnd";
  final String reqIdCommonGame = "frnd_common";
  final String reqIdUniqGame = "frnd_uniq";
  final String reqIdFrndFrnd = "frnd_frnd";

  @Override
  int getContentId() {
    return R.layout.pp_friend_info;
  }

  @Override
  void init() {
    // Every extra comes from getIntent().getExtras(), which is null when the intent carries no
    // extras, so the caller must supply this bundle.
    friendName = getIntent().getExtras().getString("MEMBER_NAME");
    setTitle(friendName);
    friendId = getIntent().getExtras().getLong("MEMBER_ID");
    // Inverted two lines below, so IS_FRIEND true from the caller selects friend mode (message
    // button, composite load) and false selects non-friend mode.
    isNotFriendOfLoginUser = getIntent().getExtras().getBoolean("IS_FRIEND");
    isFriendRequested = getIntent().getExtras().getBoolean("IS_FRIEND_REQUESTED");
    previousListPosition = getIntent().getExtras().getInt("LIST_POSITION", -1);
    // 인텐트로 받은 친구 여부를 반전해 저장한다.
    isNotFriendOfLoginUser = !isNotFriendOfLoginUser;

    // initUI ends by calling reloadData, so init also starts the first network load.
    initUI();
  }

  @Override
  public void onBackPressed() {
    // Without a dismissed request-result dialog, no result is set here and back behaves as usual.
    if (resultExtras != null) {
      // Carries REQUEST_FRIEND or DONE_REQUEST_FRIEND plus LIST_POSITION back to the caller with
      // RESULT_OK.
      Intent lv = new Intent(getApplicationContext(), PPFriendInfo.class);
      lv.putExtras(resultExtras);
      // setResult must come before super.onBackPressed, which finishes the activity.
      setResult(Activity.RESULT_OK, lv);
    }

    super.onBackPressed();
  }

  /**
   * Shows or hides views for the current mode. It runs again after an auto-accepted request with
   * the flag flipped to false; friend-mode views are then looked up, their listeners attached, and
   * the composite load started.
   */
  private void initUI() {
    requestFriendBtn = (Button) findViewById(R.id.pp_send_friend_request_to);
    sendMsgBtn = (Button) findViewById(R.id.pp_send_message_to);

    LinearLayout friendRequestGuide = (LinearLayout) findViewById(R.id.pp_friend_addition_info_guide);
    LinearLayout friendRequestResult = (LinearLayout) findViewById(R.id.pp_friend_addition_info);

    // Each mode shows one button and one guide or info block and hides the other pair.
    if (isNotFriendOfLoginUser) {
      requestFriendBtn.setVisibility(View.VISIBLE);
      sendMsgBtn.setVisibility(View.GONE);
      friendRequestGuide.setVisibility(View.VISIBLE);
      friendRequestResult.setVisibility(View.GONE);
    } else {
      requestFriendBtn.setVisibility(View.GONE);
      sendMsgBtn.setVisibility(View.VISIBLE);
      friendRequestGuide.setVisibility(View.GONE);
      friendRequestResult.setVisibility(View.VISIBLE);
    }

    // 타인과 친구 맺기.
    if (isNotFriendOfLoginUser) {
      // 이미 친구 신청한 경우 버튼 비활성화
      if (isFriendRequested) {
        // This disabled look matches the one applied after a pending request succeeds, so both
        // paths leave the button looking the same.
        requestFriendBtn.setText(R.string.pp_friend_info_friend_request_disable_btn);
        requestFriendBtn.setBackgroundResource(R.drawable.pp_btn_black);
        requestFriendBtn.setTextColor(getResources().getColor(R.color.pp_text_row_grey));
        requestFriendBtn.setEnabled(false);
      }

      // 가이드 문구 수정
      Utility.applyFormatArg((TextView) findViewById(R.id.pp_request_friend_guide), friendName);

      requestFriendBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Requests friendship with friendId; the callback picks one of three dialogs.
          PPCore.getInstance().friendRequestDetail(new ApiCallbackAdapter<FriendRequestResult>() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onError(Throwable e) {
              showDialog(DIAG_REQUEST_FRIEND_FAIL);
            }

            @Override
            public void onSuccess(FriendRequestResult fr) {
              // A response with isResult false shows the same failure dialog as a transport error.
              if (fr.isResult()) {
                // 자동 수락으로 바로 친구가 된 경우
                if (fr.isAutoAccept()) {
                  // Auto-accept: clearing the flag and rerunning initUI switches the screen to
                  // friend mode and starts a composite reload; this dialog's dismiss handler
                  // records DONE_REQUEST_FRIEND.
                  showDialog(DIAG_REQUEST_FRIEND_RESULT_2);

                  isNotFriendOfLoginUser = false;
                  initUI();
                } else {
                  // Pending request: the button is disabled so this screen cannot send a second
                  // request, and this dialog's dismiss handler records REQUEST_FRIEND.
                  showDialog(DIAG_REQUEST_FRIEND_RESULT_1);

                  requestFriendBtn.setText(R.string.pp_friend_info_friend_request_disable_btn);
                  requestFriendBtn.setBackgroundResource(R.drawable.pp_btn_black);
                  requestFriendBtn.setTextColor(R.color.pp_text_row_grey);
                  requestFriendBtn.setTextColor(getResources().getColor(
                      R.color.pp_text_row_grey));
                  requestFriendBtn.setEnabled(false);
                }
              } else {
                showDialog(DIAG_REQUEST_FRIEND_FAIL);
              }

            }
          }, friendId);
        }
      });

    } else {
      // The anonymous subclass keeps the activity's count in step with rows whose button action
      // succeeded.
      adapterFrndFrnds = new PPFriendRequestAdapter(getApplicationContext()) {

        @Override
        public void onBtnSuccess(PPFriendRequestItem item) {
          frndOfFrndCountValue--;
          super.onBtnSuccess(item);
        }
      };

      frndOfFrndCountTv = (TextView) findViewById(R.id.pp_friendsoffriend);

      frndFrndList = (RoundedRectListView) findViewById(R.id.pp_friendlist);
      frndFrndList.setAdapter(adapterFrndFrnds);
      adapterFrndFrnds.setListViewHeightAutoChange(frndFrndList);

      // Rebuilds the count label on each data change and hides it when the adapter is empty.
      // Example: a total of 3, after one onBtnSuccess, is formatted as friendName and 2.
      adapterFrndFrnds.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {

          // Empty View Handler
          if (adapterFrndFrnds.isEmpty()) {
            frndOfFrndCountTv.setVisibility(View.GONE);
          } else {
            // applyFormatArg receives only the view and its arguments, so the plural template is
            // put into the view first and then filled.
            String fof = getApplicationContext().getResources().getQuantityString(
                R.plurals.pp_friendsoffriends, Utility.getPPQuantity(frndOfFrndCountValue));
            frndOfFrndCountTv.setText(fof);

            Utility.applyFormatArg(frndOfFrndCountTv, friendName, frndOfFrndCountValue);
          }

        }

      });

      achvInfo = (PPAchievementInfo) findViewById(R.id.pp_achv_info);

      deleteFrndBtn = (Button) findViewById(R.id.pp_delete_frnd);
      // Deletion goes through the DIAG_DELETE_FRIEND confirmation rather than calling the API
      // directly.
      deleteFrndBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          showDialog(DIAG_DELETE_FRIEND);
        }
      });

      // 그외 게임
      exclusiveGameAdapter = new PPGameAdapter(getApplicationContext()) {
        @Override
        protected boolean showBottom() {
          return false;
        }

        @Override
        protected boolean showArrow() {
          return false;
        }
      };
      exclusiveGameLv = (RoundedRectListView) findViewById(R.id.pp_exclusive_gamelist);
      exclusiveGameLv.setAdapter(exclusiveGameAdapter);
      exclusiveGameAdapter.setListViewHeightAutoChange(exclusiveGameLv);
      exclusiveGameAdapter.addEmptyGoneView(findViewById(R.id.pp_exclusivegames));
      // Games with androidYn N get only a notice; any other game gets a dialog offering to open
      // its shop URL.
      exclusiveGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
          if (exclusiveGameAdapter.getItem(position).getApp().getAndroidYn() == YN.N) {
            // 지원되지 않는 게임입니다.
            UIHelper.showConfirmDiag(PPFriendInfo.this,
                getString(R.string.pp_not_supported_app), false, null);
            return;
          }
          UIHelper.showConfirmDiag(PPFriendInfo.this,
              getString(R.string.pp_diag_goto_appstore), true,
              new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                      // The item is fetched again at click time using the captured final position.
                      UIHelper.openUrl(getApplicationContext(),
                          exclusiveGameAdapter.getItem(position).getApp().getShopUrl());
                      break;
                    case Dialog.BUTTON_NEGATIVE:
                      break;
                  }
                }
              });
        }

      });

    }

    // Runs in both modes; which request it sends depends on isNotFriendOfLoginUser.
    reloadData();
  }

  // Make Composite Request
  private CompositeUrlRequest makeReq() {
    // Builds four GET items, each keyed by friendId; the @common and @friendonly selectors split
    // FRND_APPS into shared and friend-only game lists.
    CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
    req.setShouldAllRequestSuccess(true); // All or Nothing.

    req.addReqItem(new CompositeReqItem(reqIdFrnd, RequestFactory.FRND_INFO,
        Util.<String, Object>newMap("frnd_id", friendId)));
    req.addReqItem(new CompositeReqItem(reqIdCommonGame, RequestFactory.FRND_APPS,
        Util.<String, Object>newMap("frnd_id", friendId, "selector", "@common")));
    req.addReqItem(new CompositeReqItem(reqIdUniqGame, RequestFactory.FRND_APPS,
        Util.<String, Object>newMap("frnd_id", friendId, "selector", "@friendonly")));
    req.addReqItem(new CompositeReqItem(reqIdFrndFrnd, RequestFactory.FRND_FRNDS,
        Util.<String, Object>newMap("frnd_id", friendId)));

    return req;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // showDialog calls onCreateDialog once per id and reuses the result, so text built here with
    // friendName is fixed at the first show.
    if (id == DIAG_DELETE_FRIEND) {
      // 친구 삭제 확인.
      return UIHelper.makeConfirmDiag(this, getString(R.string.pp_remove_friend_confirm),
          true, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  // On success the activity returns RESULT_CODE_UPDATE and finishes; on error it
                  // shows the error and stays open.
                  PPCore.getInstance().deleteFriend(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                      showErrorDialog(e);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                      // 친구 삭제 완료 결과 코드
                      setResult(UIHelper.RESULT_CODE_UPDATE);
                      finish();
                    }

                  }, friendId);
                  break;
                case DialogInterface.BUTTON_NEGATIVE:
                  // NOP
                  break;
              }

            }
          }, R.string.pp_confirm);
    } else if (id == DIAG_REQUEST_FRIEND_RESULT_1) {
      // xxx 에게 친구 신청했습니다.
      AlertDialog diag = UIHelper.makeConfirmDiag(this,
          getString(R.string.pp_request_friend_result_msg_1, friendName), false, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
          }, R.string.pp_confirm);

      // The bundle is built only on dismiss; until then onBackPressed sees resultExtras as null.
      diag.setOnDismissListener(new Dialog.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          dialog.dismiss();

          resultExtras = new Bundle();
          resultExtras.putLong("REQUEST_FRIEND", friendId);
          resultExtras.putInt("LIST_POSITION", previousListPosition);
        }
      });

      return diag;

    } else if (id == DIAG_REQUEST_FRIEND_RESULT_2) {
      // xxx와 친구가 되었습니다.
      AlertDialog diag = UIHelper.makeConfirmDiag(this,
          getString(R.string.pp_request_friend_result_msg_2, friendName), false, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
          }, R.string.pp_confirm);
      diag.setOnDismissListener(new Dialog.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          dialog.dismiss();

          resultExtras = new Bundle();
          // DONE_REQUEST_FRIEND marks an auto-accepted request, while REQUEST_FRIEND marks a
          // pending one; either replaces any earlier bundle.
          resultExtras.putLong("DONE_REQUEST_FRIEND", friendId);
          resultExtras.putInt("LIST_POSITION", previousListPosition);
        }
      });

      return diag;

    } else if (id == DIAG_REQUEST_FRIEND_FAIL) {
      // 친구 신청 실패.
      return UIHelper.makeConfirmDiag(this,
          getString(R.string.pp_request_friend_fail_msg), false, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }

          }, R.string.pp_confirm);
    }

    // Other ids fall through to the superclass.
    return super.onCreateDialog(id);
  }

  @Override
  protected void reloadData() {
    // The splash is stopped only in the success callbacks; errors go to gotoError.
    showLoadingSplash();

    if (isNotFriendOfLoginUser) {
      // Non-friend mode needs only the profile, so one member id is looked up.
      long[] memberIds = {friendId};
      PPImpl.getInstance().listMembers(memberIds, new ApiCallbackAdapter<List<MemberInfo>>() {
        @Override
        public void onSuccess(List<MemberInfo> result) {
          // An empty result leaves the profile views unfilled but still stops the splash.
          if (result.size() > 0) {
            final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(R.id.pp_friend_info);
            pInfo.setNonEditable();

            MemberInfo frnd = result.get(0);
            friendName = frnd.getNickname();
            pInfo.getNick().setText(friendName);

            if (isNotFriendOfLoginUser) {
              // The feeling line shows the not-friend text instead of the member's own status.
              pInfo.getFeeling().setText(R.string.pp_friend_info_not_friend);
            }

            int profileSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
            // PPUrlImage gets loading and default drawables plus the URL and a square profileSize
            // box; getIcon returns a drawable at once, and the callback swaps in the loaded
            // bitmap.
            pInfo.getImage().setBackgroundDrawable(
                new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default,
                    getResources()),
                    Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
                    frnd.getProfileImgUrl()).setCustomImageCoord(
                    new int[]{profileSize, profileSize}).getIcon(new PPImageCallback() {

                  @Override
                  public void onImageLoaded(BitmapDrawable bd) {
                    pInfo.getImage().setBackgroundDrawable(bd);
                  }
                }));

          }

          stopLoadingSplash();
        }

        @Override
        public void onError(Throwable e) {
          gotoError(e);
        }
      });

    } else {
      // Friend mode sends one composite request; the response map is split by request id into the
      // four setters.
      PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

        @Override
        public void onSuccess(Map<String, CompositeRespItem> arg) {
          // 친구정보
          setFriendInfo(arg.get(reqIdFrnd));

          // 공통게임
          PagingList<App> commonList = (PagingList<App>) arg.get(reqIdCommonGame).getResultObject();
          // Unchecked casts assume FRND_APPS results arrive as PagingList<App>.
          setCommonGameInfo(commonList);

          // 그외 게임
          PagingList<App> uniqGameList = (PagingList<App>) arg.get(reqIdUniqGame)
              .getResultObject();
          setUniqGameInfo(uniqGameList);

          // 친구의 친구
          PagingList<Friend> frndsList = (PagingList<Friend>) arg.get(reqIdFrndFrnd)
              .getResultObject();
          setFrndFrnds(frndsList);

          // achievement Info update
          long totalPoints = commonList.getTotal() + uniqGameList.getTotal();
          // Sums both list totals; for example, 4 shared and 7 friend-only games give 11.
          achvInfo.setTotalGameCount(totalPoints);

          stopLoadingSplash();
        }

        @Override
        public void onError(Throwable e) {
          gotoError(e);
        }
      }, makeReq(), null);
    }
  }

  void setCommonGameInfo(PagingList<App> list) {
    // A new adapter per call; the previous one is dropped when setAdapter runs below.
    commonGameAdapter = new PPGameAdapterForMemberShipApp(this);

    // Display Number Handler
    commonGameAdapter.clear();
    // Same plural-then-format order as the friends-of-friends label, with the total as the only
    // argument.
    String sharedGamesCount = getApplicationContext().getResources().getQuantityString(
        R.plurals.pp_sharedgames, Utility.getPPQuantity(list.getTotal()));
    TextView sharedGameTv = ((TextView) findViewById(R.id.pp_sharedgames));
    sharedGameTv.setText(sharedGamesCount);
    Utility.applyFormatArg(((TextView) findViewById(R.id.pp_sharedgames)), list.getTotal());

    // Only the first page comes from the composite response; later pages arrive through onMore.
    for (App item : list.getList()) {
      commonGameAdapter.add(item);
    }

    // The adapter passes this param to onMore, and the MoreApiCallback inner class hands each
    // fetched page to addItem, which appends it.
    commonGameAdapter.setPagingParam(list.nextPageParam());
    commonGameAdapter.setOnMoreListener(new OnMoreListener() {

      @Override
      public void onMore(PagingParam param) {
        PPCore.getInstance().getCommonGameList(
            commonGameAdapter.new MoreApiCallback<App>() {
              @Override
              public void addItem(List<App> list) {
                for (App item : list) {
                  commonGameAdapter.add(item);
                }
              }
            }, friendId, param);
      }
    });

    commonGameLv = (RoundedRectListView) findViewById(R.id.pp_shared_gamelist);

    // Opens the compare screen unless the app has neither achievements nor a leaderboard;
    // achievementYn N with leaderboardYn Y still opens it.
    commonGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 비교할 업적도 리더보드도 없는 앱은 제외
        if (!(commonGameAdapter.getItem(position).getApp().getAchievementYn() == YN.N &&
                commonGameAdapter.getItem(position).getApp().getLeaderboardYn() == YN.N)) {
          Intent i = new Intent(PPFriendInfo.this, PPCompareFriend.class);
          i.putExtra("MEMBER_ID", friendId);
          i.putExtra("MEMBER_NAME", friendName);
          i.putExtra("APP_ID", commonGameAdapter.getItem(position).getApp().getAppId());
          i.putExtra("APP_TITLE", commonGameAdapter.getItem(position).getApp().getAppTitle());

          startActivityForResult(i, UIHelper.REQ_CODE_NORM);
        }
      }
    });

    // The adapter is attached after the click listener, and notifyDataSetChanged comes last so the
    // list draws the filled adapter.
    commonGameLv.setAdapter(commonGameAdapter);
    commonGameAdapter.setListViewHeightAutoChange(commonGameLv);
    commonGameAdapter.addEmptyGoneView(findViewById(R.id.pp_sharedgames));
    commonGameAdapter.notifyDataSetChanged();
  }

  /**
   * Fills the profile, achievement summary and both button labels from the FRND_INFO result, and
   * replaces friendName with the server nickname.
   */
  void setFriendInfo(CompositeRespItem frndInfoItem) {
    final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(R.id.pp_friend_info);
    pInfo.setNonEditable();

    FriendInfo frndInfo = (FriendInfo) frndInfoItem.getResultObject();
    final Friend frnd = frndInfo.getFriend();
    friendName = frnd.getNickname();
    pInfo.getNick().setText(friendName);
    pInfo.getFeeling().setText(frnd.getFeeling());

    int profileSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
    pInfo.getImage().setBackgroundDrawable(
        new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
            Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
            frnd.getProfileImgUrl()).setCustomImageCoord(
            new int[] { profileSize, profileSize }).getIcon(new PPImageCallback() {

          @Override
          public void onImageLoaded(BitmapDrawable bd) {
            pInfo.getImage().setBackgroundDrawable(bd);
          }
        }));

    MemberAchvSummary achvSummary = frndInfo.getAchv();

    // Sets total and earned points, then total and achieved counts, through the chained calls.
    achvInfo.setPoint(achvSummary.getTotalPoint(), achvSummary.getEarnedPoint()).setCount(
        achvSummary.getTotalCount(), achvSummary.getAchievedCount());

    // Button templates are filled with the nickname, ellipsized to fit.
    Utility.applyFormatArgWithEllipsize(sendMsgBtn, frnd.getNickname());
    sendMsgBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent i = new Intent(PPFriendInfo.this, PPMessageList.class);
        // Uses the id and nickname from the server response, not the intent extras.
        i.putExtra("MEMBER_ID", frnd.getMemberId());
        i.putExtra("MEMBER_NAME", frnd.getNickname());

        startActivityForResult(i, UIHelper.REQ_CODE_NORM);
      }
    });

    Utility.applyFormatArgWithEllipsize(deleteFrndBtn, friendName);
  }

  /**
   * Unlike setCommonGameInfo, this reuses the adapter built in initUI and clears it first, so a
   * reload replaces the rows.
   */
  void setUniqGameInfo(PagingList<App> list) {

    exclusiveGameAdapter.clear();

    String exclusiveGamesCount = getApplicationContext().getResources().getQuantityString(
        R.plurals.pp_exclusivegames, Utility.getPPQuantity(list.getTotal()));
    TextView exclusiveGamesTv = ((TextView) findViewById(R.id.pp_exclusivegames));
    exclusiveGamesTv.setText(exclusiveGamesCount);
    // The label is formatted with both friendName and the total.
    Utility.applyFormatArg(((TextView) findViewById(R.id.pp_exclusivegames)), friendName,
        list.getTotal());

    for (App item : list.getList()) {
      exclusiveGameAdapter.add(item);
    }

    // Paging works as in setCommonGameInfo, through getExclusiveGameList.
    exclusiveGameAdapter.setPagingParam(list.nextPageParam());
    exclusiveGameAdapter.setOnMoreListener(new OnMoreListener() {

      @Override
      public void onMore(PagingParam param) {
        PPCore.getInstance().getExclusiveGameList(
            exclusiveGameAdapter.new MoreApiCallback<App>() {
              @Override
              public void addItem(List<App> list) {
                for (App item : list) {
                  exclusiveGameAdapter.add(item);
                }
              }
            }, friendId, param);
      }
    });

    exclusiveGameAdapter.notifyDataSetChanged();
  }

  private void setFrndFrnds(PagingList<Friend> list) {
    // Set before the rows are added, so the observer fired by notifyDataSetChanged below uses the
    // new total.
    frndOfFrndCountValue = list.getTotal();

    // Rows are added to whatever the adapter already holds.
    for (Friend frndItem : list.getList()) {
      adapterFrndFrnds.add(frndItem);
    }

    adapterFrndFrnds.setPagingParam(list.nextPageParam());
    adapterFrndFrnds.setOnMoreListener(new OnMoreListener() {

      @Override
      public void onMore(PagingParam param) {
        PPCore.getInstance().listFriendsOfFriends(
            adapterFrndFrnds.new MoreApiCallback<Friend>() {

              @Override
              public void addItem(List<Friend> list) {
                for (Friend l : list) {
                  adapterFrndFrnds.add(l);
                }
              }
            }, friendId, param);
      }
    });

    // Fires the observer registered in initUI, which renders or hides the count label.
    adapterFrndFrnds.notifyDataSetChanged();
  }

}
