/*
 * A row for the result-screen ranking list whose layout holds both a highlighted mine row and an
 * others row. setIndex takes a ranker by position from LeaderboardManager's current rankings and
 * fills both rows with the same rank, nickname, score and profile image. Only one row is shown,
 * depending on whether the ranker's member id matches LeaderboardManager's member.
 */
package co.kr.tortara.tapsonic;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.util.SharedHolder;

import com.brareno.core.model.Ranker;

import java.util.ArrayList;

public class SingleResultRankListCell extends RelativeLayout {

	public SingleResultRankListCell(Context context) {

		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.single_result_ranklistcell, this);
	}

	/**
	 * set ranking info of the ranker at the index of the current rankings.
	 * @param rankIndex
	 */
	public void setIndex(int rankIndex) {
		ArrayList<Ranker> rankers = LeaderboardManager.getInstance().getRankings();
		// An index past the end leaves the cell untouched, so a reused cell keeps its previous
		// contents.
		if (rankIndex < rankers.size()) {
			Ranker ranker = rankers.get(rankIndex);
			LeaderboardManager leaderboardManager = LeaderboardManager.getInstance();
			if (leaderboardManager.getMember().getMemberId() == ranker.getMemberId()) {
				((RelativeLayout) findViewById(R.id.Mine)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.Others)).setVisibility(View.INVISIBLE);				
			} else {
				((RelativeLayout) findViewById(R.id.Mine)).setVisibility(View.INVISIBLE);
				((RelativeLayout) findViewById(R.id.Others)).setVisibility(View.VISIBLE);
			}
			
			TextView otherRankText = (TextView) findViewById(R.id.OtherRankL);
			TextView mineRankText = (TextView) findViewById(R.id.MineRankL);

			
			
			// Both rows get the same values; visibility alone decides which one shows.
			String rankingString = Long.toString(ranker.getRanking());
			otherRankText.setText(rankingString);
			mineRankText.setText(rankingString);
			
			// Longer rank strings get smaller text; e.g. rank 12345 has five characters, giving
			// 12sp in the others row and, below, 14sp in the mine row.
			if (rankingString.length() <= 4) {
				otherRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else if (rankingString.length() <= 6) {
				otherRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				otherRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
			
			
			
			
			// The mine row steps 18/14/10sp for up to 4 characters, up to 6, and longer.
			if (rankingString.length() <= 4) {
				mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else if (rankingString.length() <= 6) {
				mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
			
			
			
			
			
			
			TextView otherName = (TextView) findViewById(R.id.OtherName);
			TextView mineName = (TextView) findViewById(R.id.Name);

			otherName.setText(ranker.getNickname());
			mineName.setText(ranker.getNickname());
			
			TextView otherScore = (TextView) findViewById(R.id.OtherScore);
			TextView mineScore = (TextView) findViewById(R.id.Score);

			otherScore.setText(Long.toString(ranker.getScore()));
			mineScore.setText(Long.toString(ranker.getScore()));
			SharedHolder holder = SharedHolder.getInstance();
			// Loading the profile image is handed to the shared image store along with the target
			// view.
			holder.store.loadImage(ranker.getProfileImgUrl(), (ImageView) findViewById(R.id.ProfileImage));
		}
	}
}
