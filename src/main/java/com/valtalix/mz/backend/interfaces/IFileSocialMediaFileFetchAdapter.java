/*
 * Contract for a social media file source. fetchFiles reports a SocialMediaFetchEventComplete
 * through its callback. downloadFile takes an id, a task, one SocialMediaItem and a target
 * IFileMetadata, and delivers IFileMetadata through its callback.
 */
package com.valtalix.mz.backend.interfaces;

import com.valtalix.mz.backend.model.SocialMediaFetchEventComplete;
import com.valtalix.mz.backend.model.SocialMediaItem;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface IFileSocialMediaFileFetchAdapter
{
    void downloadFile(String id, AdvancedAsyncTask task, final SocialMediaItem
        socialMediaItem, IFileMetadata
                          to, ISDCallback<IFileMetadata> callback);

    void fetchFiles(ISDCallback<SocialMediaFetchEventComplete> callback);

}
