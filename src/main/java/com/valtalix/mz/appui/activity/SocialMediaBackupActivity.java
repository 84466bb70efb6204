package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valtalix.mz.R;

import base.BaseActivity;
import model.BackupMode;
import model.FileAction;

/**
 * Entry of the social media backup: opens the backup destination selection for a SOCIAL_MEDIA
 * backup, which starts the backup once a destination is chosen, and closes itself.
 */
public class SocialMediaBackupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FileOperationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileAction", FileAction.BACKUP);
        bundle.putSerializable("fileSelectionAction", -1);
        bundle.putBoolean("isFileSelection", false);
        bundle.putBoolean("isFileSelectionBackup", true);
        bundle.putString("FileBackupDescription", getString(R.string.str_backup_items_to));
        bundle.putSerializable("backupType", BackupMode.SOCIAL_MEDIA);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
