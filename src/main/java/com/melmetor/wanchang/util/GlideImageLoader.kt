/*
 * Adapts the image picker's loader interface to Glide, always loading the path as a local file.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/** The image picker's loader: local files through Glide. */
class GlideImageLoader : ImageLoader {
    /**
     * width and height are not passed on, so Glide sizes the image to the ImageView.
     */
    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        Glide.with(activity).load(File(path)).into(imageView)
    }
}
