/*
 * Runs Alipay's payV2 with the order string from the server on a new thread, because the call
 * blocks, and posts the result map to mHandler tagged 1 so the outcome is handled on the handler's
 * thread.
 */
package com.melmetor.wanchang.business.home

import android.os.Message
import com.alipay.sdk.app.PayTask
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.util.LogUtil

internal class AliPayCallback(val outer: PayOrderCallback) : DataStringCallback() {
    override fun getData(data: String) {
        val payRunnable = object : Runnable {
            override fun run() {
                val alipay = PayTask(outer.outer.outer.outer.outer.outer)
                val result: Map<String, String> = alipay.payV2(data, true)

                LogUtil.e("tag", result.toString())

                val msg = Message()
                // PayHandler acts on this only if 1 equals SDK_PAY_FLAG.
                msg.what = 1
                msg.obj = result
                outer.outer.outer.outer.outer.outer.mHandler.sendMessage(msg)
            }
        }
        Thread(payRunnable).start()
        // The payment dialog closes at once, while payV2 may still be running on the new thread.
        outer.outer.dialog.dismiss()
    }
}
