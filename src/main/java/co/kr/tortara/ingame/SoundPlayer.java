/*
 * Plays a game's sounds through two paths: a name without "wav" becomes the streamed music track
 * in a BgmPlayer and is recorded as the current sound, while wav names are mapped by substring to
 * bundled raw resources and loaded into one shared SoundPool. Entries live in a static list looked
 * up by numeric id, so the list and the pool are shared by every SoundPlayer instance. play, pause
 * and getState branch on whether an id is the current track. getCurrentPosition reports the
 * track's time in milliseconds, counting from the first query and continuing past the end of
 * playback.
 */
package co.kr.tortara.ingame;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import co.kr.tortara.audioplayer.BgmPlayer;
import co.kr.tortara.tapsonic.GameConstants;

import com.brareno.ui.R;

import java.util.ArrayList;

public final class SoundPlayer {
    /**
     * Static, so entries added through one instance are visible to all; releaseAll empties it.
     */
    private static ArrayList<SoundEntry> sounds = new ArrayList<SoundPlayer.SoundEntry>();
    /**
     * Up to 10 simultaneous streams on the music stream type; the last argument is the sample-rate
     * conversion quality SoundPool takes.
     */
    private static SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,
            0);
    /**
     * Id of the entry whose name lacked "wav"; set by the SoundEntry constructor, so the most
     * recently added track wins.
     */
    private int currentSoundId = 0;

    /**
     * Duplicate ids are not rejected; indexOf then finds only the first entry with that id.
     */
    public final void addSound(Application context, String soundName, int id) {
        SoundEntry entry = new SoundEntry(context, id, soundName, soundPool);
        sounds.add(entry);
    }

    /**
     * Returns false for an unknown id; otherwise unloads the entry's sample if one was loaded,
     * releases the entry and removes it from the list.
     */
    public static boolean removeSound(int soundId) {
        int index = indexOf(soundId);
        if (index < 0) {
            return false;
        }

        SoundEntry entry = sounds.get(index);
        if (entry != null) {
            if (entry.streamId >= 0) {
                soundPool.unload(entry.streamId);
            }
            entry.release();
        }
        sounds.remove(index);

        return true;
    }

    public final int getCurrentPosition() {
        return (int) sounds.get(indexOf(currentSoundId))
                .getPosition();
    }

    /**
     * The current track is paused through its BgmPlayer; any other entry is paused by the stream
     * id returned from its last play, not by its sample id.
     */
    public final void pause(int id) {
        synchronized (this) {
            int index = indexOf(id);

            if (index >= 0) {
                SoundEntry entry = sounds.get(index);
                if (entry != null) {
                    if (index == indexOf(currentSoundId)) {
                        if (entry.player != null) {
                            entry.player.pause();
                        }
                    } else {
                        if (soundPool != null) {
                            if (entry.streamId >= 0) {
                                soundPool.pause(entry.playingStreamId);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Entries whose name contains score_bonus are skipped unless GameConstants.scoreBonusEnabled
     * is set. The current track resumes through BgmPlayer; any other entry starts a new stream at
     * full volume, priority 0, no loop and normal rate, and its stream id is kept for pause.
     */
    public final void play(int id) {
        int index = indexOf(id);

        if (index >= 0) {
            SoundEntry entry = sounds.get(index);

            if (entry != null) {
                if (!entry.getName().matches(".*score_bonus.*")
                        || GameConstants.scoreBonusEnabled) {
                    if (index == indexOf(currentSoundId)) {
                        entry.resume();
                    } else {
                        if (soundPool != null) {
                            if (entry.streamId >= 0) {
                                entry.playingStreamId = soundPool.play(entry.streamId, 1.0f, 1.0f, 0,
                                        0, 1.0f);
                            }
                        }
                    }

                }
            }
        }
    }

    public static int getState(int id) {
        int index = indexOf(id);

        // An unknown id gives -1, the same value GameThread returns when no player exists.
        if (index < 0) {
            return -1;
        }

        SoundEntry entry = sounds.get(index);
        if (entry == null) {
            return -1;
        }

        // 1 while the background music is playing, otherwise 0
        int state = 0;

        if (entry.player != null) {
            if (entry.player.isPlaying()) {
                state = 1;
            }
        }

        return state;
    }

    /**
     * Walks the list from the end, unloads each entry's sample from the pool and releases the
     * entry, then empties the list, so neither effects nor the track remain.
     */
    public static void releaseAll() {
        if (sounds != null) {
            for (int i = sounds.size(); i > 0; i--) {
                SoundEntry entry = sounds.get(i - 1);
                if (entry != null) {
                    if (soundPool != null) {
                        soundPool.unload(entry.streamId);
                    }
                    entry.release();
                }

            }
            sounds.clear();

        }
        System.gc();
    }

    /**
     * Linear search returning the index of the first matching id, or -1.
     */
    private static int indexOf(int id) {
        int index = -1;
        for (int i = 0; i < sounds.size(); i++) {
            if (id == sounds.get(i).soundId) {
                index = i;
                break;
            }
        }
        return index;
    }

    final class SoundEntry {
        public int soundId;
        BgmPlayer player = null;
        /**
         * Millisecond bookkeeping for getPosition: startTime is the first position query,
         * startOffset the gap from there to the first resume, endTime the first query after the
         * track ended, and accumulatedMs the last position reported while playing.
         */
        private long startOffset = -1;
        private long startTime = -1;
        private long endTime = -1;
        private long accumulatedMs;
        /**
         * Sample id from SoundPool.load, or -1 when nothing was loaded.
         */
        private int streamId;
        private int playingStreamId = 0;
        private String name = null;

        public SoundEntry(Application context, int id, String name,
                          SoundPool soundPool) {
            this.soundId = id;

            streamId = -1;

            this.name = name;
            // Any name not containing "wav" is handled as the music track and becomes the current
            // sound.
            if (!name.matches(".*wav.*")) {
                currentSoundId = id;
                boolean headphoneOn = name.endsWith(GameConstants.TRACK_EXTRA_SUFFIX);
                player = new BgmPlayer();
                player.prepare(name, headphoneOn);
            }
            else {
                if (soundPool != null) {
                    // A wav name matching none of the patterns keeps resId 0 and is still passed
                    // to load.
                    int resId = 0;
                    if (name.matches(".*combo_crowd.*")) {
                        resId = R.raw.combo_crowd;
                    }
                    else if (name.matches(".*game_over.*")) {
                        resId = R.raw.game_over;
                    }
                    else if (name.matches(".*gauge_refill.*")) {
                        resId = R.raw.gauge_refill;
                    }
                    else if (name.matches(".*item_fail.*")) {
                        resId = R.raw.item_fail;
                    }
                    else if (name.matches(".*item_use.*")) {
                        resId = R.raw.item_use;
                    }
                    else if (name.matches(".*resume_count.*")) {
                        resId = R.raw.resume_count;
                    }
                    else if (name.matches(".*blast_effect_1.*")) {
                        resId = R.raw.blast_effect_1;
                    }
                    else if (name.matches(".*new_record.*")) {
                        resId = R.raw.new_record;
                    }
                    else if (name.matches(".*score_bonus.*")) {
                        resId = R.raw.score_bonus;
                    }
                    streamId = soundPool.load(context, resId, 1);
                }
            }
        }

        /**
         * Releases the track player if there is one and resets both ids.
         */
        public final void release() {
            if (player != null) {
                player.release();
            }
            soundId = -1;
            streamId = 0;
        }

        public final void resume() {
            if (player != null) {
                player.startPlayback();
                // startOffset is fixed on the first resume only. Example: first position query at
                // 1000 ms and first resume at 1250 ms give startOffset 250.
                if (startOffset == -1) {
                    startOffset = System.nanoTime() / 1000000 - startTime;
                }
            }
        }

        /**
         * Before playback (NOT_PREPARED or PREPARED) time counts from the first query; while
         * playing it is startOffset plus the player's position; after ENDED it keeps growing from
         * the last playing value. Example: startOffset 250 and player position 3000 give 3250;
         * once the track ends, a query 400 ms after the first ENDED query gives 3650.
         */
        public final long getPosition() {
            long now = System.nanoTime() / 1000000;
            BgmPlayer.PlayerState state = player.getState();

            if (startTime == -1) {
                startTime = now;
            }

            long result = 0;

            if (state == BgmPlayer.PlayerState.NOT_PREPARED
                    || state == BgmPlayer.PlayerState.PREPARED) {
                result = now - startTime;
            } else if (state == BgmPlayer.PlayerState.ENDED) {
                if (endTime == -1) {
                    endTime = now;
                }
                result = now + accumulatedMs - endTime;
            } else {
                accumulatedMs = startOffset + player.getPosition();
                result = accumulatedMs;
            }

            return result;
        }

        public final String getName() {
            return name;
        }
    }

}
