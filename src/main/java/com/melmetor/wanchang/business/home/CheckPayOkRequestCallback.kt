/*
 * Second step of the payment check: once the confirmation request succeeds, its body is ignored
 * and the order is fetched by order_sn, with CheckPayOkOrderCallback finishing the work; any
 * failure just closes CheckPayTask's tips dialog.
 */
package com.melmetor.wanchang.business.home

import android.app.Activity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.net.NetInfo

internal class CheckPayOkRequestCallback(val outer: CheckPayTask, activity: Activity) :
    OtherCodeCallback(activity) {
    override fun otherCode() {
        outer.tipsDialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        outer.tipsDialog.dismiss()
    }

    override fun getData(data: String) {
        OkGo.get<String>(NetInfo.ORDER_VIEW)
            .params("order_sn",outer.outer.order_sn)
            .execute(CheckPayOkOrderCallback(this,outer.outer))
    }
}
