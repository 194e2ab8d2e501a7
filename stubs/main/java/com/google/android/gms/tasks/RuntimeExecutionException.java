// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (play-services-tasks is not
// served by any registry here): what getResult() throws for a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
