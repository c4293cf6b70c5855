package co.kr.tortara.model.result;

import co.kr.tortara.api.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Takes groups of tracks out of a list, so that a caller can show them ahead of the rest.
 */
public final class TrackFilter {
    private TrackFilter() {
    }

    /**
     * Cleared: the pattern of the chosen lines and difficulty has its achievement.
     */
    private static boolean isComplete(TrackItem track) {
        TrackView slot = track.getSlot();
        return slot != null && ApiClient.getInstance().getAchievement(slot.getPatternInstanceId()).value > 0;
    }

    /**
     * Removes the cleared tracks from tracks and returns them.
     */
    public static ArrayList<TrackItem> filterComplete(ArrayList<TrackItem> tracks) {
        ArrayList<TrackItem> taken = new ArrayList<TrackItem>();
        for (Iterator<TrackItem> it = tracks.iterator(); it.hasNext();) {
            TrackItem track = it.next();
            if (isComplete(track)) {
                taken.add(track);
                it.remove();
            }
        }
        return taken;
    }

    /**
     * Removes the premium tracks not yet cleared from tracks and returns them.
     */
    public static ArrayList<TrackItem> filterPremiumIncomplete(ArrayList<TrackItem> tracks) {
        ArrayList<TrackItem> taken = new ArrayList<TrackItem>();
        for (Iterator<TrackItem> it = tracks.iterator(); it.hasNext();) {
            TrackItem track = it.next();
            if (track.isPremium() && !isComplete(track)) {
                taken.add(track);
                it.remove();
            }
        }
        return taken;
    }
}
