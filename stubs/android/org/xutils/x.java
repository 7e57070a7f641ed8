// Stand-in for xUtils' entry class x: Ext settings, view injector, task and http download.
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.ViewInjectorImpl;

public final class x {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final TaskController task = new TaskController();
    private static final HttpManager http = new HttpManager();

    private x() {
    }

    public static class Ext {
        static Application app;
        static boolean debug;
        static ViewInjector viewInjector;

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        public static void setViewInjector(ViewInjector injector) {
            viewInjector = injector;
        }
    }

    public static TaskController task() {
        return task;
    }

    public static HttpManager http() {
        return http;
    }

    public static ViewInjector view() {
        if (Ext.viewInjector == null) {
            ViewInjectorImpl.registerInstance();
        }
        return Ext.viewInjector;
    }

    public static class TaskController {
        /** Runs on the main thread after the delay. */
        public void postDelayed(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static class HttpManager {
        /** Downloads params' URL to its save path on a worker thread. */
        public <T> void get(final RequestParams params, final Callback.ProgressCallback<T> callback) {
            callback.onWaiting();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onStarted();
                        }
                    });
                    try {
                        final File file = download(params, callback);
                        handler.post(new Runnable() {
                            @SuppressWarnings("unchecked")
                            public void run() {
                                // The result here is always the saved File, whatever T is, whereas
                                // xUtils converts the response to the callback's result type.
                                callback.onSuccess((T) file);
                                callback.onFinished();
                            }
                        });
                    } catch (final Throwable ex) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onError(ex, false);
                                callback.onFinished();
                            }
                        });
                    }
                }
            }).start();
        }

        private <T> File download(RequestParams params, final Callback.ProgressCallback<T> callback) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new java.net.URL(params.getUri()).openConnection();
            if (conn.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            final long total = conn.getContentLength();
            File file = new File(params.getSaveFilePath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long current = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onLoading(total > 0 ? total : done, done, true);
                        }
                    });
                }
            }
            return file;
        }
    }
}
