/*
 * Wraps the PPImpl leaderboard SDK for the game. init builds a PPConfig from natively supplied
 * credentials and a region setting, and registers the delegate declared below. Score posts look up
 * a board number from ApiClient's store and skip the call when it is -1; posts to the total and
 * line boards then ask for the player's global rank. Each rank reply reaches the delegate, which
 * shifts a board's current rank into previousRanks and stores the new one, and it completes a
 * pending refreshRanks. loadRanks fills the rankings list through RankListCallback or
 * MemberRankCallback, which also set the loading and loaded flags.
 */
package co.kr.tortara.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.LeaderboardIds;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.util.EnvConfig;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LeaderboardManager {
    
    /**
     * Every PPConfig built by init targets the REAL API server.
     */
    private static final PPConfig.ApiServer apiServer = PPConfig.ApiServer.REAL;
    
    private static LeaderboardManager instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LeaderboardManager getInstance() {
        if (instance == null) {
            instance = new LeaderboardManager();
        }
        return instance;
    }
    
    /**
     * Rank the player held on each board before the latest reply, keyed by
     * String.valueOf(boardSrl); it is 0 when the board had no earlier rank.
     */
    private final HashMap<String, Integer> previousRanks = new HashMap<String, Integer>();
    /**
     * Latest rank per board, with the same keys. A value of 0 means the reply did not list the
     * player. A missing key means no reply has arrived yet, and getRank reports that as -1.
     */
    private final HashMap<String, Integer> currentRanks = new HashMap<String, Integer>();
    
    /**
     * Does nothing when either argument is null. Otherwise it reads the app id, key and secret
     * from Natives and passes them to PPImpl.init along with the delegate field.
     */
    public void init(final Context context, final Handler handler) {
        if (context != null && handler != null) {
            
            // Integer.parseInt throws NumberFormatException if the native id is not a decimal
            // integer.
            final int appId = Integer.parseInt(Natives.NativeGetPPID());
            final String key = Natives.NativeGetPPKey();
            final String secret = Natives.NativeGetPPSecret();
            final String local = EnvConfig.getString("pp_local");
            final PPConfig.Country country;
            // Only "JP" selects the JPN server. A missing setting, "US", "CN" and any other value
            // all lead to GLOBAL.
            if (local == null || local.equals("US")) {
                country = PPConfig.Country.GLOBAL;
            } else if (local.equals("JP")) {
                country = PPConfig.Country.JPN;
            } else if (local.equals("CN")) {
                // China uses the global server as well
                country = PPConfig.Country.GLOBAL;
            } else {
                country = PPConfig.Country.GLOBAL;
            }
            
            // The options are fixed here: landscape screens, the PAYGATE payment gateway and DEBUG
            // logging.
            final PPConfig.OptionalConfig opt = new PPConfig.OptionalConfig();
            opt.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
            opt.pg = PPConfig.PG.PAYGATE;
            opt.logLevel = LogLevel.DEBUG;
            

            final PPConfig ppConfig = new PPConfig(appId, key, secret, apiServer, country, opt);
            // delegate is an instance field initialised at construction, so it is already non-null
            // when init runs.
            PPImpl.init(ppConfig, delegate, context, handler);
        }
    }
    
    public static Member getMember() {
        return PPImpl.getInstance().getMemberInfo();
    }
    
    public static void autoLogin() {
        PPImpl.getInstance().autoLogin();
    }
    
    /**
     * A logged-in player gets the dashboard. Anyone else gets the sign-up screen, opened with
     * request code 456.
     */
    public static void openDashboard(Activity activity) {
        if (PPImpl.getInstance().isLogin()) {
            PPImpl.getInstance().openDashboard(activity);
        } else {
            PPImpl.getInstance().openSignUp(activity, 456);
        }
    }
    
    /**
     * Does nothing when the store has no total board (-1).
     */
    public static void openLeaderboard(Activity activity) {
        final int boardSrl = ApiClient.getInstance().getStore().getTotalId();
        if (boardSrl != -1) {
            PPImpl.getInstance().openLeaderboard(activity, boardSrl);
        }
    }
    
    /**
     * Only request code 0 touches data, so data must be non-null for that code. Any other code
     * returns at once.
     */
    public static void handleActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 0: {
                data.getSerializableExtra("exception");
                break;
            }
        }
    }
    
    /**
     * Returns false without posting when the total board number is -1. Otherwise it returns
     * submitScore's result. A successful post then requests the player's rank on the same board,
     * so the delegate updates currentRanks for it.
     */
    public boolean submitTotalScore(final int score) {
        boolean ret = false;
        final int boardSrl = ApiClient.getInstance().getStore().getTotalId();
        if (boardSrl != -1) {
            final ScorePostParam param = new ScorePostParam(boardSrl, score);
            final ApiCallbackAdapter adapter = new ApiCallbackAdapter() {
                @Override
                public void onSuccess(Object result) {
                    // The rank request runs only after the server accepts the score, so the rank
                    // it fetches already reflects the new score.
                    requestRank(boardSrl);
                }
                
                @Override
                public void onError(Throwable t) {
                }
            };
            ret = PPImpl.getInstance().submitScore(param, adapter);
        }
        return ret;
    }
    
    /**
     * Works the same way as submitTotalScore, but the board comes from getLineId(gameMode).
     */
    public boolean submitLineScore(final int score, final int gameMode) {
        boolean ret = false;
        final int boardSrl = ApiClient.getInstance().getStore().getLineId(gameMode);
        if (boardSrl != -1) {
            final ScorePostParam param = new ScorePostParam(boardSrl, score);
            final ApiCallbackAdapter adapter = new ApiCallbackAdapter() {
                @Override
                public void onSuccess(Object result) {
                    requestRank(boardSrl);
                }
                
                @Override
                public void onError(Throwable t) {
                }
            };
            ret = PPImpl.getInstance().submitScore(param, adapter);
        }
        return ret;
    }
    
    /**
     * Unlike the total and line boards, a successful post here requests no rank.
     */
    public boolean submitTrackScore(final int score, final int gameMode, final int patternIndex) {
        boolean ret = false;
        final int boardSrl = ApiClient.getInstance().getStore().getTrackId(gameMode, patternIndex);
        if (boardSrl != -1) {
            final ScorePostParam param = new ScorePostParam(boardSrl, score);
            final ApiCallbackAdapter adapter = new ApiCallbackAdapter() {
                @Override
                public void onSuccess(Object result) {
                }
                
                @Override
                public void onError(Throwable t) {
                }
            };
            ret = PPImpl.getInstance().submitScore(param, adapter);
        }
        return ret;
    }
    
    /**
     * The board comes from getPatternId(playStyle, gameMode, patternIndex). As with track scores,
     * no rank follows the post.
     */
    public boolean submitPatternScore(final int score, final int playStyle, final int gameMode, final int patternIndex) {
        boolean ret = false;
        final int boardSrl = ApiClient.getInstance().getStore().getPatternId(playStyle, gameMode, patternIndex);
        if (boardSrl != -1) {
            final ScorePostParam param = new ScorePostParam(boardSrl, score);
            final ApiCallbackAdapter adapter = new ApiCallbackAdapter() {
                @Override
                public void onSuccess(Object result) {
                }
                
                @Override
                public void onError(Throwable t) {
                }
            };
            ret = PPImpl.getInstance().submitScore(param, adapter);
        }
        return ret;
    }

    // Requests the player's own global rank; the result arrives through the delegate.
    private static void requestRank(final int boardSrl) {
        // Reads the app id again on each call, from the same native source init uses.
        final int appId = Integer.parseInt(Natives.NativeGetPPID());
        LeaderboardParam rankParam = new LeaderboardParam();
        rankParam.setAppId(appId);
        rankParam.setBoardSrl(boardSrl);
        PPImpl.getInstance().listLeaderboardRankForMeInGlobal(rankParam, 1L, null);
    }
    
    /**
     * Returns the total board's rank from currentRanks: -1 when there is no total board or no
     * reply yet, and 0 when the reply did not list the player. For example, replies ranking the
     * player 12 and then 9 make this return 9, while getPreviousRank returns 12.
     */
    public int getRank() {
        int ret = -1;
        final int boardSrl = ApiClient.getInstance().getStore().getTotalId();
        if (boardSrl != -1) {
            final Integer currentRank = currentRanks.get(String.valueOf(boardSrl));
            ret = currentRank == null ? -1 : currentRank;
        }
        return ret;
    }
    
    /**
     * After the first reply for a board this returns 0, because no earlier current rank existed to
     * shift over.
     */
    public int getPreviousRank() {
        int ret = -1;
        final int boardSrl = ApiClient.getInstance().getStore().getTotalId();
        if (boardSrl != -1) {
            final Integer previousRank = previousRanks.get(String.valueOf(boardSrl));
            ret = previousRank == null ? -1 : previousRank;
        }
        return ret;
    }
    
    /**
     * Set by refreshRanks. The delegate clears it when all four ranks are in or when a rank
     * request fails.
     */
    boolean refreshPending = false;
    /**
     * Replaced by each refreshRanks call. The delegate only ever calls onSuccess or onError on it.
     */
    ApiCallback<List<Ranker>> rankCallback = null;
    
    /**
     * A null callback is replaced with a no-op one, so the delegate can call rankCallback without
     * a null check. The method sends four rank requests: one for the total board and one each for
     * the line boards of modes 4, 5 and 6. Calling it again before those finish swaps the
     * callback, and the earlier callback is then not called.
     */
    public void refreshRanks(ApiCallback<List<Ranker>> callback) {
        if (callback != null) {
            rankCallback = callback;
        } else {
            rankCallback = new ApiCallback<List<Ranker>>() {

                @Override
                public void onPrepare() {
                }

                @Override
                public void onSuccess(List<Ranker> rankerList) {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onAlreadyRunning() {
                }
            };
        }
        // Set before any request goes out, so every reply is treated as part of this refresh.
        refreshPending = true;
        final LeaderboardIds ids = ApiClient.getInstance().getStore();
        requestRank(ids.getTotalId());
        for (int gameMode = 4; gameMode <= 6; ++gameMode) {
            requestRank(ids.getLineId(gameMode));
        }
    }
    
    // True once the total rank and the ranks of game modes 4 to 6 are all known.
    private boolean allRanksLoaded() {
        // A total rank of -1 gives false straight away. Otherwise every line board for modes 4 to
        // 6 must also have a stored rank. A 0, meaning the player is not on that board, still
        // counts as loaded.
        boolean ret = false;
        if (getRank() != -1) {
            ret = true;
            for (int gameMode = 4; gameMode <= 6; ++gameMode) {
                final int boardSrl = ApiClient.getInstance().getStore().getLineId(gameMode);
                final int rank;
                // A mode with no line board counts as not loaded.
                if (boardSrl == -1) {
                    rank = -1;
                } else {
                    Integer currentRank = currentRanks.get(String.valueOf(boardSrl));
                    rank = currentRank != null ? currentRank : -1;
                }
                if (rank == -1) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * The delegate handed to PPImpl.init. Only the two rank-for-me callbacks act: they update the
     * rank maps and complete refreshRanks. Login and score-post callbacks do nothing.
     */
    private PPDelegate delegate = new PPDelegateImpl() {
        @Override
        public void onLoginFail(final boolean autologin, final Throwable throwable) {
        }
        
        @Override
        public void onListLeaderboardRankForMeInGlobal(final LeaderboardParam param, final List<Ranker> rankerList) {
            // Uses the reply's own board number as the key, matching the keys getRank and
            // allRanksLoaded build from the store.
            final String boardSrlStr = String.valueOf(param.getBoardSrl());
            boolean rankerFound = false;
            for (final Ranker ranker : rankerList) {
                // Matches each ranker against the logged-in member's id.
                if (ranker.getMemberId() == PPImpl.getInstance().getMemberInfo().getMemberId()) {
                    final Integer prev = currentRanks.get(boardSrlStr);
                    // With no earlier current rank, the previous rank becomes 0. For example, a
                    // first reply of 15 stores previous 0 and current 15, and a following reply of
                    // 11 stores previous 15 and current 11.
                    final int previousRank = prev != null ? prev : 0;
                    // getRanking is narrowed to int.
                    final int currentRank = (int) ranker.getRanking();
                    previousRanks.put(boardSrlStr, previousRank);
                    currentRanks.put(boardSrlStr, currentRank);
                    rankerFound = true;
                }
            }
            // When the player is absent from the list, the old current rank moves into previous
            // and current becomes 0.
            if (!rankerFound) {
                final Integer prev = currentRanks.get(boardSrlStr);
                previousRanks.put(boardSrlStr, prev != null ? prev : 0);
                currentRanks.put(boardSrlStr, 0);
            }
            // The reply that completes the four ranks settles the refresh as a success; until
            // then the refresh waits for the other replies, and a failed one settles it.
            if (refreshPending && allRanksLoaded()) {
                // Hands the callback only this last reply's list, not the rankers from all four
                // boards.
                rankCallback.onSuccess(rankerList);
                refreshPending = false;
            }
        }
        
        @Override
        public void onListLeaderboardRankForMeInGlobalFail(final LeaderboardParam param, final Throwable throwable) {
            // A failure settles a pending refresh and is reported as an error.
            if (refreshPending) {
                refreshPending = false;
                rankCallback.onError(throwable);
            }
        }
        
        @Override
        public void onSubmitScore(final ScorePostResult result) {
        }
        
        @Override
        public void onSubmitScoreFail(final long boardSrl, final Throwable throwable) {
        }
    };
    
    /**
     * Filled by RankListCallback or MemberRankCallback. getRankings returns this same list object,
     * so callers see later changes to it.
     */
    final ArrayList<Ranker> rankings = new ArrayList<Ranker>();
    boolean loading = false;
    /**
     * Starts as true. It becomes false after a failed load or when loadRanks finds no board.
     */
    boolean loaded = true;
    
    /**
     * Clears the list first, then picks the pattern board from the GameConstants fields
     * playingSongNo, trackId and lineCount, passed as playStyle, gameMode and patternIndex. On -1
     * it sends no request and sets both flags false. A friends-only load goes through
     * MemberRankCallback, which may fall back to the global ranking; otherwise RankListCallback
     * receives the global ranking directly.
     */
    public void loadRanks() {
        rankings.clear();
        final int game = Integer.parseInt(Natives.NativeGetPPID());
        final LeaderboardParam paramF = new LeaderboardParam();
        paramF.setAppId(game);
        final int boardSrlF = ApiClient.getInstance().getStore().getPatternId(GameConstants.playingSongNo, GameConstants.trackId, GameConstants.lineCount);
        if (boardSrlF == -1) {
            loading = false;
            loaded = false;
        } else {
            paramF.setBoardSrl(boardSrlF);
            loading = true;
            final RankListCallback adapterF = new RankListCallback(this);
            // Gets the same param and adapterF, so its global fallback loads the same board into
            // the same list.
            final MemberRankCallback memberAdapterF = new MemberRankCallback(this, paramF, adapterF);
            if (GameConstants.friendsOnly) {
                PPImpl.getInstance().listLeaderboardRankForMeInFriends(paramF, 5L, memberAdapterF);
            } else {
                PPImpl.getInstance().listLeaderboardRankForMeInGlobal(paramF, 5L, adapterF);
            }
        }
    }
    
    public ArrayList<Ranker> getRankings() {
        return rankings;
    }
    
    public boolean isLoading() {
        return loading;
    }
    
    public boolean isLoaded() {
        return loaded;
    }
}
