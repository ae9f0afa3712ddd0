/*
 * Final UI step after a confirmed payment: shows a toast, closes the tips dialog, and opens the
 * message detail page for the new conversation, passing its order_sn and its JSON form.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts

internal class CheckPayOkRunOnUi(private val outer: CheckPayOkOrderCallback, val con: Conversation) : Runnable {
    override fun run() {
        ts("支付成功")
        outer.outer.outer.tipsDialog.dismiss()
        //跳转到消息详情页面
        outer.outer.outer.outer.startActivity(Intent(outer.outer.outer.outer, MessageDetailUI::class.java)
            .putExtra(Constants.IS_CHAT,true)
            .putExtra(Constants.EXTRA_DATA, con.order_sn)
            .putExtra(Constants.DETAIL_DATA,outer.outer.outer.outer.gson.toJson(con)))
        // Finishing the current page means Back from the detail page does not return to the paid
        // form.
        outer.outer.outer.outer.finish()
    }
}
