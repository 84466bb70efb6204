package com.valtalix.mz.ui.events;

import android.os.Handler;
import android.os.Looper;

import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;

import java.util.function.Function;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a data-layer operation's answer to the bus, where the middle screens take it by the
 * operation's id: the result event, or an ErrorEvent. Made and posted on the main thread, so the
 * caller already holds the id that the call returned, even when the answer came first.
 */
public class BusCallback<T> implements ISDCallback<T> {

    private final Object done;
    private String id;

    public BusCallback() {
        this(null);
    }

    /**
     * @param done the event posted for an answer that carries none
     */
    public BusCallback(Object done) {
        this.done = done;
    }

    /**
     * Keeps the id that the operation's call returned, and returns it.
     */
    public String of(String id) {
        this.id = id;
        return id;
    }

    /**
     * Makes the request with a callback of this kind and returns its id.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String request(Function<ISDCallback, String> call) {
        BusCallback callback = new BusCallback<>();
        return callback.of(call.apply(callback));
    }

    @Override
    public void onSuccess(T response) {
        post(() -> response != null ? response : done);
    }

    @Override
    public void onError(Error error) {
        post(() -> new ErrorEvent(id, error));
    }

    private void post(final Supplier<Object> answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object event = answer.get();
                if (event != null) EventBus.getDefault().post(event);
            }
        });
    }
}
