package co.kr.tortara.model.result;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.ItemSummary;
import co.kr.tortara.api.PremiumTrack;
import co.kr.tortara.api.track.ServiceInfo;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.musiclist.GamePaths;

import java.io.File;

/**
 * A catalogue track together with the player's state: whether it is owned and whether its files
 * are on the device. TrackManager makes one per track.
 */
public final class TrackItem implements ServiceInfo {
    private final TrackData data;
    private boolean registered;

    TrackItem(TrackData data) {
        this.data = data;
        refresh();
    }

    /**
     * Reads ownership again: the purchases ApiClient holds, or in offline mode those the offline
     * account file keeps.
     */
    final void refresh() {
        registered = false;
        if (OfflineModeManager.getInstance().isOfflineMode()) {
            registered = OfflineModeManager.getInstance().hasPurchasedTiid(getTiId());
        } else {
            for (ItemSummary item : ApiClient.getInstance().getPremiums()) {
                if (item.tiid == getTiId()) {
                    registered = true;
                }
            }
        }
    }

    /**
     * The pattern for the line count and difficulty now chosen; the first pattern when the track
     * has none for them, null when it has no pattern at all.
     */
    public final TrackView getSlot() {
        TrackView first = null;
        for (int piid : data.getPieceIds()) {
            try {
                PatternInfo pattern = TrackDataStore.getInstance().getPattern(piid);
                if (pattern.getKeyType() == GameConstants.lineCount && pattern.getPatternType() == GameConstants.difficulty) {
                    return new TrackView(piid);
                }
                if (first == null) {
                    first = new TrackView(piid);
                }
            } catch (TrackNotFoundException e) {
            }
        }
        return first;
    }

    public final int getTiId() {
        return data.getTiId();
    }

    public final int getId() {
        return data.getTrackId();
    }

    public final String getTrackName() {
        return data.getTrackName();
    }

    public final String getArtistName() {
        return data.getArtistName();
    }

    public final String getTrackUrl() {
        return data.getTrackUrl();
    }

    public final String getImageUrl() {
        return data.getImageUrl();
    }

    public final String getImageThumbUrl() {
        return data.getImageThumbUrl();
    }

    public final String getTrackMap() {
        return data.getTrackMap();
    }

    @Override
    public final ServiceStatus getStatus() {
        return data.getStatus();
    }

    public final int getSortOrder() {
        return data.getSortOrder();
    }

    public final int getGenreId() {
        return data.getGenreId();
    }

    public final boolean isNew() {
        return data.isNew();
    }

    public final boolean isHot() {
        return data.isHot();
    }

    public final boolean isOnSale() {
        return data.isOnSale();
    }

    public final boolean isPremium() {
        return data.isPremium();
    }

    public final boolean isRegistered() {
        return registered;
    }

    /**
     * The song file, or its encrypted twin, is on the device.
     */
    public final boolean isDownloaded() {
        for (String path : GamePaths.trackFilePaths(this)) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Still on offer, and free or owned.
     */
    public final boolean isPlayable() {
        return getStatus() != ServiceStatus.Removed && (!isPremium() || isRegistered());
    }

    /**
     * Everything a play needs is on the device: the song, and the resource pack when the track
     * uses one.
     */
    public final boolean isReady() {
        return isDownloaded() && (!usesAlternateResource() || new File(GamePaths.pakFilePath(this)).exists());
    }

    public final boolean usesAlternateResource() {
        return data.usesAlternateResource();
    }

    /**
     * The track as a premium-shop entry, with the shop id it was bought under.
     */
    public final PremiumTrack toSummary() {
        PremiumTrack track = new PremiumTrack();
        for (ItemSummary item : ApiClient.getInstance().getPremiums()) {
            if (item.tiid == getTiId()) {
                track.slid = item.slid;
            }
        }
        track.tiid = getTiId();
        track.trackId = getId();
        track.trackName = getTrackName();
        track.albumName = data.getAlbumName();
        track.artistName = getArtistName();
        track.imageUrl = getImageUrl();
        track.imageThumbUrl = getImageThumbUrl();
        track.trackMap = getTrackMap();
        track.premium = isPremium();
        track.markNew = isNew();
        track.markHot = isHot();
        track.markSale = isOnSale();
        return track;
    }
}
