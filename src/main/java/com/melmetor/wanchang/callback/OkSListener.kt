/*
 * Callback reporting completion with a single content string.
 */
package com.melmetor.wanchang.callback

interface OkSListener{
    fun onFinish(content:String)
}
