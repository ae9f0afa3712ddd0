/*
 * Second step of the payment check. When PAY_CHECK succeeds, it requests the order view for the
 * same order_sn and hands the reply to PayOrderCallback. On an error or any other result code it
 * only dismisses the tip dialog.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.net.NetInfo

class PayCheckCallback(val runnable: PayCheckRunnable, activity: Activity) :
    OtherCodeCallback(activity) {
    override fun otherCode() {
        runnable.tipsDialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        runnable.tipsDialog.dismiss()
    }

    override fun getData(data: String) {
        OkGo.get<String>(NetInfo.ORDER_VIEW)
            .params("order_sn", runnable.ui.order_sn)
            .execute(PayOrderCallback(this, runnable.ui))
    }
}
