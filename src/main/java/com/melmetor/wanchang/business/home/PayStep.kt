/*
 * Runs the pay-now step: a PayDialog is built on the activity reached three `outer` links up,
 * given a PayFinishListener, and shown with the custom price as a Double.
 */
package com.melmetor.wanchang.business.home

import com.melmetor.wanchang.widget.PayDialog

/**
 * Shows the pay dialog (WeChat or Alipay); PayFinishListener creates the order and pays.
 */
class PayStep(val outer: PriceChoice) : Runnable {
    override fun run() {
        val dialog = PayDialog(outer.outer.outer)
        dialog.setListener(PayFinishListener(this, dialog))
        dialog.show(outer.outer.outer.custom.price.toDouble())
    }
}
