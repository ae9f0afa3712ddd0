/*
 * Lets the banner library draw each page through PictureUtil, center-cropped.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

/** The home banner's pages: server images. */
class BannerImageLoader : ImageLoader() {
    /**
     * path must be a String, either a server-relative path or a full url; any other type makes the
     * cast throw.
     */
    override fun displayImage(context: Context, path: Any, imageView: ImageView) = PictureUtil.loadCenterImg(path as String, imageView)
}
