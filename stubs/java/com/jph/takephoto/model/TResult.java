// Stand-in for TakePhoto's TResult (com.jph.takephoto), which no registry here serves: the result
// handed to takeSuccess/takeFail, naming the written image (null when nothing was written).
package com.jph.takephoto.model;

public class TResult {
    private final String path;

    private TResult(String path) {
        this.path = path;
    }

    public static TResult of(String path) {
        return new TResult(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "TResult{path=" + path + "}";
    }
}
