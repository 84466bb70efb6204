package common;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work that reports through callbacks and lets the calling (worker) thread wait for the
 * value the work hands to complete.
 */
public abstract class WorkTask<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    protected abstract void run();

    protected void complete(T value) {
        if (latch.getCount() > 0) {
            result = value;
            latch.countDown();
        }
    }

    /** Starts the work and blocks until complete is called; returns the value given to it. */
    public T start() {
        run();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
