// Stand-in for xUtils' entry class x (obfuscated name d_2): Ext settings, view injector, task and http download.
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.xutils.b.a_2;
import org.xutils.f.f_2;

public final class d_2 {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final TaskController task = new TaskController();
    private static final HttpManager http = new HttpManager();

    private d_2() {
    }

    /** x.Ext */
    public static class a_2 {
        static Application app;
        static boolean debug;
        static c_2 viewInjector;

        /** init(Application) */
        public static void a(Application application) {
            app = application;
        }

        /** setDebug(boolean) */
        public static void a(boolean isDebug) {
            debug = isDebug;
        }

        /** setViewInjector(ViewInjector) */
        public static void a(c_2 injector) {
            viewInjector = injector;
        }
    }

    /** task() */
    public static TaskController c() {
        return task;
    }

    /** http() */
    public static HttpManager d() {
        return http;
    }

    /** view() */
    public static c_2 e() {
        if (a_2.viewInjector == null) {
            org.xutils.g.d.a();
        }
        return a_2.viewInjector;
    }

    public static class TaskController {
        /** postDelayed(Runnable, long): runs on the main thread after the delay. */
        public void a(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static class HttpManager {
        /** get(RequestParams, Callback): downloads params' URL to its save path on a worker thread. */
        public <T> void a(final f_2 params, final org.xutils.b.a_2.f<T> callback) {
            callback.b();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.c();
                        }
                    });
                    try {
                        final File file = download(params, callback);
                        handler.post(new Runnable() {
                            @SuppressWarnings("unchecked")
                            public void run() {
                                callback.b((T) file);
                                callback.a();
                            }
                        });
                    } catch (final Throwable ex) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.a(ex, false);
                                callback.a();
                            }
                        });
                    }
                }
            }).start();
        }

        private <T> File download(f_2 params, final org.xutils.b.a_2.f<T> callback) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new java.net.URL(params.a()).openConnection();
            if (conn.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            final long total = conn.getContentLength();
            File file = new File(params.b());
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
                            callback.a(total > 0 ? total : done, done, true);
                        }
                    });
                }
            }
            return file;
        }
    }
}
