/*
 * Uploads the compressed file of the selected image at position index through OssUtil; the
 * UploadImgOssListener keeps this listener so its callback can reach the same ui and index.
 */
package com.melmetor.wanchang.business.user

import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.OssUtil
import java.io.File
import top.zibin.luban.OnCompressListener

class UploadImgCompressListener(val ui: UserReportUI,
                              val index: Int)
    : OnCompressListener {

    override fun onSuccess(file: File) {
        OssUtil.ossUpload(Constants.UPLOADS_FEEDBACK, file.absolutePath, UploadImgOssListener(this))
    }

    override fun onStart() {
    }

    override fun onError(e: Throwable) {
        // A failed compression ends the chain, so no later image is uploaded.
        ui.loadingDialog.dismiss()
    }


}
