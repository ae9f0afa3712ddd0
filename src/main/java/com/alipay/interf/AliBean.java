/*
 * Adds nothing to BaseBean; it only gives BaseBean a type of its own.
 */
package com.alipay.interf;

import com.melmetor.wanchang.mvp.beans.BaseBean;

public class AliBean extends BaseBean{
}
