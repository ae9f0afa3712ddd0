// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

/** What a callback receives: the converted body, or null after an error. */
public class Response<T> {
    /**
     * There is no getException or code here, both of which OkGo's Response provides.
     */
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
