/*
 * Gives RankListCallback the same ascending order as MemberRankComparator: comparing rankings 10
 * and 2 gives 8, so 2 sorts first.
 */
package co.kr.tortara.leaderboard;

import com.brareno.core.model.Ranker;

import java.util.Comparator;

final class RankingComparator implements Comparator {
    final RankListCallback outerThis;
    
    RankingComparator(final RankListCallback rankListCallback) {
        outerThis = rankListCallback;
    }
    
    @Override
    public final int compare(final Object ranker1, final Object ranker2) {
        return (int) (((Ranker) ranker1).getRanking() - ((Ranker) ranker2).getRanking());
    }
}
