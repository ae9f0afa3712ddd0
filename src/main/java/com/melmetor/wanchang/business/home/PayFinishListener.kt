/*
 * Once a pay method is chosen in the PayDialog, builds the order-creation request from the page's
 * form, setting pay_type to "1" for WeChat and "2" for Alipay, and hands the response to
 * PayOrderCallback.
 */
package com.melmetor.wanchang.business.home

import android.widget.EditText
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkPayListener
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.widget.PayDialog

internal class PayFinishListener(val outer: PayStep, val dialog: PayDialog) : OkPayListener {
    override fun onFinish(wxPay: Boolean) {
        val request = OkGo.post<String>(NetInfo.ORDER_CREATE)
            .params("pid", outer.outer.outer.outer.custom.id)
        val et = outer.outer.outer.outer.findViewById<EditText>(R.id.et_content)
        request.params("problem", et.text.toString())
        // The last character of uploads is dropped, so a 5-character value sends its first 4; an
        // empty uploads sends an empty string.
        request.params(
            "images",
            if (outer.outer.outer.outer.uploads.isEmp()) "" else outer.outer.outer.outer.uploads.substring(
                0,
                outer.outer.outer.outer.uploads.length - 1
            )
        )
        request.params("order_type", "1")
        request.params("pay_type", if (wxPay) "1" else "2")
        // attribute is added only when files holds two or more entries.
        if (outer.outer.outer.outer.files.size>1){
            // 文件列表以 files 为键包装成 json 放入 attribute
            val map = HashMap<String,Any>()
            map["files"] = outer.outer.outer.outer.fileUploadLists
            request.params(
                "attribute",
                outer.outer.outer.outer.gson.toJson(map)
            )
        }
        request.execute(PayOrderCallback(this, wxPay))
    }
}
