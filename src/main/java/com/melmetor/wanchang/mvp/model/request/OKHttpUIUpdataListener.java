package com.melmetor.wanchang.mvp.model.request;

import com.melmetor.wanchang.mvp.beans.C_CodeBean;

import okhttp3.Call;

public interface OKHttpUIUpdataListener<T>  {
    void onSuccess(T data, int requestID);

    /**
     * 根据这个进行对错误的处理
     */
    void onError(Call call, Exception e, int requestID);

    /**
     * 对一些共通错误的处理
     */
    void onFailure(C_CodeBean codeBean);


}
