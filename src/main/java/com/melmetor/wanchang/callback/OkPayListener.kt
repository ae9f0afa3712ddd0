/*
 * Callback reporting completion through a single wxPay boolean flag.
 */
package com.melmetor.wanchang.callback

interface OkPayListener {
    fun onFinish(wxPay: Boolean)
}
