/*
 * A bottom-sheet payment chooser. onCreate inflates the sheet at full width, strikes through the
 * old price labels and wires the clicks. The show overloads then open it and write the price text
 * into the views bound there. Tapping the wx or alipay row sets wxPay, and refreshLayout swaps the
 * two check icons. The go button passes wxPay to the OkPayListener and ignores repeats flagged by
 * isFastClick. Tapping rl_p or the close icon dismisses the sheet.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkPayListener
import com.melmetor.wanchang.other.isFastClick

class PayDialog(context: Context) : Dialog(context, R.style.BottomSheet) {

    var mOkListener: OkPayListener? = null
    lateinit var tvOldPrice: TextView
    lateinit var tvNewPrice: TextView
    /**
     * This starts true, so wx is the default choice. refreshLayout isn't run in onCreate, so the
     * first icons are whatever the layout sets.
     */
    var wxPay = true
    var discount = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            layoutInflater.inflate(R.layout.layout_dialog_pay, null),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        val window = this.window!!
        window.setWindowAnimations(R.style.main_menu_animstyle)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tvOldPrice = findViewById(R.id.tv_old_price)
        tvNewPrice = findViewById(R.id.tv_new_price)
        // Assigning instead of or-ing leaves strike-through as the only paint flag on these
        // labels.
        findViewById<TextView>(R.id.tv_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tv_old_price_tips).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // Consume clicks on the content area so they don't dismiss the dialog
        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
        }

        // Because ll_all swallows its own clicks, only taps on rl_p outside that content close the
        // sheet.
        findViewById<RelativeLayout>(R.id.rl_p).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener {
            wxPay = true
            refreshLayout()
        }

        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener {
            wxPay = false
            refreshLayout()
        }

        findViewById<Button>(R.id.btn_go).setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            // The dialog stays open here, and the listener decides what follows.
            mOkListener?.onFinish(wxPay)
        }
    }

    private fun refreshLayout() {
        if (wxPay) {
            findViewById<ImageView>(R.id.iv_wx).setImageResource(R.drawable.ic_check_on)
            findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.ic_check_off)
        } else {
            findViewById<ImageView>(R.id.iv_wx).setImageResource(R.drawable.ic_check_off)
            findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.ic_check_on)
        }
    }

    fun setListener(cl: OkPayListener) {
        mOkListener = cl
    }

    /**
     * show runs first so onCreate has bound the lateinit price views. Both labels get the same
     * value; for example, 9.9 is written after the prefix as "9.9", and 10.0 as "10.0".
     */
    fun show(price: Double) {
        super.show()
        tvOldPrice.text = "\uFFE5" + price
        tvNewPrice.text = "\uFFE5" + price
    }

    /**
     * Here old goes to tvNewPrice and price to the struck-through tvOldPrice. For example,
     * show(20.0, 9.9) shows 9.9 as the new price and 20.0 crossed out.
     */
    fun show(price: Double, old: Double) {
        super.show()
        tvNewPrice.text = "\uFFE5" + old
        tvOldPrice.text = "\uFFE5" + price
    }

}
