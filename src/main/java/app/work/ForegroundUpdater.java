/*
 * A callback that moves the work with the given id into the foreground using the given
 * ForegroundInfo, returning a ListenableFuture.
 */
package app.work;

import android.content.Context;

import androidx.work.ForegroundInfo;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface ForegroundUpdater {
    ListenableFuture<Void> setForeground(
            Context context,
            UUID workSpecId,
            ForegroundInfo foregroundInfo);

}
