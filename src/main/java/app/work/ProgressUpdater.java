package app.work;

import android.content.Context;

import androidx.work.Data;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

/**
 * An interface to update a workers progress.
 */
public interface ProgressUpdater {

    /**
     * @param context The context
     * @param id      The id of the request to update
     * @param data    The data to update
     */
    ListenableFuture<Void> updateProgress(
            Context context,
            UUID id,
            Data data);

}
