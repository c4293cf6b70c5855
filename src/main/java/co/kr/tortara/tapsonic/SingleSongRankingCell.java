/*
 * A ranking row for a single song whose layout holds a mine row and an others row. setRankerData
 * fills both with one caller-supplied ranker's rank, nickname, score and profile image. It shows
 * the mine row only when the ranker's member id matches LeaderboardManager's member.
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

public class SingleSongRankingCell extends RelativeLayout {
	public SingleSongRankingCell(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.single_song_ranking_cell, this);
	}
	public void setRankerData(Ranker ranker) {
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
		// Both rows get the same text; visibility alone decides which one shows.
		String rankingString = Long.toString(ranker.getRanking()); 
		otherRankText.setText(rankingString);
		mineRankText.setText(rankingString);
		// The others rank steps once: up to five characters gets 14sp, longer gets 12sp.
		if (rankingString.length() <= 5) {
			otherRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			otherRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} 
		
		// The mine rank shrinks to 24/18/14sp for up to 4, 6 and 8 characters; a longer rank such
		// as 123456789 sets no size and keeps whatever size the view already had.
		if (rankingString.length() <= 4) {
			mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		} else if (rankingString.length() <= 6) {
			mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else if (rankingString.length() <= 8) {
			mineRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} 
		TextView otherName = (TextView) findViewById(R.id.OtherName);
		TextView mineName = (TextView) findViewById(R.id.Name);
		otherName.setText(ranker.getNickname());
		mineName.setText(ranker.getNickname());
		TextView otherScore = (TextView) findViewById(R.id.OtherScore);
		TextView mineScore = (TextView) findViewById(R.id.Score);
		otherScore.setText(Long.toString(ranker.getScore()));
		mineScore.setText(Long.toString(ranker.getScore()));
		SharedHolder store = SharedHolder.getInstance();
		// The shared image store receives the profile URL and the view to fill.
		store.store.loadImage(ranker.getProfileImgUrl(), (ImageView) findViewById(R.id.ProfileImage));
	} 
}
