// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks): a task that is already finished; its listeners run on the main Looper.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public final class StandInTask<TResult> extends Task<TResult> {

    private final TResult result;
    private final Exception exception;
    private final boolean canceled;

    private StandInTask(TResult result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> StandInTask<T> success(T result) {
        return new StandInTask<>(result, null, false);
    }

    public static <T> StandInTask<T> failure(Exception exception) {
        return new StandInTask<>(null, exception, false);
    }

    public static <T> StandInTask<T> canceled() {
        return new StandInTask<>(null, null, true);
    }

    @Override
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        if (isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }

    @Override
    public Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        if (canceled) {
            new Handler(Looper.getMainLooper()).post(listener::onCanceled);
        }
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null && !canceled;
    }

    @Override
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }
}
