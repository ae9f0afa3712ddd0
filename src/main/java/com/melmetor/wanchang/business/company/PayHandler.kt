package com.melmetor.wanchang.business.company

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.alipay.PayResult

/**
 * Handles the Alipay result posted with the screen's SDK_PAY_FLAG; any other what value is
 * ignored. Handler() binds to the looper of the constructing thread, so it must be built on the
 * main thread.
 */
@SuppressLint("HandlerLeak")
class PayHandler(val flag: Int, private val checkPayOk: () -> Unit) : Handler() {
    constructor(ui: CompanyConsultUI) : this(ui.SDK_PAY_FLAG, ui::checkPayOk)
    constructor(ui: CompanyCustomDetailUI) : this(ui.SDK_PAY_FLAG, ui::checkPayOk)

    override fun handleMessage(msg: Message) {
        if (msg.what == flag) {
            // Unchecked cast. msg.obj must be the result map sent with SDK_PAY_FLAG.
            val payResult = PayResult(msg.obj as Map<String, String>)
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功；该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            if (TextUtils.equals(resultStatus, "9000")) {
                checkPayOk()
            } else {
                "支付失败".ts()
            }
        }
    }
}
