/*
 * A callback interface with one no-argument method that returns an Object.
 */
package com.melmetor.wanchang.listener.weakreferences;

public interface WeakReferenceInterface {
    // 需要处理的业务代码
    Object callBack();
}
