/*
 * Callbacks from the chat list to MessageDetailUI. Resend is delegated to resendMessage; the other
 * two act on the screen's state directly.
 */
package com.melmetor.wanchang.business.message

import android.content.ClipData
import com.melmetor.wanchang.callback.OkReListener
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MsgUtil

/**
 * Row actions of the chat list: resend a failed message, send a quick-reply keyword, copy a text.
 */
class ChatAdapterListener(val ui: MessageDetailUI) : OkReListener {
    override fun onReSendMsg(msg: Msg) = ui.resendMessage(msg)

    override fun onSendMessage(content: String) {
        val msg = MsgUtil.createTxtSendMessage(content, ui.toId)
        // The quick reply is tagged with the order number and its attributes are written before
        // sending. It is then appended locally and the list is scrolled up to date.
        msg.sn = ui.order_sn
        msg.setAttribute()
        MsgUtil.sendMessage(msg)
        ui.chatMsgs.add(msg)
        ui.refreshLast()
    }

    override fun onFinish(content: String) {
        // The clip has no label; only the text is copied.
        ui.clipboard.setPrimaryClip(ClipData.newPlainText(null, content))
        ts("已复制")
    }
}
