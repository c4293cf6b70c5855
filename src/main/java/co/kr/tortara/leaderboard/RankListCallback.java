/*
 * Completes a loadRanks request: it sorts the reply by ascending rank, appends it to the manager's
 * list and sets loading false and loaded true, or sets both false on error. It receives either the
 * direct global request or MemberRankCallback's fallback.
 */
package co.kr.tortara.leaderboard;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.Ranker;

import java.util.Collections;
import java.util.List;

final class RankListCallback extends ApiCallbackAdapter {
    final LeaderboardManager manager;
    
    RankListCallback(final LeaderboardManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onSuccess(final Object result) {
        // Unchecked cast: the SDK result is taken to be a List of Ranker.
        final List<Ranker> rankings = (List<Ranker>) result;
        Collections.sort(rankings, new RankingComparator(this));
        manager.rankings.addAll(rankings);
        manager.loading = false;
        manager.loaded = true;
    }
    
    @Override
    public void onError(Throwable e) {
        manager.loading = false;
        manager.loaded = false;
    }
}
