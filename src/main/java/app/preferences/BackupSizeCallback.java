/*
 * Receives the backup destination's space figures and writes a "free of total" summary onto
 * AutoBackupFragment's destination row, posting the update to the UI thread.
 */
package app.preferences;

import android.text.format.Formatter;

import androidx.preference.Preference;

import album.Span;
import album.SpanResult;
import app.browse.TreeNode;
import files.ResultCallback;
import app.util.FontManager;
import com.valtalix.mz.R;
import timber.log.Timber;

class BackupSizeCallback implements ResultCallback<SpanResult> {
    final AutoBackupFragment fragment;
    final Preference preference;

    BackupSizeCallback(AutoBackupFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onSuccess(SpanResult spanResult) {
        // Free space is end minus start, clamped to zero, and the total is end. Example: start 30
        // GB and end 64 GB give 34 GB free of 64 GB.
        Span span = spanResult.getSpan();
        long start = span.getStart();
        long end = span.getEnd();
        long free = end - start;
        if (free < 0) {
            free = 0;
        }
        String freeSize = Formatter.formatFileSize(fragment.getActivity(), free);
        String totalSize = Formatter.formatFileSize(fragment.getActivity(), end);

        try {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the fragment is no longer added, since the update needs its
                    // resources and context.
                    if (!fragment.isAdded()) {
                        return;
                    }
                    preference.setSummary(fragment.getResources().getString(R.string.str_free_of, freeSize, totalSize));
                    // Replaces the plain summary just set with the font-styled version of the same
                    // text.
                    preference.setSummary(FontManager.getInstance().applyFont(fragment.getContext(), fragment.getResources()
                                    .getString(R.string.str_free_of, freeSize, totalSize),
                            "common_sans_regular.otf"));
                }
            });

        } catch (Exception e) {
            // Any failure while posting is logged, not thrown.
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Errors are ignored, so the summary keeps whatever the fragment last set.
     */
    @Override
    public void onError(TreeNode treeNode) {
    }
}
