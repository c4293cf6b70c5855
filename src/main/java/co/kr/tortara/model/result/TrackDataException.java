/*
 * Checked exception without message or cause, thrown when track or pattern data cannot be read.
 */
package co.kr.tortara.model.result;

public final class TrackDataException extends Exception {
    // empty
}
