/*
 * A one-slot wake-up flag: notifyWaiter sets it and wakes a thread in await, which clears it on
 * return, so several notifies before one wait count as one. An interrupt ends the wait early with
 * the interrupt status restored.
 */
package co.kr.tortara.audioplayer;

public final class Signal {
    private final Object lock = new Object();
    private boolean waiting = false;
    private boolean signalled = false;

    public Signal() {
    }

    public final void notifyWaiter() {
        synchronized (lock) {
            waiting = false;
            signalled = true;
            lock.notify();
        }
    }

    public final void await() {
        synchronized (lock) {
            try {
                waiting = true;
                // A notify that came before this wait is not lost.
                while (!signalled) {
                    lock.wait();
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
            signalled = false;

        }
    }
}
