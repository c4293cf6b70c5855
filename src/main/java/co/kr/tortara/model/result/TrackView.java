/*
 * Wraps one pattern looked up by instance id in TrackDataStore and exposes its fields, its track
 * from TrackManager and whether it can be bought. The store must already hold the id: a
 * TrackNotFoundException is swallowed, leaving pattern null so every getter throws
 * NullPointerException.
 */
package co.kr.tortara.model.result;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;

public final class TrackView {
	
    private PatternInfo pattern = null;
    static final String[] CODE_LETTERS = new String[]{
            "f", "d", "c", "b", "a", "s"
    };

    public TrackView(int patternInstanceId) {
        try {
            pattern = TrackDataStore.getInstance().getPattern(patternInstanceId);
        } catch (TrackNotFoundException e) {
        }
    }

    public final int getPatternInstanceId() {
        return pattern.getPatternInstanceId();
    }

    public final int getLevel() {
        return pattern.getLevel();
    }

    public final int getCoupon() {
        return pattern.getCoupon();
    }

    public final int getTrackId() {
        return pattern.getTrackId();
    }

    public final TrackItem getTrack() {
        TrackManager manager = TrackManager.getInstance();
        return manager.getItem(pattern.getTrackId());
    }


    /**
     * True only when the track is playable and the achievement value for this pattern is 0; a
     * missing achievement counts as 0, so a pattern with no record can be bought.
     */
    public final boolean isPurchasable() {
        TrackItem trackItem = getTrack();
        boolean playable = trackItem.isPlayable();
        if (!playable) {
            return false;
        } else {
            ApiClient apiClient = ApiClient.getInstance();
            Achievement2 achievementObj = apiClient.getAchievement(pattern.getPatternInstanceId());
            int value = achievementObj == null ? 0 : achievementObj.value;

            return (value == 0) ? true : false;
        }
    }
}
