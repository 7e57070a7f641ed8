// Stand-in for xUtils' common.Callback (obfuscated name b.a_2): CancelledException and ProgressCallback.
package org.xutils.b;

public interface a_2 {

    /** CancelledException */
    class c extends RuntimeException {
        public c(String detailMessage) {
            super(detailMessage);
        }
    }

    /** ProgressCallback */
    interface f<T> {
        /** onSuccess */
        void b(T result);

        /** onError */
        void a(Throwable ex, boolean isOnCallback);

        /** onCancelled */
        void a(c cex);

        /** onFinished */
        void a();

        /** onWaiting */
        void b();

        /** onStarted */
        void c();

        /** onLoading */
        void a(long total, long current, boolean isDownloading);
    }
}
