package com.dalrozo.vj.outside.android.xutils.common;

/**
 * Callbacks of the HTTP layer. A request reports onSuccess or onError on the main looper, then
 * onFinished.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
    }

    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
    }

    /**
     * Handed back for each request started through the callbacks.
     */
    interface Cancelable {
    }

    class CancelledException extends RuntimeException {
    }
}
