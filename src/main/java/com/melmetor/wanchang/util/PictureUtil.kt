/*
 * Resolves server image paths against NetInfo.BASE_IMG and loads images into views through Glide,
 * with variants for server paths, resource ids, local files, GIFs and named emoji drawables. Every
 * load is tied to the Context or Activity passed in, or to the view's own context, so Glide
 * follows that lifecycle. lubanMap is plain shared state for callers and stays null until one of
 * them assigns it.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melmetor.wanchang.net.NetInfo
import java.io.File

/** Image loading through Glide. Server paths are relative to NetInfo.BASE_IMG. */
object PictureUtil {
    /** Local paths of chat images already compressed by Luban, by original path. */
    @JvmStatic var lubanMap: HashMap<String, String>? = null

    /**
     * Full urls pass unchanged; otherwise exactly one slash joins the two parts, so "/a.jpg" and
     * "a.jpg" both become BASE_IMG + "/a.jpg".
     */
    @JvmStatic fun getServerImg(path: String): String =
        if (MyUtil.isHttpUrl(path)) path else NetInfo.BASE_IMG + "/" + path.removePrefix("/")

    /** The src of every <img> in the html. */
    @JvmStatic fun getImgSrc(html: String): List<String> =
        Regex("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", RegexOption.IGNORE_CASE).findAll(html).map { it.groupValues[1] }.toList()

    /** An empty avatar shows the server's default one. */
    @JvmStatic fun loadAvatar(url: String?, iv: ImageView) = loadImg(if (url.isNullOrEmpty()) NetInfo.DEFAULT_AVATAR else url, iv)

    /**
     * A server path, resolved first, that cross-fades in when it arrives.
     */
    @JvmStatic fun loadImg(url: String, iv: ImageView) {
        Glide.with(iv.context).load(getServerImg(url)).crossFade().into(iv)
    }

    @JvmStatic fun loadImg(res: Int, iv: ImageView) {
        Glide.with(iv.context).load(res).into(iv)
    }

    /**
     * Local files are loaded as they are, with no server prefix.
     */
    @JvmStatic fun loadImg(file: File, iv: ImageView) {
        Glide.with(iv.context).load(file).into(iv)
    }

    /**
     * Here path names a local file, not a server path, and the request follows ctx's lifecycle.
     */
    @JvmStatic fun loadImg(ctx: Context, path: String, iv: ImageView) {
        Glide.with(ctx).load(File(path)).into(iv)
    }

    /** The progress bar goes once the image is there (or failed). */
    @JvmStatic fun loadImg(act: Activity, path: String, iv: ImageView, bar: ProgressBar) {
        // The listener only hides the bar; returning false leaves Glide to set the image or the
        // error as usual.
        Glide.with(act).load(File(path)).listener(object : RequestListener<File, GlideDrawable> {
            override fun onException(e: Exception?, model: File?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                bar.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: GlideDrawable?, model: File?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                bar.visibility = View.GONE
                return false
            }
        }).into(iv)
    }

    /**
     * Same as the File overload, for a path string.
     */
    @JvmStatic fun loadLocalImg(path: String, iv: ImageView) = loadImg(File(path), iv)

    @JvmStatic fun loadCenterImg(res: Int, iv: ImageView) {
        Glide.with(iv.context).load(res).centerCrop().into(iv)
    }

    /**
     * A server path with centerCrop: the image fills the view and the overflow is cut off.
     */
    @JvmStatic fun loadCenterImg(url: String, iv: ImageView) {
        Glide.with(iv.context).load(getServerImg(url)).centerCrop().into(iv)
    }

    /**
     * asGif keeps the resource animated instead of drawing a single frame.
     */
    @JvmStatic fun loadGif(res: Int, iv: ImageView) {
        Glide.with(iv.context).load(res).asGif().into(iv)
    }

    /** An emoji is the drawable of its name. */
    @JvmStatic fun loadEmoji(name: String, iv: ImageView) =
        loadGif(iv.context.resources.getIdentifier(name, "drawable", iv.context.packageName), iv)
}
