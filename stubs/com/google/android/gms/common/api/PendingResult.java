package com.google.android.gms.common.api;

/**
 * Stand-in for a call's pending result. The in-process calls finish at once, so a callback set
 * here runs right away with the result.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
