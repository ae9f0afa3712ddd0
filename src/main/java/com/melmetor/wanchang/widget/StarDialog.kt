/*
 * Collects a text entry and a star mark in a full-window dialog, then passes both to the
 * registered OkStarListener on submit. The listener must be set before the user submits, or the
 * input is dropped. Callers open it through show(content, star) so the fields start prefilled.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager

import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkStarListener
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import kotlinx.android.synthetic.main.layout_dialog_star.*

class StarDialog(context: Context) : Dialog(context, R.style.transDialog) {

    private var mListener: OkStarListener? = null
    fun setMListener(listener: OkStarListener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_star)
        btn_submit.setOnClickListener {
            if (et_text.isEmp()) ts("输入不能为空") else {
                // The mark goes to the listener as a string. The dialog closes only after a
                // non-empty submit.
                mListener?.onFinish(et_text.text.toString(),rb.getMark().toString())
                dismiss()
            }
        }
        rl_p.setOnClickListener { dismiss() }
        // Swallow clicks on the content so they don't reach the dismissing background
        ll_all.setOnClickListener { }
        // Keeps the tv_lv label in step with the rating bar, e.g. a mark of 4.0 shows "4.0分".
        rb.setStarChangeLister {
            tv_lv.text="${it}分"
        }
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun show(content:String, star:Float) {
        // super.show() comes first because it runs onCreate on the first show, and rb and et_text
        // don't exist until the layout is inflated there.
        super.show()
        rb.setMark(star)
        et_text.setText(content)
    }
}
