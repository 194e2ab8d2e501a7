// Stand-in for com.google.android.gms.tasks.Continuation (play-services-tasks is not served by any registry here).
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
