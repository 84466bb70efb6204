package core;

import java.util.concurrent.CountDownLatch;

/**
 * Turns a callback answer into a blocking call: toFuture() runs resolve() and waits until
 * setResult() has been called, then returns that result.
 */
public abstract class FutureResolver<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T result;

    protected abstract void resolve();

    public void setResult(T result) {
        this.result = result;
        latch.countDown();
    }

    public T toFuture() {
        resolve();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
