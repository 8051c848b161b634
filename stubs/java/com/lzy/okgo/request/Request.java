// Stand-in for OkGo 2.x's GetRequest/PostRequest builders, which no registry here serves: the
// chain OkgoUtil uses (tag, params, addFileParams, execute), sent through OkGo's OkHttp client.
// A POST goes out as multipart/form-data: each param a form part, each file a file part.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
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
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(OkGo.resolveUrl(mUrl));
        if (mTag != null) {
            builder.tag(mTag);
        }
        if ("POST".equals(mMethod)) {
            builder.post(buildMultipart());
        } else {
            builder.get();
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(callback, call, response, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(callback, call, response,
                            new IllegalStateException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onSuccess(body, call, response);
                        }
                    }
                });
            }
        });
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

    private static void deliverError(final StringCallback callback, final Call call, final Response response,
                                     final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, response, e);
                }
            }
        });
    }
}
