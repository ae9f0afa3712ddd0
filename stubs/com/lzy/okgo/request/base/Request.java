// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.request.base;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

/** A request being built; R is the concrete type the builder methods return. */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpMethod method;
    protected final HttpParams params = new HttpParams();
    private Object tag;

    protected Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) params.put(e.getKey(), e.getValue());
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /** The body for methods that have one. */
    protected okhttp3.RequestBody body() {
        return null;
    }

    private okhttp3.Request build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (method == HttpMethod.GET)
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet())
                for (String v : e.getValue()) u.addQueryParameter(e.getKey(), v);
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(u.build()).method(method.name(), body()).tag(tag);
        // Only OkGo's common headers are applied, because there is no per-request headers method
        // like OkGo's Request has.
        for (Map.Entry<String, String> h : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) b.header(h.getKey(), h.getValue());
        return b.build();
    }

    /** Sends on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(build()).execute();
    }

    /** onStart runs on the main thread before the request is built, so it may still add parameters. */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnMain(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = okGo.getOkHttpClient().newCall(build());
            } catch (Exception e) {
                fail(callback, e);
                return;
            }
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (!call.isCanceled()) okGo.runOnMain(() -> fail(callback, e));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response raw) {
                    try {
                        // Any non-2xx code fails here; OkGo's default policy fails only on 404 and
                        // codes of 500 and up, and passes other replies to convertResponse.
                        if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + url);
                        T body = callback.convertResponse(raw);
                        okGo.runOnMain(() -> {
                            callback.onSuccess(new Response<>(body));
                            callback.onFinish();
                        });
                    } catch (Throwable e) {
                        okGo.runOnMain(() -> fail(callback, e));
                    } finally {
                        raw.close();
                    }
                }
            });
        });
    }

    private void fail(Callback<T> callback, Throwable e) {
        Log.w("OkGo", method + " " + url, e);
        // This Response carries no exception, unlike the one OkGo builds with Response.error, so
        // onError can't see the cause.
        callback.onError(new Response<T>(null));
        callback.onFinish();
    }
}
