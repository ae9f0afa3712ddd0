/*
 * A centred price prompt with two actions: btn_pay and btn_open each dismiss the dialog and then
 * call onPay or onVip on the PriceListener set through setListener, while iv_close only dismisses.
 * Outside touches do not cancel it, and tv_tips is passed to hide() when the stored companyMode is
 * "1".
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.PriceListener
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.util.SpManager

class PriceDialog(context: Context) : Dialog(context, R.style.transDialog) {
    var mOkListener: PriceListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.layout_dialog_price, null))
        if(SpManager.getInstance().companyMode == "1"){
            findViewById<TextView>(R.id.tv_tips).hide()
        }

        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            dismiss()
            mOkListener?.onPay()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_open).setOnClickListener {
            dismiss()
            mOkListener?.onVip()
        }
        setCanceledOnTouchOutside(false)
    }

    fun setListener(cl: PriceListener) {
        mOkListener = cl
    }

    /**
     * Views are looked up after show() because the layout is only inflated in onCreate; the price
     * appears as ￥ plus the Double's string form, e.g. ￥12.0.
     */
    fun show(price: Double) {
        this.show()
        findViewById<TextView>(R.id.tv_price).text = "￥$price"
    }
    fun show(price: Double,title:String?) {
        this.show()
        findViewById<TextView>(R.id.tv_price).text = "￥$price"
        findViewById<TextView>(R.id.tv_title).text=title
    }
}
