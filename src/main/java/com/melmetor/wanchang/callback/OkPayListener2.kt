/*
 * Callback reporting completion with an integer payType value.
 */
package com.melmetor.wanchang.callback

interface OkPayListener2 {
    fun onFinish(payType: Int)
}
