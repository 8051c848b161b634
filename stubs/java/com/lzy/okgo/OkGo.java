// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo), which no registry here serves: the members OkgoUtil
// calls, handing every request on to one shared OkHttp 3 client and answering on the main thread.
// When the system property "tracker.server" is set (e.g. http://127.0.0.1:8123), each request goes
// to that scheme, host and port instead, keeping its path and query.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static OkGo sInstance;

    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkGo() {
        // Cookies are kept in memory so the server's session cookie follows the login. The calls
        // run on daemon threads, so idle ones never keep the process alive.
        ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "OkGo");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // No timeouts are set, so OkHttp's 10-second defaults apply; OkGo 2.x sets its client
        // timeouts to 60 seconds.
        mClient = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(executor))
                .cookieJar(new MemoryCookieJar())
                .build();
    }

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public static Request get(String url) {
        return new Request("GET", url);
    }

    public static Request post(String url) {
        return new Request("POST", url);
    }

    /** Cancels every queued or running call whose tag equals the given one; they report nothing. */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public Handler getDelivery() {
        return mMainHandler;
    }

    private static class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> mCookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> kept = mCookies.get(url.host());
            if (kept == null) {
                kept = new ArrayList<>();
                mCookies.put(url.host(), kept);
            }
            for (Cookie cookie : cookies) {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (kept.get(i).name().equals(cookie.name())) {
                        kept.remove(i);
                    }
                }
                kept.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> kept = mCookies.get(url.host());
            if (kept != null) {
                long now = System.currentTimeMillis();
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (kept.get(i).expiresAt() < now) {
                        kept.remove(i);
                    }
                }
                for (Cookie cookie : kept) {
                    if (cookie.matches(url)) {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }
    }
}
