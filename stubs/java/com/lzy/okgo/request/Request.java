// Stand-in for OkGo 2.x's GetRequest/PostRequest builders, which no registry here serves: the
// chain OkgoUtil uses (tag, params, addFileParams, execute), sent through OkGo's OkHttp client;
// with "tracker.server" set, to that scheme, host and port, keeping path and query.
// A POST goes out as multipart/form-data: each param a form part, each file a file part.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Request {
    private final String mMethod;
    private final String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, List<File>> mFiles = new LinkedHashMap<>();

    public Request(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public Request tag(Object tag) {
        mTag = tag;
        return this;
    }

    public Request params(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public Request addFileParams(String key, List<File> files) {
        List<File> list = mFiles.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mFiles.put(key, list);
        }
        list.addAll(files);
        return this;
    }

    /** Enqueues the call; the callback hears back on the main thread unless the call is cancelled. */
    public void execute(final StringCallback callback) {
        enqueue((call, response) -> {
            String body = response.body().string();
            return () -> callback.onSuccess(body, call, response);
        }, callback::onError);
    }

    /** As execute(StringCallback), saving a 2xx body into the callback's file (a partial one is deleted). */
    public void execute(final FileCallback callback) {
        enqueue((call, response) -> {
            File file = callback.getFile();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            return () -> callback.onSuccess(file, call, response);
        }, callback::onError);
    }

    /** Reads a 2xx response off the main thread into the answer to post. */
    private interface Reader {
        Runnable read(Call call, Response response) throws IOException;
    }

    /** A callback's onError. */
    private interface Failure {
        void onError(Call call, Response response, Exception e);
    }

    private void enqueue(final Reader reader, final Failure failure) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(resolveUrl(mUrl));
        if (mTag != null) {
            builder.tag(mTag);
        }
        if ("POST".equals(mMethod)) {
            // A POST is always multipart here, even with no files; OkGo 2.x sends a POST without
            // files or a multipart flag as a urlencoded form.
            builder.post(buildMultipart());
        } else {
            builder.get();
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, () -> failure.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every non-2xx answer fails here; OkGo 2.x fails only 404 and 5xx and passes
                // other codes to the callback as a success.
                if (!response.isSuccessful()) {
                    Exception e = new IllegalStateException("HTTP " + response.code() + " " + response.message());
                    deliver(call, () -> failure.onError(call, response, e));
                    return;
                }
                try {
                    deliver(call, reader.read(call, response));
                } catch (IOException e) {
                    deliver(call, () -> failure.onError(call, response, e));
                }
            }
        });
    }

    /** The URL actually requested: the given one, or the same path and query on "tracker.server". */
    private static HttpUrl resolveUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("tracker.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private RequestBody buildMultipart() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, List<File>> entry : mFiles.entrySet()) {
            for (File file : entry.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return body.build();
    }

    /** Runs the answer on the main thread unless the call has been cancelled by then. */
    private static void deliver(final Call call, final Runnable answer) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    answer.run();
                }
            }
        });
    }
}
