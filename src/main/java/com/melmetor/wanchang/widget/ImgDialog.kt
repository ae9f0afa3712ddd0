/*
 * A full-screen image viewer dialog. onCreate binds the image and progress views, so both loaders
 * call show before touching them. showImg hands loading and progress display to OssUtil.
 * showServerImg hides the spinner itself and loads through PictureUtil. Tapping the image
 * dismisses the dialog, and every dismiss clears Glide's memory cache.
 */
package com.melmetor.wanchang.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.melmetor.wanchang.R
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil

class ImgDialog(context: Context) : Dialog(context, R.style.transDialog) {

    /**
     * This is kept for two uses: the Activity cast in showImg and the application context in
     * dismiss.
     */
    var mContext: Context

    lateinit var imgView: ImageView
    lateinit var progressBar: ProgressBar

    init {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_img)
        imgView = findViewById(R.id.iv_all)
        progressBar = findViewById(R.id.progressBar)
        val window = this.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        imgView.setOnClickListener {
            dismiss()
        }
    }

    fun showImg(url: String) {
        super.show()
        // Resource id 0 clears the previous picture, so it isn't shown while the new one loads.
        imgView.setImageResource(0)
        // The cast throws ClassCastException if the dialog was built with a context that is not an
        // Activity.
        OssUtil.getImg(mContext as Activity, url, imgView, progressBar)
    }

    fun showServerImg(url: String) {
        super.show()
        imgView.setImageResource(0)
        progressBar.hide()
        imgView.show()
        PictureUtil.loadImg(url, imgView)
    }

    override fun dismiss() {
        super.dismiss()
        // This clears Glide's whole in-memory cache on each close, not just this image.
        Glide.get(mContext.applicationContext).clearMemory()
    }
}
