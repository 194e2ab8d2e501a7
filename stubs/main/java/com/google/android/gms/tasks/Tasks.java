// Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks is not served by any registry
// here): completed tasks, with a result or with the exception that failed them.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception failure;

        Done(T result, Exception failure) {
            this.result = result;
            this.failure = failure;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return failure == null;
        }

        @Override
        public T getResult() {
            if (failure != null) {
                throw new RuntimeExecutionException(failure);
            }
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> type) throws X {
            if (type.isInstance(failure)) {
                throw type.cast(failure);
            }
            return getResult();
        }

        @Override
        public Exception getException() {
            return failure;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
            return addOnCompleteListener(listener);
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            if (failure == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (failure != null) {
                listener.onFailure(failure);
            }
            return this;
        }

        @Override
        public <R> Task<R> continueWith(Continuation<T, R> continuation) {
            try {
                return forResult(continuation.then(this));
            } catch (Exception e) {
                return forException(e);
            }
        }

        @Override
        public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
            try {
                Task<R> next = continuation.then(this);
                return next != null ? next : forResult(null);
            } catch (Exception e) {
                return forException(e);
            }
        }
    }
}
