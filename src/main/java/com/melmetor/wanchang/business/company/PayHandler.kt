package com.melmetor.wanchang.business.company

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.alipay.PayResult

/**
 * Handler() binds to the looper of the constructing thread, so it must be built on the main
 * thread.
 */
@SuppressLint("HandlerLeak")
class PayHandler(val ui: CompanyConsultUI) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg.what == ui.SDK_PAY_FLAG) {
            // Unchecked cast. msg.obj must be the result map sent with SDK_PAY_FLAG.
            val payResult = PayResult(msg.obj as Map<String, String>)
            val resultStatus = payResult.resultStatus
            // Only "9000" counts as paid, and checkPayOk still confirms it with the server. Any
            // other status shows a failure.
            if (TextUtils.equals(resultStatus, "9000")) {
                ui.checkPayOk()
            } else {
                "支付失败".ts()
            }
        }
    }
}
