// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** All methods but convertResponse run on the main thread; onStart may still add parameters. */
public abstract class Callback<T> {
    /**
     * An abstract class here; in OkGo, Callback is an interface that AbsCallback implements, and
     * it also has cache and upload-progress methods.
     */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    public void onFinish() {
    }

    /** Reads the body of a successful reply, on OkHttp's worker thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
