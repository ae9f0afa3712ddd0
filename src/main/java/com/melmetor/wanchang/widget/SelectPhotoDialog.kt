/*
 * A bottom-sheet chooser built from layout_dialog_take_photo that works like the gender picker:
 * ll_male reports 1 and ll_female reports 2 to the OkIListener from setChooseRolListener, each
 * after dismissing, and rl_p only dismisses.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkIListener

class SelectPhotoDialog(context: Context) : Dialog(context, R.style.BottomSheet) {

    var mOkListener: OkIListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            layoutInflater.inflate(R.layout.layout_dialog_take_photo, null),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        )
        val window = this.window
        // window is non-null once the dialog is constructed, so !! does not throw here; the
        // animation style plus the match-parent width and wrap-content height set the sheet's look
        // and size.
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val layoutParams = window.attributes
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.WRAP_CONTENT
        findViewById<RelativeLayout>(R.id.rl_p).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_female).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(2)
        }
        findViewById<LinearLayout>(R.id.ll_male).setOnClickListener {
            dismiss()
            mOkListener?.onFinish(1)
        }
    }

    fun setChooseRolListener(cl: OkIListener) {
        mOkListener = cl
    }
}
