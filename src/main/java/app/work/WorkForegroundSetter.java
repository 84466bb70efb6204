/*
 * Applies ForegroundInfo to the work with the given UUID and reports completion through a
 * ListenableFuture.
 */
package app.work;

import android.content.Context;
import androidx.work.ForegroundInfo;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkForegroundSetter {
    ListenableFuture<Void> setForegroundAsync(Context context, UUID uuid, ForegroundInfo foregroundInfo);
}
