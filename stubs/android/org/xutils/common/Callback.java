// Stand-in for xUtils' common.Callback: CancelledException and ProgressCallback.
package org.xutils.common;

/**
 * xUtils' Callback also declares CommonCallback and Cancelable, absent here.
 */
public interface Callback {

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }

    interface ProgressCallback<T> {
        void onSuccess(T result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();

        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }
}
