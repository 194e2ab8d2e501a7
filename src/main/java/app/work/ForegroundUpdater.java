package app.work;

import android.content.Context;

import concurrent.PendingResult;

import java.util.UUID;

/**
 * Contract for pushing foreground details for one piece of work, found by its UUID.
 */
public interface ForegroundUpdater {
    PendingResult<Void> setForeground(
            Context context,
            UUID workSpecId,
            ForegroundDetails foregroundInfo);

}
