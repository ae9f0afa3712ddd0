/*
 * Continues the one-image-at-a-time upload chain after an image reaches OSS. Each uploaded object
 * name is added to ui.uploads. After any image but the last, ui.uploadImg is asked for the next
 * index. After the last one, the feedback form is posted with all the names. The loading dialog is
 * dismissed when the request succeeds or fails, or when an upload fails.
 */
package com.melmetor.wanchang.business.user

import android.widget.EditText
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.OssUtil
import org.jetbrains.anko.toast

class UploadImgOssListener(val listener: UploadImgCompressListener) : OssUtil.UploadListener {

    // Uploads the next image, or submits the feedback once the last image is uploaded.
    override fun onSuccess(objectName: String?) {
        // Each name gets a trailing comma, and the images param strips only the final one, so
        // "a,b," is sent as "a,b".
        listener.ui.uploads += "$objectName,"
        // Only the last selected index submits: with three images, indexes 0 and 1 start the next
        // upload and index 2 posts the form.
        if (listener.index == listener.ui.selImageList.size - 1) {
            OkGo.post<String>(NetInfo.USER_FEEDBACK)
                    .params("content", listener.ui.findViewById<EditText>(R.id.et_content).text.toString())
                    .params("type", listener.ui.productId)
                    .params("images", listener.ui.uploads.substring(0, listener.ui.uploads.length - 1))
                    .params("mobile", listener.ui.findViewById<EditText>(R.id.et_mobile).text.toString())
                    .execute(object : DataStringCallback() {
                        override fun onSuccess(response: Response<String>) {
                            super.onSuccess(response)
                            listener.ui.loadingDialog.dismiss()
                        }

                        override fun getData(data: String) {
                            ts("提交成功")
                            listener.ui.finish()
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            listener.ui.loadingDialog.dismiss()
                        }
                    })
        } else {
            // This recursion through uploadImg keeps the uploads in order, one at a time.
            listener.ui.uploadImg(listener.index + 1)
        }
    }

    override fun onFailure() {
        LogUtil.e("tag", "图片上传失败")
        // The toast and the dialog dismissal are run on the UI thread.
        listener.ui.runOnUiThread {
            listener.ui.toast("图片上传失败")
            listener.ui.loadingDialog.dismiss()
        }
    }

    override fun onProgress(progress: Int, max: Long) {

    }

}
