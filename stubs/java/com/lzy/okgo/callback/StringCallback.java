// Stand-in for OkGo 2.x's StringCallback, which no registry here serves: the callback OkgoUtil hands
// to execute(); both methods are called on the Android main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    /** Called with the body of a 2xx response. */
    public abstract void onSuccess(String s, Call call, Response response);

    /** Called on a network failure or a non-2xx response (then response is that response). */
    public void onError(Call call, Response response, Exception e) {
    }
}
