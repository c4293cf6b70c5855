/*
 * Plays a bundled sound through one shared MediaPlayer; calls made while it is still playing do
 * nothing.
 */
package co.kr.tortara.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.brareno.ui.R;

public final class WakeSound {
    private static MediaPlayer player = null;

    public static void playWakeSound(Context ctx) {
        if (player == null) {
            // If creation returns null nothing plays, and the next call tries again.
            player = MediaPlayer.create(ctx, R.raw.wake);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing and clearing the field lets the next call create a fresh
                        // player.
                        mp.release();
                        if (player == mp) {
                            player = null;
                        }
                    }
                });
                player.start();
            }
        }
    }
}
