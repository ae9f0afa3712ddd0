/*
 * Hands the Luban result to FileResendRunnable under chat/images. On success it passes the
 * compressed path; on error it passes the runnable's default path, the message's MSG_LOCAL_PATH
 * attribute.
 */
package com.melmetor.wanchang.business.message

import com.melmetor.wanchang.model.Msg
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Uploads the compressed photo and sends its message; on a compression error the photo itself is uploaded.
 */
class CameraCompressListener(val ui: MessageDetailUI, val imgMsg: Msg) : OnCompressListener {
    override fun onStart() {}

    override fun onSuccess(file: File) = FileResendRunnable(ui, imgMsg, "chat/images", file.absolutePath).run()

    override fun onError(e: Throwable) = FileResendRunnable(ui, imgMsg, "chat/images").run()
}
