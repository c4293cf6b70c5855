/*
 * Checked exception without message, thrown by TrackDataStore when a track or pattern id is
 * absent.
 */
package co.kr.tortara.model.result;

public final class TrackNotFoundException extends Exception {
    // empty
}
