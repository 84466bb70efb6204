// Stand-in for net.sjava.advancedasynctask.AdvancedAsyncTask (library not served): an AsyncTask
// with queue and thread priorities, run on a shared pool; results are delivered on the main thread.
package net.sjava.advancedasynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Progress is taken but never used: unlike Android's AsyncTask, this stub has no onPreExecute,
 * publishProgress, onProgressUpdate or getStatus, and its onCancelled exists only in the form that
 * takes the result, with no no-argument one.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {
  private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
  private static final AtomicLong SEQUENCE = new AtomicLong();
  private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR =
      new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), r -> {
        Thread thread = new Thread(r, "AdvancedAsyncTask #" + SEQUENCE.incrementAndGet());
        thread.setDaemon(true);
        return thread;
      });
  private static volatile Handler mainHandler;

  static {
    THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
  }

  private final QueuePriority queuePriority;
  private final ThreadPriority threadPriority;
  private final AtomicBoolean cancelled = new AtomicBoolean();
  private final AtomicBoolean started = new AtomicBoolean();
  private final TaskFuture future;

  public AdvancedAsyncTask() {
    this(QueuePriority.MEDIUM, ThreadPriority.MEDIUM);
  }

  public AdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority) {
    this.queuePriority = queuePriority == null ? QueuePriority.MEDIUM : queuePriority;
    this.threadPriority = threadPriority == null ? ThreadPriority.MEDIUM : threadPriority;
    this.future = new TaskFuture();
  }

  public static Executor getThreadPoolExecutor() {
    return THREAD_POOL_EXECUTOR;
  }

  protected abstract Result doInBackground(Params... params);

  protected void onPostExecute(Result result) {
  }

  protected void onCancelled(Result result) {
  }

  public final boolean isCancelled() {
    return cancelled.get();
  }

  public final boolean cancel(boolean mayInterruptIfRunning) {
    cancelled.set(true);
    return future.cancel(mayInterruptIfRunning);
  }

  public final Result get() throws InterruptedException, ExecutionException {
    return future.get();
  }

  @SafeVarargs
  public final AdvancedAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
    if (!started.compareAndSet(false, true)) {
      throw new IllegalStateException("Cannot execute task: the task has already been executed");
    }
    future.params = params;
    executor.execute(future);
    return this;
  }

  private void finish(Result result) {
    if (isCancelled()) {
      onCancelled(result);
    } else {
      onPostExecute(result);
    }
  }

  private void postResult(final Result result) {
    Handler handler = mainHandler;
    if (handler == null) {
      synchronized (AdvancedAsyncTask.class) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
        handler = mainHandler;
      }
    }
    handler.post(() -> finish(result));
  }

  private final class TaskFuture extends FutureTask<Result> implements Comparable<TaskFuture> {
    final long sequence = SEQUENCE.getAndIncrement();
    Params[] params;

    TaskFuture() {
      this(new Worker());
    }

    private TaskFuture(Worker worker) {
      super(worker);
      worker.owner = this;
    }

    @Override
    protected void done() {
      try {
        postResult(get());
      } catch (CancellationException e) {
        postResult(null);
      } catch (InterruptedException e) {
        postResult(null);
      } catch (ExecutionException e) {
        throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
      }
    }

    @Override
    public int compareTo(TaskFuture other) {
      int byPriority = other.priority().ordinal() - priority().ordinal();
      return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }

    private QueuePriority priority() {
      return queuePriority;
    }
  }

  private final class Worker implements Callable<Result> {
    TaskFuture owner;

    @Override
    public Result call() {
      Process.setThreadPriority(threadPriority.value);
      return doInBackground(owner.params);
    }
  }
}
