package com.melmetor.wanchang.business.message

import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil

/**
 * Sends an image message again, uploading the compressed copy when there is one.
 */
class ImageResendThread(ui: MessageDetailUI, msg: Msg) : Thread(FileResendRunnable(ui, msg, "chat/images",
        msg.getStringAttribute(Constants.MSG_LOCAL_PATH, "").let { PictureUtil.lubanMap?.get(it) ?: it }))
