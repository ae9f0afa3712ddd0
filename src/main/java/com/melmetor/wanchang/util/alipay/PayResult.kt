package com.melmetor.wanchang.util.alipay

/** The Alipay SDK's payV2 reply; resultStatus "9000" means paid. */
class PayResult(map: Map<String, String>) {
    val resultStatus = map["resultStatus"]
}
