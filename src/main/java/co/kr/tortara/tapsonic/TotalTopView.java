package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.util.NumberFormatter;

/**
 * The song list's footer: the sum of the player's best scores and the player's rank on the total
 * board, with how it moved since the rank before.
 */
public class TotalTopView extends RelativeLayout {

	public TotalTopView(Context context, Activity activity) {
		super(context);
		LayoutInflater.from(activity).inflate(R.layout.total_top_view, this);
	}

	public final void setTotalScore(int totalScore) {
		((TextView) findViewById(R.id.TotalScoreText)).setText(NumberFormatter.formatWithCommas(Integer.toString(totalScore)));
	}

	/**
	 * A rank of -1 (no board or no reply yet) or 0 (not on the board) shows no rank. The move is
	 * shown when a rank was known before: up when the new rank is smaller.
	 */
	public final void setTotalRanking(int rank, int previousRank) {
		TextView rankText = (TextView) findViewById(R.id.myRivalRankingLabel);
		TextView moveText = (TextView) findViewById(R.id.TotalRankMoveText);
		rankText.setText(rank > 0 ? "#" + rank : "-");
		if (rank > 0 && previousRank > 0 && previousRank != rank) {
			int move = previousRank - rank;
			moveText.setText(move > 0 ? "\u25b2" + move : "\u25bc" + (-move));
		} else {
			moveText.setText("");
		}
	}
}
