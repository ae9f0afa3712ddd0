/*
 * Retries a file or image message and reports upload progress and failure back to the chat list.
 * ImageResendThread and CameraCompressListener both build it with the chat/images directory.
 */
package com.melmetor.wanchang.business.message

import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.util.MsgUtil
import com.melmetor.wanchang.util.OssUtil

/**
 * Sends a file or image message again: a message whose upload failed (no content yet) is uploaded
 * from path to dir first; one already uploaded is only sent again.
 */
class FileResendRunnable(val ui: MessageDetailUI, val msg: Msg, val dir: String = "chat/files",
                         val path: String = msg.getStringAttribute(Constants.MSG_LOCAL_PATH, "")) : Runnable {
    override fun run() {
        // Non-empty content means the upload already succeeded, so the message is sent again
        // without a second upload.
        if (!isEmp(msg.content)) return MsgUtil.reSendMessage(msg)
        OssUtil.ossUpload(dir, path, object : OssUtil.UploadListener {
            override fun onSuccess(name: String) {
                // The OSS object name becomes the content and the attributes are rewritten. A
                // later retry therefore takes the early return above.
                msg.content = name
                msg.setAttribute()
                MsgUtil.reSendMessage(msg)
            }

            override fun onProgress(progress: Int, total: Long) {
                msg.progress = progress
                // Only this message's row is redrawn for each progress tick.
                ui.adapter.refreshItem(msg)
            }

            override fun onFailure() {
                // The message is stored with status 2 and the list is reloaded. The content stays
                // empty, so the next retry uploads again.
                msg.status = 2
                MsgUtil.updateMsg(msg)
                ui.refreshMsgList()
            }
        })
    }
}
