/*
 * Declares the callbacks a web page can call on the native side through a JavaScript bridge, each
 * taking one string, plus JsInterfaceTag, a name built from the interface's simple name.
 */
package com.melmetor.wanchang.mvp.view.fragment.home.jsinterface;

import android.webkit.JavascriptInterface;

public interface JsInterface
{
    String JsInterfaceTag = JsInterface.class.getSimpleName();

    @JavascriptInterface
    void imageBtn(String imgUrl);


    /**
     * 拨打电话
     */
    @JavascriptInterface
    void phoneNumber(String number);


    /**
     * 显示一个只有单一确定按钮的弹出框
     */
    @JavascriptInterface
    void popBtn(String content);


    /**
     * 跳转的页面
     */
    @JavascriptInterface
    void pushBtn(String url);


    /**
     * 更改网页的Title
     */
    @JavascriptInterface
    void titleName(String title);
}
