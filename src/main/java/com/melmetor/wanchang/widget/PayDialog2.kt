/*
 * A bottom-sheet payment picker: tapping one of three rows sets payType to 1, 2 or 4 and redraws
 * the check icons through refreshLayout, and btn_go hands the current payType to the
 * OkPayListener2 given to setListener. The show overloads must do the first show() themselves so
 * that onCreate has bound the price views before their text is set. Both old-price views are
 * struck through, and the one-argument overload writes the same price into both fields.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkPayListener2
import com.melmetor.wanchang.other.isFastClick

class PayDialog2(context: Context) : Dialog(context, R.style.BottomSheet) {
    var mOkListener: OkPayListener2? = null
    /**
     * Selected payment code, 1, 2 or 4 as set by the row listeners; it starts at 1 and nothing
     * here resets it, so a reused instance keeps the last choice.
     */
    var payType: Int = 1
    var discount = ""
    /**
     * Bound in onCreate, so touching either field before the first show() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvNewPrice: TextView
    lateinit var tvOldPrice: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.layout_dialog_pay2, null),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = this.window
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        tvOldPrice = findViewById(R.id.tv_old_price)
        tvNewPrice = findViewById(R.id.tv_new_price)

        // t is the same view as tvOldPrice; assigning flags replaces the paint's flags with only
        // the strike-through flag.
        val t = findViewById<TextView>(R.id.tv_old_price)
        t.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线

        val t2 = findViewById<TextView>(R.id.tv_old_price_tips)
        t2.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线

        // Swallows clicks so they don't reach rl_p and dismiss the dialog
        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
        findViewById<RelativeLayout>(R.id.rl_p).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener {
            payType = 1
            refreshLayout()
        }
        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener {
            payType = 2
            refreshLayout()
        }
        findViewById<LinearLayout>(R.id.ll_card).setOnClickListener {
            payType = 4
            refreshLayout()
        }
        findViewById<Button>(R.id.btn_go).setOnClickListener {
            // When isFastClick() reports true the tap is dropped, so onFinish is not fired twice;
            // the dialog stays open after a valid tap.
            if (isFastClick()) return@setOnClickListener
            mOkListener?.onFinish(payType)
        }
    }

    /**
     * Turns exactly one of the three check icons on to match payType; any other value leaves the
     * icons as they are.
     */
    private fun refreshLayout() {
        when (payType) {
            1 -> {
                findViewById<ImageView>(R.id.iv_wx).setImageResource(R.drawable.ic_check_on)
                findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.ic_check_off)
                findViewById<ImageView>(R.id.iv_card).setImageResource(R.drawable.ic_check_off)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_wx).setImageResource(R.drawable.ic_check_off)
                findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.ic_check_on)
                findViewById<ImageView>(R.id.iv_card).setImageResource(R.drawable.ic_check_off)
            }
            4 -> {
                findViewById<ImageView>(R.id.iv_wx).setImageResource(R.drawable.ic_check_off)
                findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.ic_check_off)
                findViewById<ImageView>(R.id.iv_card).setImageResource(R.drawable.ic_check_on)
            }
        }
    }

    fun setListener(cl: OkPayListener2) {
        mOkListener = cl
    }

    fun show(price: Double) {
        // show() runs onCreate on the first display, which binds the price views before the text
        // is set; e.g. show(9.9) puts ￥9.9 in both fields.
        show()
        tvOldPrice.text = "￥$price"
        tvNewPrice.text = "￥$price"
    }

    fun show(price: Double, old: Double) {
        show()
        tvNewPrice.text = "￥$price"
        tvOldPrice.text = "￥$old"
    }

}
