/*
 * Each constructor copies the screen's values once, so later changes to the screen's price or
 * uploads do not reach this task; only the question text is read again, at order time. The object
 * is its own PriceListener and OkPayListener, so run, onPay and onFinish form one chain driven by
 * the two dialogs.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.widget.EditText
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.OkPayListener
import com.melmetor.wanchang.callback.PriceListener
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.widget.PayDialog
import com.melmetor.wanchang.widget.PriceDialog

/**
 * Paying with money when no uses are left: the price dialog (pay, or open a VIP), then the pay
 * dialog, then ORDER_CREATE (order_type 2, pay_type 1 WeChat / 2 Alipay) and MoneyPayCallback.
 * The values are the screen's at the time its uploads are done.
 */
class PayByMoneyTask(val ui: BaseUI, private val pid: String, private val price: Double, private val oldPrice: Double,
                     private val title: String, private val uploads: String, private val files: List<FileSimple>?,
                     val setOrderSn: (String) -> Unit, val handler: PayHandler) : Runnable, PriceListener, OkPayListener {
    constructor(ui: CompanyConsultUI) : this(ui, ui.pid, ui.price.toDouble(), ui.old_price.toDouble(), ui.temp.title,
        ui.uploads, if (ui.files.size > 1) ui.fileUploadLists else null, { ui.order_sn = it }, PayHandler(ui))
    /**
     * On the custom detail screen the charged price is nowPrice and the list price is oldPrice,
     * for example 85.0 against 100.0 after a 0.85 VIP discount.
     */
    constructor(ui: CompanyCustomDetailUI) : this(ui, ui.custom.id, ui.nowPrice, ui.custom.price.toDouble(), ui.custom.title,
        ui.uploads, if (ui.files.size > 1) ui.fileUploadLists else null, { ui.order_sn = it }, PayHandler(ui))

    /**
     * There is one pay dialog per task, so MoneyPayCallback dismisses the same instance that onPay
     * showed.
     */
    val payDialog = PayDialog(ui)

    override fun run() {
        val dialog = PriceDialog(ui)
        dialog.setListener(this)
        dialog.show(price, title)
    }

    override fun onVip() {
        ui.startActivity(Intent(ui, CompanyVipUI::class.java))
    }

    override fun onPay() {
        payDialog.setListener(this)
        // Both prices are shown only when the charged price is below the list price.
        if (price < oldPrice) payDialog.show(oldPrice, price) else payDialog.show(price)
    }

    override fun onFinish(wxPay: Boolean) {
        // The images parameter drops the trailing comma that the upload listeners add, so
        // "a.jpg,b.jpg," becomes "a.jpg,b.jpg". An empty uploads value sends "".
        val request = OkGo.post<String>(NetInfo.ORDER_CREATE)
            .params("pid", pid)
            .params("problem", ui.findViewById<EditText>(R.id.et_content).text.toString())
            .params("images", if (isEmp(uploads)) "" else uploads.substring(0, uploads.length - 1))
            .params("pay_type", if (wxPay) "1" else "2")
            .params("order_type", "2")
        // files is non-null only when the screen had more rows than the add row, so attribute is
        // sent as {"files": [...]} only in that case.
        if (files != null) request.params("attribute", ui.gson.toJson(mapOf("files" to files)))
        request.execute(MoneyPayCallback(this, wxPay))
    }
}
