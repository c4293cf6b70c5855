/*
 * Streams an MP3 through a native decoder into a ring buffer of PCM shorts, and from there into a
 * streaming AudioTrack fed by a dedicated player thread. prepare opens the source, creates the
 * track and buffer, decodes three chunks ahead and starts the thread, which blocks on the shared
 * Signal until play or a stop wakes it. startPlayback seeks or decodes up to the cached position,
 * restarts the track and timestamps the start so getPosition can derive elapsed time from the
 * clock. pause, stopPlayback and release share this object's monitor with the player thread, which
 * calls stopPlayback and release itself when decoding runs out.
 */
package co.kr.tortara.audioplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

//
// Bgm Player for Android
//

public final class BgmPlayer implements Runnable {
    enum ResourceType {
        RESOURCE_TYPE_FILE,
        RESOURCE_TYPE_MEMORY,
    }

    /**
     * Moves to PREPARED in prepare, PLAYING in startPlayback, PAUSED in pause and ENDED in
     * stopPlayback; nothing here sets it back to NOT_PREPARED.
     */
    public enum PlayerState {
        NOT_PREPARED,   // 아직 준비되지 않음
        PREPARED,       // 준비되었지만 재생되지 않았음
        PLAYING,        // 재생 중
        PAUSED,         // 재생 중 멈춤
        ENDED,          // 재생이 끝나서 사용이 끝났음
    }

    /**
     * Every player thread is created in this group.
     */
    private static final ThreadGroup playerThreadGroup = new ThreadGroup("InGameBGM");

    static {
        // Runs once when the class is first loaded, before any decoder call.
        MPG123Wrapper.initLib();
    }

    private static final int SAMPLERATE = 44100;
    private static final double SAMPLEBYTES = 2.0;// 16 bit

    /**
     * Converts a duration to a ring-buffer count at 44100 per second times 2: 1000 ms gives 44100
     * * 1000 / 1000.0 * 2 = 88200, truncated toward zero.
     */
    private static int millisToBytes(long millis) {
        return (int)(SAMPLERATE * millis / 1000.0 * SAMPLEBYTES);
    }

    /**
     * Inverse of millisToBytes: 88200 gives 88200 * 1000.0 / 88200 = 1000 ms, and any fraction is
     * dropped.
     */
    private static long bytesToMillis(int bytes) {
        return (long)(bytes * 1000.0 / (SAMPLERATE * SAMPLEBYTES));
    }

    //
    // Members
    //
    private boolean prepared = false;

    /**
     * Holds decoded PCM ahead of playback; prepare gives it room for 32 chunks and release sets it
     * to null.
     */
    private RingBuffer ringBuffer;
    /**
     * One chunk of minBufferFrames shorts, reused for every decode and for every transfer to the
     * track.
     */
    private short[] pcmSamples;

    /**
     * Value from AudioTrack.getMinBufferSize in prepare; it sets the chunk length and, doubled,
     * the track buffer size.
     */
    private int minBufferFrames;

    /**
     * Holds milliseconds (System.nanoTime() / 1000000) taken at the last playback start; it stays
     * zero until the first start, which getPosition reads as not started.
     */
    private long startTimeNanos;
    /**
     * Position in milliseconds at the ring buffer's read point when playback last started;
     * getPosition adds elapsed time to it.
     */
    private long positionBaseMillis;
    private AudioTrack audioTrack = null;

    /**
     * Wakes the player thread from await; a notification made before the thread waits is
     * remembered.
     */
    Signal signal = new Signal();
    Thread playerThread;
    /**
     * Set by stopPlayback and cleared by prepare; it also ends the run loop.
     */
    private boolean stopped = false;
    /**
     * True while prepared but not started, after pause and after stop; only startPlayback clears
     * it.
     */
    private boolean paused = false;

    /**
     * Last code from MPG123Wrapper.decode; run checks it for -12 after its loop ends.
     */
    private int lastDecodeResult = 0;

    // Position in millis
    private long cachedPositionMillis;
    // 보정값
    private long latencyOffsetMillis;
    // 현재 플레이어 상태
    private PlayerState state = PlayerState.NOT_PREPARED;

    //
    // Methods
    //
    private boolean decodeChunk() {
        // A full ring buffer would reject the chunk, so none is decoded until playback reads one.
        if (ringBuffer.available() + pcmSamples.length >= ringBuffer.getCapacity()) {
            // Returning true here means no failure rather than a new chunk, so callers keep
            // looping.
            return true;
        }
        // Codes 0 and -11 count as usable output, and the chunk is appended to the ring buffer,
        // which cannot refuse it because of the room check above.
        lastDecodeResult = MPG123Wrapper.decode(minBufferFrames*2, pcmSamples);
        if (lastDecodeResult == 0 || lastDecodeResult == -11) {
            ringBuffer.write(pcmSamples);
            return true;
        }
            // Any other code returns false, which callers treat as nothing left to decode.
            return false;
    }

    private void stopPlayback() {
        synchronized (this) {
            // Runs at most once per prepare because of the stopped flag; a player with no track
            // also returns here.
            if (audioTrack == null || stopped) {
                return;
            }

            // paused is set as well so isPlaying reports false.
            stopped = true;
            paused = true;

            audioTrack.flush();
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }

            // Wakes the player thread if it waits on the signal, so it sees stopped and leaves its
            // loop.
            signal.notifyWaiter();
            // Rewinds the decoder to the start of the stream.
            MPG123Wrapper.seekToStart();
            state = PlayerState.ENDED;
        }
    }

    /**
     * 재생 중인 곡의 현재 위치를 가져온다
     * 
     * @return 현재 재생 위치를 밀리세크 단위로 반환. 아직 BGM이 준비 되지 않았으면 -1.
     */
    public long getPosition() {
        // While paused the last computed position is frozen; prepare sets it to 0, so a prepared
        // but unstarted player reports 0.
        if (paused) {
            return cachedPositionMillis;
        }

        if (startTimeNanos > 0) {
            long nowMillis = System.nanoTime() / 1000000L;
            // Elapsed time since the start, plus the base, minus the latency offset: started at
            // 1000 with base 5000 and offset 25, a clock of 1500 gives 1500 - 1000 + 5000 - 25 =
            // 5475.
            long pos = nowMillis - startTimeNanos + positionBaseMillis - latencyOffsetMillis;
            // Clamped so a large offset right after a start cannot give a negative position.
            pos = Math.max(pos, 0);
            cachedPositionMillis = pos;
            return cachedPositionMillis;
        }

        // Reached when playback has never started and paused is false, as before prepare.
        return -1;
    }

    /**
     * 재생할 BGM을 준비한다.
     * 
     * @param resource
     *            재생할 파일명
     * @param encrypted
     *            암호화 여부
     * */
    public boolean prepare(String resource, boolean encrypted) {
        // Fixed to file input, so the encrypted flag chooses between the two file initialisers.
        ResourceType resourceType = ResourceType.RESOURCE_TYPE_FILE;

        if (prepared) {
            return false;
        }

        // Set before initialising so a repeated call returns false; it is cleared again if
        // initialisation fails.
        prepared = true;

        int result = 0;

        switch (resourceType) {
        case RESOURCE_TYPE_FILE: {
            if (encrypted) {
                result = MPG123Wrapper.initEncrypted(resource);
            } else {
                result = MPG123Wrapper.initFile(resource);
            }
            break;
        }
        case RESOURCE_TYPE_MEMORY:
            result = MPG123Wrapper.initMemory(((byte[]) null).length);
            break;
        default:
            result = 0;
        }

        // Any nonzero code from the initialiser counts as failure and leaves the player
        // unprepared.
        if (result != 0) {
            prepared = false;
            return false;
        }

        minBufferFrames = AudioTrack.getMinBufferSize(SAMPLERATE, 3, AudioFormat.ENCODING_PCM_16BIT);
        // Computed once per prepare from the buffer size and the device model.
        latencyOffsetMillis = getOffsetLatencyMillis();

        // The track buffer is twice the size getMinBufferSize returned.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferFrames * 2, AudioTrack.MODE_STREAM);

        // A write is refused once available plus one chunk would reach capacity, so at most 31 of
        // the 32 chunks are ever held.
        ringBuffer = new RingBuffer(minBufferFrames * 32);
        ringBuffer.reset();

        pcmSamples = new short[minBufferFrames];

        // Decodes three chunks ahead so the first start has data ready.
        for (int i = 0; i < 3; i++) {
            decodeChunk();
        }

        stopped = false;
        // The player starts paused, and play clears this.
        paused = true;
        cachedPositionMillis = 0;

        // The thread blocks in run until startPlayback or stopPlayback notifies the signal.
        playerThread = new Thread(playerThreadGroup, this);
        playerThread.start();

        state = PlayerState.PREPARED;

        return true;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        // True only between a start and the next pause or stop.
        return paused == false && stopped == false;
    }

    /**
     * 재생중인 곡을 멈춘다
     */
    public void pause() {
        synchronized (this) {
            // Ignored before prepare, after a stop, or when no track exists.
            if (audioTrack == null || stopped || prepared == false) {
                return;
            }

            // Repeated calls change nothing; the player thread sees paused at the top of its next
            // pass and waits on the signal.
            if (paused == false) {
                paused = true;
                audioTrack.pause();
                state = PlayerState.PAUSED;
            }
        }
    }

    public void play() {
        startPlayback();
    }

    public void release() {
        Thread thread;
        synchronized (this) {
            // Nothing to do unless prepared; a call after teardown returns here.
            if (prepared == false) {
                return;
            }

            if (stopped == false) {
                stopPlayback();
            }
            // The thread is captured under the lock but joined outside it, because the player
            // thread needs this monitor to finish and would otherwise hold the join for its full
            // timeout.
            thread = playerThread;
        }

        // When run itself calls release the join is skipped, since joining the current thread
        // would only wait out the timeout.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // Waits up to one second for the player thread to leave run.
                thread.join(1000);
            } catch (InterruptedException e) {
                // XXX: 조인을 포기하고 진행 하게된다
            }
        }

        synchronized (this) {
            // Checked again because the player thread and a caller can both get here; whichever
            // arrives second finds prepared false and returns.
            if (prepared == false) {
                return;
            }

            playerThread = null;

            ringBuffer.reset();
            ringBuffer = null;
            pcmSamples = null;

            prepared = false;
            
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                audioTrack.stop();
            }
            
            audioTrack.release();
            audioTrack = null;
            // Frees the native decoder last, after the track is released.
            MPG123Wrapper.cleanup();
        }
    }

    public void startPlayback() {
        long beginTime = 0;

        synchronized (this) {
            // Only a paused player that has not been stopped starts; this covers the first play
            // and every resume.
            if (paused == false || stopped) {
                return;
            }

            synchronized (this) {
                // Target in ring-buffer counts (2000 ms gives 176400); the loop decodes while the
                // target lies past the decoded end and a chunk still fits, or while less than one
                // chunk is buffered, and a failed decode ends it so playback starts from what is
                // there.
                int beginCount = millisToBytes(cachedPositionMillis);

                // request seek on target
                while ((ringBuffer.seek(beginCount) == false
                        && beginCount > ringBuffer.getEndCount() && (ringBuffer.getCapacity() - ringBuffer
                        .available()) > pcmSamples.length)
                        // and continuously decode until ring buffer is filled in
                        || ringBuffer.available() < pcmSamples.length) {
                    // nothing more to decode
                    if (decodeChunk() == false) {
                        break;
                    }
                    // The seek in the loop condition moves the read index as soon as the target
                    // comes into range.
                    beginCount = millisToBytes(cachedPositionMillis);
                }

                // getStartCount is the count at the read index, so after a successful seek this is
                // close to the cached position.
                beginTime = bytesToMillis(ringBuffer.getStartCount());

                // The track is paused first because AudioTrack only flushes a paused or stopped
                // track; flushing drops audio queued before the pause so sound resumes from the
                // ring buffer's read point.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();

                // One chunk goes in at once so the track has data before the player thread wakes.
                if (ringBuffer.read(pcmSamples) == true) {
                    audioTrack.write(pcmSamples, 0, minBufferFrames);
                }

                // Taken after the first write; together with beginTime it is the base for
                // getPosition.
                final long nowMillis = System.nanoTime() / 1000000L;
                startTimeNanos = nowMillis;
                positionBaseMillis = beginTime;
            }

            // Cleared before notifying so the woken player thread keeps feeding instead of waiting
            // again.
            paused = false;
            signal.notifyWaiter();
            state = PlayerState.PLAYING;
        }
    }

    @Override
    public final void run() {
        // Set to the default priority, then made less favourable.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);

        // Blocks until the first play or a stop.
        signal.await();

        for (;;) {
            // While paused, three chunks are decoded under the lock so they do not interleave with
            // startPlayback's reads and writes; then the thread waits for a resume or a stop.
            if (paused && stopped == false) {
                synchronized (this) {
                    for (int i = 0; i < 3; i++) {
                        decodeChunk();
                    }
                }
                // wait until playback resumes
                signal.await();
                if (stopped == true) {
                    break;
                }
            }

            // AudioTrack.write blocks in streaming mode until the track accepts the data, which
            // paces this loop to the playback rate.
            if (ringBuffer.read(pcmSamples) == true) {
                audioTrack.write(pcmSamples, 0, minBufferFrames);
            }

            // The loop goes on while decoding succeeds or at least one chunk is still buffered, so
            // the tail plays out after the decoder finishes; a stop ends it either way.
            if (decodeChunk() == true || ringBuffer.available() >= pcmSamples.length) {
                if (stopped == true) {
                    break;
                }
            } else {
                break;
            }
        }

        // After the decoder returned -12, the track is flushed and stopped here before the usual
        // teardown.
        if (lastDecodeResult == -12) {
            audioTrack.flush();
            audioTrack.stop();
        }

        // The thread tears the player down itself; stopPlayback returns early if a stop already
        // ran, and release skips the join because it runs on this thread.
        stopPlayback();
        release();
    }

    // AudioTrack Latency 보정값 계산
    private long getOffsetLatencyMillis() {
        // A quarter of the minimum buffer's duration, minus the model's entry: minBufferFrames
        // 8820 gives 8820 * 1000.0 / 88200 = 100 ms, 100 / 4 = 25, and an entry of 40 gives -15.
        long minBufferMs = bytesToMillis(minBufferFrames);
        long latencyCorrect = minBufferMs / 4;
        return latencyCorrect - DeviceGainTable.gainFor(Build.MODEL);
    }
}
