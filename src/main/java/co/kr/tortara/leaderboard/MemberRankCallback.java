/*
 * Handles the friends-only reply for LeaderboardManager.loadRanks. If the friends list is empty or
 * holds only the player, it re-requests the global ranking for the same board, and the stored
 * fallback then fills the list. Otherwise it sorts the friends by rank, appends them to the
 * manager's list and marks loading as done; an error sets both flags false.
 */
package co.kr.tortara.leaderboard;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Ranker;
import com.brareno.ui.PPImpl;

import java.util.Collections;
import java.util.List;

final class MemberRankCallback extends ApiCallbackAdapter {
    final LeaderboardManager leaderboard;
    LeaderboardParam param;
    ApiCallbackAdapter fallback;
    
    MemberRankCallback(final LeaderboardManager leaderboard, final LeaderboardParam param, final ApiCallbackAdapter fallback) {
        this.leaderboard = leaderboard;
        this.param = param;
        this.fallback = fallback;
    }
    
    @Override
    public void onSuccess(final Object result) {
        // Unchecked cast: the SDK result is taken to be a List of Ranker.
        final List<Ranker> rankings = (List<Ranker>) result;
        boolean rankerFound = false;
        for (final Ranker ranker : rankings) {
            if (ranker.getMemberId() == LeaderboardManager.getMember().getMemberId()) {
                rankerFound = true;
                break;
            }
        }
        // No friends on the board besides the player: fall back to the global ranking.
        if (rankings.size() == 0 || (rankings.size() == 1 && rankerFound)) {
            PPImpl.getInstance().listLeaderboardRankForMeInGlobal(param, 5L, fallback);
        } else {
            // Sorts in ascending ranking order, so rank 1 comes first.
            Collections.sort(rankings, new MemberRankComparator(this));
            leaderboard.rankings.addAll(rankings);
            leaderboard.loading = false;
            leaderboard.loaded = true;
        }
    }
    
    @Override
    public void onError(final Throwable e) {
        // The list stays as loadRanks cleared it.
        leaderboard.loading = false;
        leaderboard.loaded = false;
    }
}
