/*
 * Single-method callback reporting an integer type; a Kotlin lambda can implement it.
 */
package com.melmetor.wanchang.callback

fun interface OkIListener {
    fun onFinish(type: Int)
}
