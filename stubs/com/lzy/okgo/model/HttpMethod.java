// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

public enum HttpMethod {
    /**
     * Only GET and POST; OkGo's HttpMethod also has PUT, DELETE and others.
     */
    GET, POST
}
