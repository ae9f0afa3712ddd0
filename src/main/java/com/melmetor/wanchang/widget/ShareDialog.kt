/*
 * A bottom-sheet share menu: each of five targets dismisses the dialog and passes its Umeng
 * SHARE_MEDIA constant to the OkIntListener set through setChooseRolListener. tv_cancel and rl_p
 * only dismiss, and the window is widened to full width with content height.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkIntListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareDialog(context: Context) : Dialog(context, R.style.BottomSheet) {
    var mOkListener: OkIntListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            layoutInflater.inflate(R.layout.layout_dialog_share, null),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val window = this.window
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        findViewById<RelativeLayout>(R.id.rl_p).setOnClickListener {
            dismiss()
        }
        // tv_wx_f maps to WEIXIN and tv_wx_r to WEIXIN_CIRCLE; the QQ pair follows the same
        // pattern with QQ and QZONE, and tv_sina maps to SINA.
        findViewById<TextView>(R.id.tv_wx_f).setOnClickListener {
            dismiss()
            // The callback comes after dismiss, so with no listener set the tap is a plain close.
            mOkListener?.onFinish(SHARE_MEDIA.WEIXIN)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_wx_r).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        findViewById<TextView>(R.id.tv_sina).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(SHARE_MEDIA.SINA)
        }
        findViewById<TextView>(R.id.tv_qq_f).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(SHARE_MEDIA.QQ)
        }
        findViewById<TextView>(R.id.tv_qq_r).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(SHARE_MEDIA.QZONE)
        }
    }

    /**
     * Must be set before a target is tapped; a later call replaces the earlier listener.
     */
    fun setChooseRolListener(cl: OkIntListener) {
        mOkListener = cl
    }
}
