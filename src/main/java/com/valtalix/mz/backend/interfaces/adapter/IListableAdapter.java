/*
 * Adds child listing and activity-result forwarding to IAdapter.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import android.content.Intent;

import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;

public interface IListableAdapter extends IAdapter {
    /**
     * The callback is a raw ISDCallback, so the response type is not checked by the compiler.
     */
    void listFiles(IFileMetadata parent, ISDCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
