/*
 * Final step after a confirmed payment, run on the UI thread. It shows a success toast, dismisses
 * the tip dialog, opens MessageDetailUI in chat mode with the order number and the conversation as
 * JSON, and then finishes the consultation screen.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts

class PayDoneRunnable(
    private val callback: PayOrderCallback,
    private val con: Conversation): Runnable {
    override fun run() {
        "支付成功".ts()
        callback.checkCallback.runnable.tipsDialog.dismiss()
        callback.checkCallback.runnable.ui.startActivity(
            Intent(
                callback.checkCallback.runnable.ui,
                MessageDetailUI::class.java
            ).putExtra(Constants.IS_CHAT,true)
                .putExtra(Constants.EXTRA_DATA,con.order_sn)
                .putExtra(Constants.DETAIL_DATA,callback.checkCallback.runnable.ui.gson.toJson(con)))
        callback.checkCallback.runnable.ui.finish()
    }
}
