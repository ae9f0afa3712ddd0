// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    /** A null value is left out. */
    public void put(String key, String value) {
        if (value != null) headersMap.put(key, value);
    }
}
