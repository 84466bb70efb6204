/*
 * Loads the last backup's metadata off the UI thread while an indeterminate spinner dialog shows.
 * After the load it closes the spinner and, unless cancelled, opens the BackupResult dialog if a
 * backup date exists, or the Backup dialog if not. A dialog passed in is reused only while it is
 * still showing. Otherwise a new one is made.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.backup.Backup;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.backup.BackupResult;
import com.valtalix.mz.backup.BackupResultInfo;

public class LoadBackupInfoTask extends AsyncTask<Void, Void, BackupResultInfo> {

    private static final String TAG = LoadBackupInfoTask.class.getSimpleName();
    private Context mContext = null;
    private Dialog mProgressDialog = null;
    private BackupResult backupResultDialog = null;
    private Backup backupDialog = null;
    private ProgressBar mProgressBar = null;

    public LoadBackupInfoTask(Context context, Backup backup, BackupResult backupResult) {
        mContext = context;
        backupResultDialog = backupResult;
        backupDialog = backup;


    }

    @Override
    protected void onPreExecute() {
        // Built on the UI thread before doInBackground starts; indeterminate because the load
        // reports no progress.
        mProgressDialog = new Dialog(mContext);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.cloud_scan_progress);
        TextView cloudName = (TextView) mProgressDialog.findViewById(R.id.cloud_name);
        cloudName.setText(mContext.getString(R.string.menu_backup_restore));

        TextView txtMessage = (TextView) mProgressDialog.findViewById(R.id.message);
        txtMessage.setText(mContext.getString(R.string.wait));
        mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress);
        mProgressBar.setIndeterminate(true);
        mProgressDialog.show();
        super.onPreExecute();
    }
    @Override
    protected BackupResultInfo doInBackground(Void... params) {
        long start = System.currentTimeMillis();
        BackupResultInfo resultInfo = null;
        // The saved memory type chooses where the last backup's metadata is read from; the elapsed
        // milliseconds are only logged.
        int lastBackupMemoryType = MmmSettingsManager.getInstance().getBackupMemoryType(mContext);
        resultInfo = BackupFilesMetadata.getLastBackupResultInfo(mContext, lastBackupMemoryType);
        long end = System.currentTimeMillis();
        Log.d(TAG,"local metadata:" + (end-start));
        return resultInfo;
    }

    @Override
    protected void onPostExecute(BackupResultInfo resultInfo) {

        // Spinner closes; a cancelled task closes it in onCancelled instead.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();

        }

        if (!isCancelled()) {
            // A lastdate above 0 means a backup exists; a null result or a lastdate of 0 (no
            // backup yet) leads to the Backup dialog.
            if (resultInfo != null && resultInfo.lastdate > 0) {
                // A dialog that is no longer showing is dropped, so a new one is built from this
                // result; a still-showing one is reused as is.
                if (backupResultDialog!=null && backupResultDialog.isShowing()==false)
                    backupResultDialog = null;
                if(backupResultDialog == null)
                    backupResultDialog = new BackupResult(mContext, resultInfo);
                    
                backupResultDialog.show();
                
            } else {
                
                // Errors while building or showing the Backup dialog are logged, not thrown, so
                // the task ends quietly.
                try {
                    if(backupDialog!=null && backupDialog.isShowing()==false) 
                        backupDialog = null;
                    if(backupDialog == null){
                        backupDialog = new Backup(mContext);
                    }
                    backupDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }            
        }

    }

    @Override
    protected void onCancelled() {
        // Spinner closes when the task was cancelled, as onPostExecute is then not called.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
        super.onCancelled();
    }

}
