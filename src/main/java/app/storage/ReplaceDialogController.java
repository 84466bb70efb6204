/*
 * Asks the user whether a duplicate file should be replaced or kept, and blocks the calling thread
 * until the user answers. A lazily created shared instance builds a non-cancelable dialog for the
 * file item and stores the answer, and the apply-to-all choice, in AppPreferences. When the given
 * activity is not a resumed FileTransferActivity, the dialog is held back and the keepAll flag is
 * raised; showPendingDialog shows it later. The caller must not be the thread that delivers the
 * dialog's callbacks, or the latch is never released.
 */
package app.storage;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.dialog.ReplaceAndKeepDialog;

import java.util.concurrent.CountDownLatch;

import app.backup2.AppPreferences;
import album.FileItem;
import timber.log.Timber;

public class ReplaceDialogController {

    private static ReplaceDialogController instance;

    public static ReplaceDialogController getInstance() {

        if (instance == null) {
            instance = new ReplaceDialogController();
        }

        return instance;
    }

    /**
     * Raised when a dialog was built but could not be shown yet; showPendingDialog reads it and
     * clears it.
     */
    private volatile boolean keepAll = false;
    /**
     * Most recently built dialog, which showPendingDialog shows later.
     */
    volatile ReplaceAndKeepDialog dialog = null;

    public boolean isKeepAll() {
        return keepAll;
    }


    public void showReplaceDialog(FileItem sourceItem, AppCompatActivity context){

        CountDownLatch latch = new CountDownLatch(1);

        dialog = ReplaceAndKeepDialog.newInstance(sourceItem);

        dialog.setCancelable(false);


        dialog.setListener(new ReplaceAndKeepDialog.FileActionListener() {
            @Override
            public void onFileAction(int which) {
                // Stores the choice before releasing the latch, so the waiting caller can read it
                // from AppPreferences.
                AppPreferences.getInstance().setCopyDuplicateRepeatEvent(which);
                latch.countDown();
            }

            @SuppressLint("TimberArgCount")
            @Override
            public void onApplyToAllChanged(boolean isChecked) {
                Timber.d("onRepeatCheck", isChecked);
                // Only records the apply-to-all choice; the caller keeps waiting until an action
                // is picked.
                AppPreferences.getInstance().setCopyDuplicateRepeatEnabled(isChecked);
            }
        });


        if (context instanceof FileTransferActivity && ((FileTransferActivity) context).isResumed() ) {
            dialog.show(context.getSupportFragmentManager(), "");
        }
        else {
            // The dialog is shown later by showPendingDialog
            setKeepAll(true);
        }

        // Blocks until the user has picked an action in the dialog
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status; the method then returns without any choice having
            // been stored.
            Thread.currentThread().interrupt();
        }


    }

    public void setKeepAll(boolean keepAll) {
        this.keepAll = keepAll;
    }

    /**
     * Called once the activity is resumed; clearing the flag first means a deferred dialog is
     * shown only once.
     */
    public void showPendingDialog(AppCompatActivity context) {
        if (isKeepAll() && context instanceof FileTransferActivity && ((FileTransferActivity) context).isResumed()) {
            setKeepAll(false);
            dialog.show(context.getSupportFragmentManager(), "");
        }
    }


}
