package com.melmetor.wanchang.mvp.model.request;

public interface OkHttpUIUpdataAdapterListener extends OKHttpUIUpdataListener {

}
