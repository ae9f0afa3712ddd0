/*
 * The map entry is written on whatever thread reports success, while the label change and the
 * failure text go through runOnUiThread; a failure leaves co_image unchanged, and progress is
 * ignored.
 */
package com.melmetor.wanchang.business.company

import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.OssUtil

/**
 * Keeps the uploaded licence photo's OSS name as co_image for the registration.
 */
class AvatarUploadListener(private val listener: CompanyRegisterOnCompressListener) : OssUtil.UploadListener {
    override fun onProgress(progress: Int, total: Long) {}

    override fun onSuccess(name: String) {
        listener.mUI.requestMap["co_image"] = name
        listener.mUI.runOnUiThread { listener.mUI.findViewById<TextView>(R.id.tv_company_photo).text = "已添加" }
    }

    override fun onFailure() = listener.mUI.runOnUiThread { ts("图片上传失败") }
}
