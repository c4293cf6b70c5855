/*
 * Orders Rankers by ascending getRanking: comparing 3 with 7 gives -4, so 3 sorts first. The
 * outerThis field only holds the callback that created the comparator.
 */
package co.kr.tortara.leaderboard;

import com.brareno.core.model.Ranker;

import java.util.Comparator;

final class MemberRankComparator implements Comparator {
    final MemberRankCallback outerThis;
    
    MemberRankComparator(final MemberRankCallback memberRankCallback) {
        outerThis = memberRankCallback;
    }
    
    @Override
    public final int compare(final Object ranker1, final Object ranker2) {
        return (int) (((Ranker) ranker1).getRanking() - ((Ranker) ranker2).getRanking());
    }
}
