/*
 * Shows a titled text-entry dialog that asks for full-screen size. The caller registers an
 * OkSListener with setOk, then opens it through showTips. showTips calls show before setting the
 * hint, so the views inflated in onCreate exist first. Confirm passes the entered text to the
 * listener and closes the dialog, while cancel only closes it.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkSListener
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts

class EditDialog(var mTitle: String, context: Context) : Dialog(context, R.style.transDialog) {

    var mListener: OkSListener? = null

    fun setOk(listener: OkSListener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_edit)
        findViewById<TextView>(R.id.tv_title).text = mTitle
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // An empty entry keeps the dialog open and never reaches the listener.
            if (isEmp(findViewById<EditText>(R.id.et_content))) {
                ts("输入不能为空")
                return@setOnClickListener
            }
            mListener?.onFinish(findViewById<EditText>(R.id.et_content).text.toString())
            dismiss()
        }
        val window = this.window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    fun showTips(tips: String) {
        this.show()
        // This must follow show, because the first show runs onCreate, and only then is the layout
        // containing et_content inflated.
        findViewById<EditText>(R.id.et_content).hint = tips
    }
}
