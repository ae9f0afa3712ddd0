/*
 * A bottom-sheet chooser whose two rows dismiss the dialog and then report a code to the
 * OkIListener set through setChooseRolListener: ll_male sends 1 and ll_female sends 2. Tapping
 * rl_p dismisses without a callback, and the window spans the full width with content height.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkIListener

class SelectGenderDialog(context: Context) : Dialog(context, R.style.BottomSheet) {

    var mOkListener: OkIListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.layout_dialog_gender, null),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = this.window
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        findViewById<RelativeLayout>(R.id.rl_p).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_female).setOnClickListener {
            // Dismiss comes before the callback, so no choice is reported while the dialog is
            // still open; with no listener set the tap only closes it.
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
