package com.lanvevan.tracker.net;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the replies of requests sent through OkgoUtil; params tells the requests apart.
 */
public interface OnStringCallback {
    /**
     * Handlers compare params.getUrl() to tell which request this reply answers.
     */
    void onResponse(String response, Call call, Response rawResponse, HttpPackageParams params);

    void onError(Call call, Response response, Exception e, HttpPackageParams params);
}
