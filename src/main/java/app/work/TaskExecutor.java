/*
 * Runs a Runnable after a delay in milliseconds, or in the background.
 */
package app.work;

public interface TaskExecutor {
    void executeDelayed(long delayMillis, Runnable runnable);

    void executeOnBackground(Runnable runnable);
}
