package co.kr.tortara.audioplayer;

public final class Signal {
    private final Object lock = new Object();
    private boolean waiting = false;

    public Signal() {
    }

    public final void notifyWaiter() {
        synchronized (lock) {
            waiting = false;
            lock.notify();
        }
    }

    public final void await() {
        synchronized (lock) {
            try {
                waiting = true;
                lock.wait();
            } catch (Exception e) {
            }

        }
    }
}
