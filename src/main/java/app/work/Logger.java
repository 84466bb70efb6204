/*
 * Provides one process-wide logger. Callers fetch the shared instance from getInstance and pass it
 * tags built by makeLogTag. The instance is created lazily as a LogcatLogger at level 3 unless
 * setInstance has already installed another one, and both methods take the same lock. LogcatLogger
 * forwards a call to android.util.Log only when its level is at or below that method's priority.
 */
package app.work;

import android.util.Log;

public abstract class Logger {
    public abstract void debug(String tag, String message);

    public abstract void debugWithThrowable(String tag, String message, Throwable throwable);

    public abstract void error(String tag, String message);

    public abstract void errorWithThrowable(String tag, String message, Throwable throwable);

    public abstract void info(String tag, String message);

    public abstract void infoWithThrowable(String tag, String message, Throwable throwable);

    public abstract void verbose(String tag, String message);

    public abstract void warning(String tag, String message);

    public abstract void warningWithThrowable(String tag, String message, Throwable throwable);

    /**
     * Read and written only while holding LOCK; setInstance replaces it as a whole.
     */
    private static volatile Logger sInstance;
    private static final int MAX_TAG_LENGTH = 20;
    private static final Object LOCK = new Object();

    public Logger(int loggingLevel) {
    }

    public static Logger getInstance() {
        Logger logger;
        synchronized (LOCK) {
            if (sInstance == null) {
                // 3 equals Log.DEBUG, so the default logger drops verbose messages and passes
                // debug and everything above it.
                sInstance = new LogcatLogger(3);
            }
            logger = sInstance;
        }
        return logger;
    }

    public static void setInstance(Logger logger) {
        synchronized (LOCK) {
            sInstance = logger;
        }
    }

    // Prefixes the tag with "WM-" and cuts it to MAX_TAG_LENGTH characters.
    public static String makeLogTag(String tag) {
        int length = tag.length();
        // Capacity 23 is the three-character prefix plus the longest tag that is kept.
        StringBuilder sb = new StringBuilder(23);
        sb.append("WM-");
        int maxLength = MAX_TAG_LENGTH;
        // Example: "InputMerger" has 11 characters and becomes "WM-InputMerger", while a
        // 25-character tag keeps only its first 20 characters.
        if (length >= maxLength) {
            sb.append(tag.substring(0, maxLength));
        } else {
            sb.append(tag);
        }
        return sb.toString();
    }

    public static class LogcatLogger extends Logger {
        /**
         * Minimum priority, using the Log constants 2 verbose, 3 debug, 4 info, 5 warn and 6
         * error; messages below it are dropped.
         */
        private final int level;

        public LogcatLogger(int level) {
            super(level);
            this.level = level;
        }

        @Override // app.work.Logger
        public void debug(String tag, String message) {
            // Example: at level 4 this call is skipped because 4 > 3, while info and higher still
            // log.
            if (this.level <= 3) {
                Log.d(tag, message);
            }
        }

        @Override // app.work.Logger
        public void debugWithThrowable(String tag, String message, Throwable throwable) {
            if (this.level <= 3) {
                Log.d(tag, message, throwable);
            }
        }

        @Override // app.work.Logger
        public void info(String tag, String message) {
            if (this.level <= 4) {
                Log.i(tag, message);
            }
        }

        @Override // app.work.Logger
        public void infoWithThrowable(String tag, String message, Throwable throwable) {
            if (this.level <= 4) {
                Log.i(tag, message, throwable);
            }
        }

        @Override // app.work.Logger
        public void warning(String tag, String message) {
            if (this.level <= 5) {
                Log.w(tag, message);
            }
        }

        @Override // app.work.Logger
        public void warningWithThrowable(String tag, String message, Throwable throwable) {
            if (this.level <= 5) {
                Log.w(tag, message, throwable);
            }
        }

        @Override // app.work.Logger
        public void error(String tag, String message) {
            if (this.level <= 6) {
                Log.e(tag, message);
            }
        }

        @Override // app.work.Logger
        public void errorWithThrowable(String tag, String message, Throwable throwable) {
            if (this.level <= 6) {
                Log.e(tag, message, throwable);
            }
        }

        @Override // app.work.Logger
        public void verbose(String tag, String message) {
            // Verbose output passes only when the level is 2 or lower.
            if (this.level <= 2) {
                Log.v(tag, message);
            }
        }
    }
}
