/*
 * Defines a social media source that mounts, fetches files and downloads items into an
 * IFileMetadata folder. Results arrive through ISDCallback with social-media-specific event types.
 * Unlike IAdapter, unmount takes an id and reports an UnmountedSocialMediaSourceEvent. Activity
 * results are passed in through onActivityResult.
 */
package com.valtalix.mz.backend.interfaces;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.model.SocialMediaItem;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface ISocialMediaAdapter {

    void mount(
            String path, Activity activity, ISDCallback<MountedSocialMediaSourceEvent> callback);

    void unmount(String id, ISDCallback<UnmountedSocialMediaSourceEvent> callback);

    boolean isMounted();

    void fetchFiles(String path, ISDCallback<SocialMediaFileFetchEvent> callback);

    String getScheme();

    /**
     * Copies one SocialMediaItem into the destination folder and reports the new file's metadata
     * through the callback.
     */
    void downloadFile(
            String id,
            AdvancedAsyncTask task,
            SocialMediaItem sourceSMItem,
            IFileMetadata destinationFolder,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context,
            Service service);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
