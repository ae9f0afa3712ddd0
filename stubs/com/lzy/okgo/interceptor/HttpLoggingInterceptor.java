// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;
import okio.Buffer;

/** Logs each request and reply, with headers and bodies at Level.BODY. */
public class HttpLoggingInterceptor implements Interceptor {
    /**
     * Only NONE and BODY; OkGo's Level also has BASIC and HEADERS.
     */
    public enum Level {NONE, BODY}

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        if (printLevel == Level.NONE) return chain.proceed(request);
        StringBuilder s = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url()).append('\n').append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            // Every request body is logged as UTF-8 text, file parts included; OkGo's interceptor
            // leaves out bodies that are not plain text.
            s.append(buffer.readUtf8());
        }
        logger.log(colorLevel, s.toString());
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + ' ' + request.url() + '\n' + response.headers() + response.peekBody(1 << 20).string());
        return response;
    }
}
