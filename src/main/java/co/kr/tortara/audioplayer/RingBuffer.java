/*
 * A fixed array of shorts used as a FIFO that also tracks absolute counts, so a position counted
 * from the stream start can be sought. A write is refused when it would make the read and write
 * indexes meet, so equal indexes mean empty and unread data is never overwritten. Counts grow with
 * every write, and startCount trails endCount by at most the capacity, so seek can also reach data
 * already read.
 */
package co.kr.tortara.audioplayer;

//
// Ring buffer for short values with int index
//
public final class RingBuffer {
    private int startCount; // including
    private int endCount; // not including
    private final short[] buffer;
    private int writeIndex;
    private int readIndex;

    public RingBuffer(final int n) {
        buffer = new short[n];
        reset();
    }
    /**
     * Wraps an index plus offset into range, adding whole lengths first while the sum is negative:
     * length 10, idx 5 and off -8 give 7.
     */
    private int wrapIndex(int idx, final int off) {
        while ((idx + off) < 0) {
            idx += buffer.length;
        }
        return ((idx + off) % buffer.length);
    }

    public final void reset() {
        readIndex = writeIndex = startCount = endCount = 0;
    }

    public final boolean seek(final int index) {
        if ((index < startCount) || (endCount <= index)) {
            return false;
        }
        // The read index is set as far behind writeIndex as the target is behind endCount: with
        // endCount 25, writeIndex 5 and capacity 10, seek(22) gives index 2.
        readIndex = wrapIndex(writeIndex, index - endCount);
        return true;
    }

    public final boolean read(final short[] dest) {
        if (available() < dest.length) {
            return false;
        }
        // Copies in two pieces when the requested length runs past the array end.
        final int shortsRemainInBuffer = buffer.length - readIndex;
        if (dest.length <= shortsRemainInBuffer) {
            System.arraycopy(buffer, readIndex, dest, 0, dest.length);
        } else {
            System.arraycopy(buffer, readIndex, dest, 0, shortsRemainInBuffer);
            System.arraycopy(buffer, 0, dest, shortsRemainInBuffer, dest.length - shortsRemainInBuffer);
        }
        readIndex = wrapIndex(readIndex, dest.length);
        return true;
    }

    public final int getCapacity() {
        return buffer.length;
    }

    public final boolean write(final short[] src) {
        if ((available() + src.length) >= buffer.length) {
            return false;
        }
        endCount += src.length;
        // Check if overwritten
        if ((endCount - startCount) > buffer.length) {
            startCount = endCount - buffer.length;
        }
        final int shortsRemainInBuffer = buffer.length - writeIndex;
        if (src.length <= shortsRemainInBuffer) {
            System.arraycopy(src, 0, buffer, writeIndex, src.length);
        } else {
            System.arraycopy(src, 0, buffer, writeIndex, shortsRemainInBuffer);
            System.arraycopy(src, shortsRemainInBuffer, buffer, 0, src.length - shortsRemainInBuffer);
        }
        writeIndex = wrapIndex(writeIndex, src.length);
        return true;
    }

    public final int getEndCount() {
        return endCount;
    }

    /**
     * Count at the read index, not the startCount field.
     */
    public final int getStartCount() {
        return endCount - available();
    }

    public final int available() {
        final int r;
        if (readIndex <= writeIndex) {
            r = writeIndex - readIndex;
        } else {
            r = buffer.length + writeIndex - readIndex;
        }
        return r;
    }
}
