/*
 * Callback for resending a Msg, sending content and finishing with content.
 */
package com.melmetor.wanchang.callback

import com.melmetor.wanchang.model.Msg

interface OkReListener {
    fun onReSendMsg(msg: Msg)

    fun onSendMessage(content:String)

    fun onFinish(content: String)

}
