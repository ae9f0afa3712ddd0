/*
 * Bridges Luban image compression to an OSS upload: a successful result is uploaded under the
 * avatar constant, while the start and error callbacks do nothing.
 */
package com.melmetor.wanchang.business.company

import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.OssUtil
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * Uploads the compressed avatar image to OSS once compression has finished.
 */
class CompanyRegisterOnCompressListener : OnCompressListener {
    val mUI: CompanyRegisterUI

    constructor(ui: CompanyRegisterUI) {
        mUI = ui
    }

    override fun onStart() {}
    override fun onSuccess(file: File) {
        val fileName = file.absolutePath
        // The upload callback is handed this listener, which carries mUI, rather than the screen
        // itself.
        OssUtil.ossUpload(Constants.UPLOADS_AVATAR, fileName, AvatarUploadListener(this))
    }


    override fun onError(e: Throwable) {}

}
