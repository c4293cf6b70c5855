/*
 * Lets the app switch between online and offline play. The show methods post two-button dialogs to
 * the given activity's main looper, and the listeners they pass forward clicks to handlers that
 * setupHandlers rebinds to that activity. Those handlers drop app-wide singletons, set the offline
 * flag, restart the title view and finish the other registered activities. Separately,
 * loadCacheData and saveCacheData keep the purchased ids and the play count in a file encrypted
 * with XteaCipher under the device id, which the availability checks consult.
 */
package co.kr.tortara.cache2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import co.kr.tortara.codec.PacketCodec;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.ItemSummary;
import co.kr.tortara.cache.CacheManager;
import co.kr.tortara.model.result.TrackDataStore;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.model.result.TrackView;
import co.kr.tortara.tapsonic.AppContext;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.GameSession;
import co.kr.tortara.tapsonic.achievement.AchievementManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.tapsonic.musiclist.HighScore;
import co.kr.tortara.tapsonic.musiclist.MusicList;
import co.kr.tortara.tapsonic.starchallenge.StarChallengeManager;
import co.kr.tortara.util.AccountManager2;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.Tracker;
import co.kr.tortara.util.XteaCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflineModeManager {
    /**
     * Created by the first getInstance call and never cleared here.
     */
    private static OfflineModeManager instance = null;
    /**
     * Static registry filled by addActivity and removeActivity; closeOtherActivities finishes its
     * entries.
     */
    private static ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * Starts empty and is replaced wholesale by loadCacheData and resetCacheData.
     */
    private CacheData cacheData;
    private PacketCodec codec;
    /**
     * Changed only by the two handlers built in setupHandlers.
     */
    private boolean offlineMode;
    /**
     * Starts true; disableOfflineCheck clears it, and nothing here sets it again.
     */
    private boolean offlineCheckEnabled;
    /**
     * The dialog on screen, if any; each show method dismisses it before replacing it.
     */
    private AlertDialog offlineDialog;
    /**
     * Forwards to whichever handler is stored when the button is pressed, so it follows the latest
     * setupHandlers call; before any call, a click does nothing.
     */
    private DialogInterface.OnClickListener enterOfflineListener;
    private DialogInterface.OnClickListener stayOnlineListener;
    private Handler enterOfflineHandler;
    private Handler goOnlineHandler;
    /**
     * The activity from the most recent show call.
     */
    Activity currentActivity;

    public static OfflineModeManager getInstance() {
        if (instance == null) {
            instance = new OfflineModeManager();
        }
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public OfflineModeManager() {
        cacheData = new CacheData();
        codec = new PacketCodec();
        offlineMode = false;
        offlineCheckEnabled = true;
        offlineDialog = null;
        enterOfflineListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (enterOfflineHandler != null) {
                    enterOfflineHandler.sendEmptyMessage(0);
                }
            }
        };
        stayOnlineListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (goOnlineHandler != null) {
                    goOnlineHandler.sendEmptyMessage(0);
                }
            }
        };
        enterOfflineHandler = null;
        goOnlineHandler = null;
        currentActivity = null;
    }

    /**
     * Replaces both handlers with ones tied to this activity and its main looper, so each dialog
     * acts on the activity that showed it.
     */
    private void setupHandlers(final Activity activity) {
        enterOfflineHandler = new Handler(activity.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the singletons and marks offline, then restarts at the title view and
                // finishes this activity and every other unfinished registered one.
                OfflineModeManager.releaseResources();
                OfflineModeManager.this.offlineMode = true;
                IntentManager.getInstance().runIntent(activity, "RunTitleView");
                IntentManager.getInstance().finishActivity(activity);
                OfflineModeManager.closeOtherActivities(activity);
            }
        };

        goOnlineHandler = new Handler(activity.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                boolean reachable = false;
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService("connectivity");
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    reachable = true;
                }
                // Without an available network the user sees a failure notice whose button does
                // nothing, and the offline flag is left as it was.
                if (!reachable) {
                    DialogUtil.showDialog(activity, "",
                            AppContext.getInstance().getString("NETWORK_REQUEST_FAIL_MSG"),
                            AppContext.getInstance().getString("COMMON_MODAL_CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                } else {
                    // With a network, the same teardown runs as for going offline, but the flag is
                    // cleared.
                    OfflineModeManager.releaseResources();
                    OfflineModeManager.this.offlineMode = false;
                    IntentManager.getInstance().runIntent(activity, "RunTitleView");
                    IntentManager.getInstance().finishActivity(activity);
                    OfflineModeManager.closeOtherActivities(activity);
                }
            }
        };
    }

    /**
     * Skips the activity passed in, which the caller finishes itself, and any activity already
     * finishing.
     */
    private static void closeOtherActivities(Activity activity) {
        for (Activity act : activities) {
            if ((act != activity) && !act.isFinishing()) {
                IntentManager.getInstance().finishActivity(act);
            }
        }
    }

    private void resetCacheData() {
        cacheData = new CacheData();
    }

    // Drops the cached singletons so the app restarts from a clean state
    private static void releaseResources() {
        ApiClient.instance = null;
        CacheManager.clearInstance();
        TrackManager.clearInstance();
        TrackDataStore.clearInstance();
        GameSession.reset();
        AchievementManager.reset();
        StarChallengeManager.reset();
        HighScore.reset();
        MusicList.clearInstance();
        Tracker.clearInstance();
        AccountManager2.clearInstance();
        // Only requests a collection.
        System.gc();
    }

    /**
     * Callable from any thread: the handlers are rebuilt first, then the dialog work is posted to
     * the main looper.
     */
    public final void showOfflineDialog(final Activity activity, final DialogInterface.OnClickListener retryListener) {
        currentActivity = activity;
        setupHandlers(currentActivity);
        new Handler(activity.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // Only one dialog is kept, so a showing one is dismissed before the field is
                // replaced.
                if (offlineDialog != null && offlineDialog.isShowing()) {
                    offlineDialog.dismiss();
                }

                // The first button runs the caller's retry listener; the second goes through
                // enterOfflineListener to enterOfflineHandler.
                offlineDialog = DialogUtil.createTwoButtonDialog(activity, "",
                        AppContext.getInstance().getString("OFFLINE_ALERT_DESC"),
                        AppContext.getInstance().getString("OFFLINE_ALERT_RETRY"),
                        AppContext.getInstance().getString("OFFLINE_ALERT_ENTER_TO_OFFLINE_MODE"),
                        retryListener, enterOfflineListener);

                // Not cancelable, so back cannot dismiss it and one of the two buttons must be
                // chosen.
                offlineDialog.setCancelable(false);
                offlineDialog.show();
            }
        }.sendEmptyMessage(0);
    }

    public final void showOnlineDialog(final Activity activity, final boolean forFeature) {
        currentActivity = activity;
        setupHandlers(currentActivity);
        new Handler(activity.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (offlineDialog != null && offlineDialog.isShowing()) {
                    offlineDialog.dismiss();
                }

                // forFeature picks between the two prompt texts.
                String descKey = forFeature ? "OFFLINE_TO_ONLINE_FOR_FEATURE_ASK" : "OFFLINE_TO_ONLINE_ASK";

                // The cancel button's listener does nothing; the okay button reaches
                // goOnlineHandler, which checks the network before switching.
                offlineDialog = DialogUtil.createTwoButtonDialog(activity, "",
                        AppContext.getInstance().getString(descKey),
                        AppContext.getInstance().getString("OFFLINE_TO_ONLINE_CANCEL"),
                        AppContext.getInstance().getString("OFFLINE_TO_ONLINE_OKAY"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, stayOnlineListener);

                // Cancelable, unlike the offline dialog, so it can be dismissed without a choice.
                offlineDialog.setCancelable(true);
                offlineDialog.show();
            }
        } .sendEmptyMessage(0);
    }

    /**
     * Linear scan over the cached ids; an empty list gives false.
     */
    public final boolean hasPurchasedTiid(int tiid) {
        for (Integer t : cacheData.purchasedTiids) {
            if (t.intValue() == tiid) {
                return true;
            }
        }
        return false;
    }

    public final boolean isOfflineMode() {
        return offlineMode;
    }

    public final boolean isTiidAvailable(int tiid) {
        TrackView slot = TrackManager.getInstance().getSlot(tiid);
        // A tiid without a slot is unavailable; otherwise the slot's track id is looked up in the
        // cached list.
        if (slot == null) {
            return false;
        }
        return hasPurchasedTiid(slot.getTrackId());
    }

    public final boolean isOfflineCheckEnabled() {
        return offlineCheckEnabled;
    }

    /**
     * Ready only when the tiid is available, the native side reports its pattern cached, and its
     * track reports ready.
     */
    public final boolean isPatternReady(int tiid) {
        boolean availability = isTiidAvailable(tiid);
        boolean cache = Natives.NativeIsCachedPattern(tiid);
        // availability is tested first, so getSlot is dereferenced only when isTiidAvailable has
        // already found a slot.
        boolean ready = availability && TrackManager.getInstance().getSlot(tiid).getTrack().isReady();
        return (availability) && (cache) && (ready);
    }

    public final void disableOfflineCheck() {
        offlineCheckEnabled = false;
    }

    public final void loadCacheData() {
        // Starts true and is cleared only after the file is read without an exception; any read
        // error falls back to empty data.
        boolean reset1 = true;
        File cacheFile = new File(GamePaths.accountFile);
        if (cacheFile.exists()) {
            // The buffer is sized from the file length and filled by one read call.
            byte[] raw = new byte[(int) cacheFile.length()];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                fis.read(raw);
                reset1 = false;
            } catch (Exception e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                    }
                    fis = null;
                }
            }

            if (reset1) {
                resetCacheData();
                return;
            }

            // The cache file is encrypted with the device id
            byte[] decipherkey = ApiClient.getInstance().getDeviceId().getBytes();
            XteaCipher cipher = new XteaCipher();
            // Decrypted with the same device-id key saveCacheData uses; a codec failure below
            // resets to empty data.
            byte[] decrypted = cipher.decrypt(raw, decipherkey);
            Map map = null;
            try {
                map = codec.decode(decrypted);
            } catch (PacketCodec.DecodeFailure decodeFailure) {
                resetCacheData();
                return;
            }
            // Replaces the current data with the decoded list and count.
            cacheData = new CacheData(map);
            return;
        }
        // A missing file also gives empty data.
        resetCacheData();
    }

    public final void saveCacheData() {
        List<ItemSummary> premiums = ApiClient.getInstance().getPremiums();
        // The list is rebuilt from the current premiums on each save, so ids no longer among them
        // are dropped.
        cacheData.purchasedTiids.clear();
        for (ItemSummary summary : premiums) {
            cacheData.purchasedTiids.add(summary.tiid);
        }
        // The play count comes from GameConstants.playCount.
        cacheData.playCounts = GameConstants.playCount;
        Map map = cacheData.toMap();
        byte[] packed = null;
        try {
            packed = codec.encode(map);
        } catch (PacketCodec.EncodeFailure encodeFailure) {
            // An encoding failure returns before the file is opened, leaving any earlier file
            // untouched.
            return;
        }
        // Encrypted with the device id bytes, matching loadCacheData.
        byte[] decipherkey = ApiClient.getInstance().getDeviceId().getBytes();
        XteaCipher cipher = new XteaCipher();
        byte[] encrypted = cipher.encrypt(packed, decipherkey);
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates an existing file; open and write errors are ignored,
            // and the stream is closed in finally.
            fos = new FileOutputStream(GamePaths.accountFile);
            fos.write(encrypted);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex2) {
                }
                fos = null;
            }
        }
    }

    /**
     * Returns the count from the last load or save, not the live GameConstants value.
     */
    public final int getPlayCount() {
        return cacheData.playCounts;
    }

    /**
     * Holds the persisted fields; toMap and the map constructor must use the same two keys.
     */
    private final class CacheData {
        private List<Integer> purchasedTiids;
        private int playCounts;

        public CacheData() {
            purchasedTiids = new ArrayList<Integer>();
            playCounts = 0;
        }

        public CacheData(Map<String, Object> map) {
            // The decoded list is kept as stored, and saveCacheData later clears and refills it in
            // place.
            purchasedTiids = (List<Integer>) map.get("purchasedTiids");
            playCounts = (Integer) map.get("playCounts");
        }

        public final Map<String, Object> toMap() {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("purchasedTiids", purchasedTiids);
            // Boxed to match the Integer the map constructor unboxes.
            m.put("playCounts", Integer.valueOf(playCounts));
            return m;
        }
    }
}
