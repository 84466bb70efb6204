/*
 * Reacts to each UriObserver change by posting a RefreshEvent for internal memory on the default
 * EventBus.
 */
package com.valtalix.mz.backend;

import com.valtalix.mz.backend.events.RefreshEvent;
import com.valtalix.mz.enums.MemorySource;

import org.greenrobot.eventbus.EventBus;

class MediaStoreChangeListener implements UriObserver.OnChangeListener {
    final MediaStoreObserver owner;

    MediaStoreChangeListener(MediaStoreObserver owner) {
        this.owner = owner;
    }

    @Override
    public void onChange() {
        // The event carries no detail about which Uri changed.
        EventBus.getDefault().post(new RefreshEvent(MemorySource.INTERNAL));
    }
}
