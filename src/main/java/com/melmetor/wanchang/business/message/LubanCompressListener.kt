/*
 * Step of the multi-image send chain. Each image, compressed or not, is recorded and handed back
 * to sendImgByLuban with its index.
 */
package com.melmetor.wanchang.business.message

import com.lzy.imagepicker.bean.ImageItem
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.util.PictureUtil
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Keeps the compressed copy of images[index] in lubanMap (the original on an error), then lets
 * sendImgByLuban upload it and go on with the next image.
 */
class LubanCompressListener(val ui: MessageDetailUI, val msgs: List<Msg>, val index: Int,
                            val images: ArrayList<ImageItem>) : OnCompressListener {
    override fun onStart() {}

    override fun onSuccess(file: File) = done(file.absolutePath)

    override fun onError(e: Throwable) = done(images[index].path)

    private fun done(path: String) {
        // The key is the original path and the value is the copy to upload, which
        // ImageResendThread looks up later. lubanMap must already exist, or the !! throws.
        PictureUtil.lubanMap!![images[index].path] = path
        ui.sendImgByLuban(msgs, images, index)
    }
}
