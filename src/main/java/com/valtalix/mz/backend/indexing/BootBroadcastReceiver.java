/*
 * Reacts to any broadcast it receives, without checking the action: it starts the indexing
 * service, then resumes a saved backup if a backup type is stored, otherwise a saved restore if
 * one is stored.
 */
package com.valtalix.mz.backend.indexing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.model.BackupModel;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.utils.PreferencesManager;

public class BootBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        Intent indexerServiceIntent = new Intent(context, IndexingService.class);
        context.startService(indexerServiceIntent);

        BackupType backUpType = PreferencesManager.getCurrentBackUpType();
        // A stored backup type wins; the restore model is read only when none is set.
        if (backUpType != null)
        {
            BackupService.startService(context, backUpType);
        }
        else
        {
            BackupModel mBackupModel = PreferencesManager.getCurrentRestoreModel();
            if (mBackupModel != null)
            {
                RestoreService.startService(context, mBackupModel);
            }
        }
    }
}
