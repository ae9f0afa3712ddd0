/*
 * Files on the custom detail screen upload one at a time, and each success creates the upload for
 * the next index.
 */
package com.melmetor.wanchang.business.company

import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.OssUtil

/**
 * Records uploaded file i in ui.fileUploadLists, then uploads the next file (the last row of
 * ui.files is the add button) or places the order (no uses left: money, else the company's uses).
 */
class UploadFileListener(private val ui: CompanyCustomDetailUI, private val fileName: String, size: Long, private val i: Int) :
    OssUtil.UploadListener {
    override fun onProgress(progress: Int, total: Long) {}

    override fun onSuccess(name: String) {
        ui.fileUploadLists.add(FileSimple().apply { file_name = fileName; file_path = name })
        ui.runOnUiThread {
            // With ui.files.size at 2 only file 0 is real, so index 0 already goes to payment.
            if (i < ui.files.size - 2) ui.uploadFile(i + 1)
            else { ui.loadingDialog.dismiss(); if (ui.number == 0) ui.payByMoney() else ui.payByAmount() }
        }
    }

    /**
     * There is no retry: the loading dialog closes and the chain stops at the failed file.
     */
    override fun onFailure() = ui.runOnUiThread { ui.loadingDialog.dismiss(); ts("文件上传失败") }
}
