// Stand-in for OkGo 2.x's FileCallback, which no registry here serves: the callback a file download
// hands to execute(); the body of a 2xx response is saved as destFileDir/destFileName, and both
// methods are called on the Android main thread.
package com.lzy.okgo.callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {
    private final File mFile;

    public FileCallback(String destFileDir, String destFileName) {
        mFile = new File(destFileDir, destFileName);
    }

    /** Where the body is saved. */
    public File getFile() {
        return mFile;
    }

    /** Called with the saved file after a 2xx response. */
    public abstract void onSuccess(File file, Call call, Response response);

    /** Called on a network failure or a non-2xx response (then response is that response). */
    public void onError(Call call, Response response, Exception e) {
    }
}
