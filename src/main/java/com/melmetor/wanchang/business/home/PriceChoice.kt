/*
 * Routes the two buttons of the price dialog. onVip starts UserVipUI from the screen held by the
 * PayByMoneyTask, and onPay runs PayStep at once on the calling thread.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import com.melmetor.wanchang.business.user.UserVipUI
import com.melmetor.wanchang.callback.PriceListener

/**
 * Answer of the price dialog: pay now goes on to PayStep, the VIP button opens UserVipUI.
 */
class PriceChoice(val outer: PayByMoneyTask) : PriceListener {
    override fun onVip() {
        outer.outer.startActivity(Intent(outer.outer, UserVipUI::class.java))
    }

    override fun onPay() {
        PayStep(this).run()
    }
}
