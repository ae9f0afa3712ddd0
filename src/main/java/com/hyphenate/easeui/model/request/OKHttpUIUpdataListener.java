/*
 * Callback contract for a request: onSuccess gets the typed result, onError the OkHttp Call and
 * its exception, and onFailure a C_CodeBean without postAdapterType.
 */
package com.hyphenate.easeui.model.request;

import com.hyphenate.easeui.bean.C_CodeBean;

import okhttp3.Call;

public interface OKHttpUIUpdataListener<T> {
    void onFailure(C_CodeBean msg);
    void onSuccess(T c, int postAdapterType);
    void onError(Call call, Exception e, int postAdapterType);
}
