package com.valtalix.mz.ui.events;

import android.os.Handler;
import android.os.Looper;

import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;

import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a DataManager result to the event bus, where the middle screens take their results: the
 * result event as it is, an error as an ErrorEvent under the request's id.
 */
public class BusCallback<T> implements ISDCallback<T> {

    private String mId;

    /**
     * Makes the request with a callback of this kind and returns its id.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String request(Function<ISDCallback, String> call) {
        BusCallback callback = new BusCallback<>();
        callback.mId = call.apply(callback);
        return callback.mId;
    }

    @Override
    public void onSuccess(T response) {
        if (response != null) {
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Posted from the main thread, after the caller has recorded the id the request returned.
     */
    @Override
    public void onError(final Error error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ErrorEvent(mId, error));
            }
        });
    }
}
