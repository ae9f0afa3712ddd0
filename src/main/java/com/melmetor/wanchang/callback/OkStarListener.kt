/*
 * Callback reporting completion with a content string and a star string.
 */
package com.melmetor.wanchang.callback

interface OkStarListener {
    fun onFinish(content:String,star:String)
}
