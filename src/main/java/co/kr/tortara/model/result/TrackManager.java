package co.kr.tortara.model.result;

import android.content.Context;

import co.kr.tortara.api.track.ServiceInfo.ServiceStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeSet;

/**
 * The catalogue as the screens see it: a TrackItem for each track TrackDataStore holds, and a
 * TrackView for each pattern.
 */
public final class TrackManager {
    private static TrackManager instance = null;
    private final LinkedHashMap<Integer, TrackItem> items = new LinkedHashMap<Integer, TrackItem>();

    private TrackManager() {
        build();
    }

    public static TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Loads the catalogue (cache file, bundled asset, then the server) and builds the items again.
     * False when it could not be had; the items then hold what the store has.
     */
    public final boolean load(Context context) {
        boolean loaded = false;
        try {
            TrackDataStore.getInstance().load(context);
            loaded = true;
        } catch (Exception e) {
        }
        build();
        return loaded;
    }

    private void build() {
        items.clear();
        TrackDataStore store = TrackDataStore.getInstance();
        for (int tiid : new TreeSet<Integer>(store.getTrackIds())) {
            try {
                items.put(tiid, new TrackItem(store.getTrack(tiid)));
            } catch (TrackNotFoundException e) {
            }
        }
    }

    /**
     * Null for a track the catalogue does not hold.
     */
    public final TrackItem getItem(int tiid) {
        return items.get(tiid);
    }

    /**
     * Null for a pattern the catalogue does not hold.
     */
    public final TrackView getSlot(int piid) {
        try {
            TrackDataStore.getInstance().getPattern(piid);
            return new TrackView(piid);
        } catch (TrackNotFoundException e) {
            return null;
        }
    }

    /**
     * The tracks on offer, in their sort order.
     */
    public final ArrayList<TrackItem> getServiced() {
        ArrayList<TrackItem> list = new ArrayList<TrackItem>();
        for (TrackItem item : items.values()) {
            if (item.getStatus() == ServiceStatus.Serviced) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<TrackItem>() {
            @Override
            public int compare(TrackItem a, TrackItem b) {
                return a.getSortOrder() - b.getSortOrder();
            }
        });
        return list;
    }

    /**
     * The tracks no longer on offer that the player owns; loads the catalogue first when needed.
     */
    public final ArrayList<TrackItem> getClosedOwned(Context context) {
        if (!TrackDataStore.getInstance().isLoaded()) {
            load(context);
        }
        ArrayList<TrackItem> list = new ArrayList<TrackItem>();
        for (TrackItem item : items.values()) {
            if (item.getStatus() == ServiceStatus.Closed && item.isRegistered()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Reads the player's purchases again, after one was made.
     */
    public final void refreshLikes() {
        for (TrackItem item : items.values()) {
            item.refresh();
        }
    }
}
