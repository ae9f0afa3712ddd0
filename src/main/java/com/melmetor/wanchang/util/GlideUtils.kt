/*
 * Loads a server image through Glide, resolving relative paths with PictureUtil.getServerImg.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtils {
    fun loadImg(ctx: Context, url: String, iv: ImageView) {
        Glide.with(ctx).load(PictureUtil.getServerImg(url)).into(iv)
    }
}
