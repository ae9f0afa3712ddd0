/*
 * Reads the custom item's price and title when run executes and hands this task to PriceChoice,
 * which reaches the screen through outer.
 */
package com.melmetor.wanchang.business.home

import com.melmetor.wanchang.widget.PriceDialog

/**
 * Shows the service price; PriceChoice takes the answer (pay now, or open a VIP).
 */
class PayByMoneyTask(val outer: CustomDetailUI) : Runnable {
    override fun run() {
        val dialog = PriceDialog(outer)
        dialog.setListener(PriceChoice(this))
        dialog.show(outer.custom.price.toDouble(), outer.custom.title)
    }
}
