/*
 * Defines the result states of an operation: SUCCESS and IN_PROGRESS are shared constants, and
 * each Failure carries the Throwable that caused it.
 */
package app.work;

import android.annotation.SuppressLint;

public interface WorkerResults {
    @SuppressLint({"SyntheticAccessor"})
    public static final Result.Success SUCCESS = new Result.Success();
    @SuppressLint({"SyntheticAccessor"})
    public static final Result.InProgress IN_PROGRESS = new Result.InProgress();

    public static abstract class Result {
        public static final class InProgress extends Result {
            @Override
            public String toString() {
                return "IN_PROGRESS";
            }

            private InProgress() {
                super();
            }
        }

        public static final class Success extends Result {
            @Override
            public String toString() {
                return "SUCCESS";
            }

            private Success() {
                super();
            }
        }

        /**
         * Package-private, so only classes in this package can add new result kinds.
         */
        Result() {
        }

        public static final class Failure extends Result {
            private final Throwable error;

            public Failure(Throwable error) {
                super();
                this.error = error;
            }

            public Throwable getError() {
                return this.error;
            }

            @Override
            public String toString() {
                // Shows the throwable's message, e.g. "FAILURE (timeout)".
                return "FAILURE (" + this.error.getMessage() + ")";
            }
        }
    }
}
