/*
 * Starts the payment check chain by querying PAY_CHECK for the screen's order_sn with order_type
 * "1". It keeps the tip dialog for the later steps to dismiss.
 */
package com.melmetor.wanchang.business.company

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.net.NetInfo
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class PayCheckRunnable(val ui:CompanyConsultUI,val tipsDialog: QMUITipDialog): Runnable {
    override fun run() {
        OkGo.get<String>(NetInfo.PAY_CHECK)
            .params("order_sn",ui.order_sn)
            .params("order_type","1")
            .execute(PayCheckCallback(this,ui))
    }
}
