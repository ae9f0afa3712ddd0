// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.request.base.Request;

/** Parameters go in the query string. */
public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url, HttpMethod.GET);
    }
}
