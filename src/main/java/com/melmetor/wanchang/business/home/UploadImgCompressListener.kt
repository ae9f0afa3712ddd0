/*
 * Acts twice per image. As the Luban listener, it uploads the compressed file to UPLOADS_CONSULT.
 * As the OSS listener of that same upload, it moves the chain forward.
 */
package com.melmetor.wanchang.business.home

import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.OssUtil
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * Compressed image i goes to OSS; its name is added to ui.uploads, then the next image, the files
 * or the order (one of the user's questions) follows.
 */
class UploadImgCompressListener(private val ui: ConsultUI, private val i: Int) : OnCompressListener, OssUtil.UploadListener {
    override fun onStart() {}
    override fun onSuccess(file: File) = OssUtil.ossUpload(Constants.UPLOADS_CONSULT, file.absolutePath, this)
    /**
     * A compression error is handled like a failed upload: the dialog closes and a toast is shown.
     */
    override fun onError(e: Throwable) = onFailure()
    override fun onProgress(progress: Int, total: Long) {}

    override fun onSuccess(name: String) {
        // Each name is added with a trailing comma, so two images give "a.jpg,b.jpg,".
        ui.uploads += "$name,"
        ui.runOnUiThread {
            when {
                // Images are uploaded before files. The files start only when the last image is
                // done and ui.files holds more than the add button.
                i < ui.selImageList.size - 1 -> ui.uploadImg(i + 1)
                ui.files.size > 1 -> ui.uploadFile(0)
                else -> { ui.loadingDialog.dismiss(); ui.payByAmount() }
            }
        }
    }

    override fun onFailure() = ui.runOnUiThread { ui.loadingDialog.dismiss(); ts("图片上传失败") }
}
