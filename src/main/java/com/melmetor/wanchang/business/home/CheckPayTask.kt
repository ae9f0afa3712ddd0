/*
 * The order_sn is read from the screen each time run executes, not when the task is built, and the
 * reply goes to CheckPayOkRequestCallback along with this task.
 */
package com.melmetor.wanchang.business.home

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.net.NetInfo
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Asks the server whether order_sn is paid, with order_type "1".
 */
internal class CheckPayTask(val outer: CustomDetailUI, val tipsDialog: QMUITipDialog) : Runnable {
    override fun run() {
        OkGo.get<String>(NetInfo.PAY_CHECK)
            .params("order_sn",outer.order_sn)
            .params("order_type","1")
            .execute(CheckPayOkRequestCallback(this,outer))
    }
}
