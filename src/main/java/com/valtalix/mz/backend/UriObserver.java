package com.valtalix.mz.backend;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

/**
 * This class simply observes changes in given Uri
 */
public class UriObserver {
    private final Cursor mCursor;
    private final ContentObserver mObserver;
    /**
     * Cleared by stop so notifications already queued on the main thread are dropped instead of
     * reaching the listener.
     */
    private boolean mRunning = true;


    private class ObserverWithListener extends ContentObserver {

        private final OnChangeListener mListener;

        public ObserverWithListener(OnChangeListener listener) {
            // Callbacks always run on the main looper, whichever thread built the observer.
            super(new Handler(Looper.getMainLooper()));
            mListener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (mRunning) {
                Timber.d("onChange");
                mListener.onChange();
            }
        }

        /**
         * Newer platforms call this overload, so both must forward to the listener.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (mRunning) {
                Timber.d("onChange %s", uri);
                mListener.onChange();
            }
        }
    }

    /**
     * @param cursor   the cursor to register the content observer on
     * @param listener OnChangeListener
     */
    public UriObserver(Cursor cursor, OnChangeListener listener) {
        this.mCursor = cursor;
        this.mObserver = new ObserverWithListener(listener);
        // The cursor stays open for the observer's lifetime; stop closes it.
        this.mCursor.registerContentObserver(mObserver);
    }

    /***
     * @param uri      the uri which you're interesting be notified about changes of
     * @param listener OnChangeListener
     * @return a new observer if the query returned at least one row, otherwise null
     */
    public static UriObserver getInstance(
            ContentResolver cr,
            Uri uri,
            OnChangeListener listener) {
        // query the uri with all columns
        Cursor cursor = cr.query(uri, new String[]{"*"}, null, null, null);
        // An empty result is treated like a failed query: the cursor is closed and null returned,
        // so callers must check for null.
        if (cursor != null && cursor.moveToFirst()) {
            return new UriObserver(cursor, listener);
        }

        if (cursor != null) {
            cursor.close();
        }

        Timber.e("Cannot start observer for uri: " + uri);

        return null;
    }

    /**
     * stop observer
     */
    public void stop() {
        Timber.d("mObserver null: %b", mObserver == null);
        // Unregister before closing, since the observer is attached to this cursor; calling stop
        // twice is not guarded.
        mCursor.unregisterContentObserver(mObserver);
        mCursor.close();
        mRunning = false;
    }

    public interface OnChangeListener {
        void onChange();
    }
}
