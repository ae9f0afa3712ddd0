package com.melmetor.wanchang.business.company

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.alipay.PayResult

/**
 * Handles the SDK pay result posted with SDK_PAY_FLAG. Any other what value is ignored.
 */
@SuppressLint("HandlerLeak")
class PayHandler(private val ui: CompanyCustomDetailUI) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            ui.SDK_PAY_FLAG -> {
                // msg.obj must be a Map, or the cast throws ClassCastException.
                val payResult = PayResult(msg.obj as Map<String, String>)
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    ui.checkPayOk()
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    ts("支付失败")
                }
            }
        }
    }
}
