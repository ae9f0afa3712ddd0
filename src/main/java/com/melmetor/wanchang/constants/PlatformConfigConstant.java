/*
 * Holds WeChat settings; its payment result codes are Strings, so a numeric result must be turned
 * into text before it can match them.
 */
package com.melmetor.wanchang.constants;

/**
 * 所有平台的信息配置
 *
 */
public class PlatformConfigConstant {

    //-----------------------------微信配置-----------------------------------
    /**
     * 微信appid
     */
    public static final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";
    /**
     * 支付请求成功
     */
    public static final String WXPAY_SUCCESS="0";

    /**
     * 支付请求取消
     */
    public static final String WXPAY_CANCEL="-2";

    /**
     * 支付请求失败
     */
    public static final String WXPAY_FAILURE="-1";



    //-----------------------------微信配置的key-----------------------------------

    public static final String WXPAY_SUCCESS_KEY="WXPAY_SUCCESS";

    /**
     * Each key string equals its constant's name, unlike the numeric result codes above.
     */
    public static final String WXPAY_CANCEL_KEY="WXPAY_CANCEL";

    public static final String WXPAY_FAILURE_KEY="WXPAY_FAILURE";

    public static final String PAY_ACTION = "PAY_ACTION";

}
