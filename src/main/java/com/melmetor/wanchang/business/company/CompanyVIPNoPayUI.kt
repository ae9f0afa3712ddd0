/*
 * Shows one unpaid company VIP order and the bank transfer details to pay it, and lets the user
 * confirm payment or cancel the order. onCreate reads the order number and title from the
 * launching intent, wires the back button and calls loadData. loadData fetches the order, fills
 * the price and pay-code views, and starts a second request for the transfer details. It then sets
 * up the two buttons from the order status. Each button asks for a yes/no answer in a dialog,
 * posts the order number to the server, and closes the screen once that request's getData callback
 * runs.
 */
package com.melmetor.wanchang.business.company

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.FileShowAdapter
import com.melmetor.wanchang.adapter.SimImgAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.model.TransferInfo
import com.melmetor.wanchang.model.VipOrder
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class CompanyVIPNoPayUI : BaseUI() {
    lateinit var adapter: SimImgAdapter
    lateinit var fileAdapter: FileShowAdapter
    /**
     * Order number from the intent extra "orderSn"; it is sent as order_sn in the view, confirm
     * and cancel requests.
     */
    var orderSn = ""
    /**
     * Title passed in by the caller and shown in tv_title. The order response does not supply it.
     */
    var vipTitle = ""
    val datas: ArrayList<String> = ArrayList()
    val fileinfos: ArrayList<FileSimple> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_vip_transfer)
        // Both extras must be read before loadData runs, because its request and the later button
        // handlers read orderSn.
        orderSn = intent.getStringExtra("orderSn")
        vipTitle = intent.getStringExtra("vipTitle")

        val titleBar = findViewById<TitleBar>(R.id.tb_order_detail)
        // Back arrow in the title bar just closes the screen and makes no request.
        titleBar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        loadData()

    }

    /**
     * Starts the order request; every view update and button setup happens inside its callback, so
     * nothing is filled until the order arrives.
     */
    private fun loadData() {
        OkGo.get<String>(NetInfo.COMPANY_VIP_ORDER_VIEW)
            .params("order_sn",orderSn)
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    val order = gson.fromJson(data,VipOrder::class.java)
                    val tvPirce = findViewById<TextView>(R.id.tv_price)
                    // Prefixes the raw amount with the yuan sign without formatting it, so an
                    // amount of 100 shows as ￥100.
                    tvPirce.setText("￥"+order.amount)
                    val tvTitle = findViewById<TextView>(R.id.tv_title)
                    // Uses the title from the intent, not a field of the order.
                    tvTitle.setText(vipTitle)
                    val tvPayCode = findViewById<TextView>(R.id.tv_code)
                    tvPayCode.setText(order.pay_code)
                    val tvPayCodeTip = findViewById<TextView>(R.id.tv_code_tips)
                    tvPayCodeTip.setText(order.pay_tips)

                    // The second request is started only after the order has loaded, but it takes
                    // no parameters and does not hold up the button setup below. The transfer
                    // fields may therefore fill in after the buttons are already active.
                    OkGo.get<String>(NetInfo.COMPANY_TRANSFER_INFO)
                        .execute(object : DataStringCallback() {
                            override fun getData(data: String) {
                                val transferInfo = gson.fromJson(data,TransferInfo::class.java)
                                val tvTIForm = findViewById<TextView>(R.id.tv_tips)
                                tvTIForm.setText(transferInfo.tips)
                                val tvTIName = findViewById<TextView>(R.id.tv_name)
                                tvTIName.setText(transferInfo.name)
                                val tvTIBank = findViewById<TextView>(R.id.tv_bank)
                                tvTIBank.setText(transferInfo.bank)
                                val tvTIAccount = findViewById<TextView>(R.id.tv_account)
                                tvTIAccount.setText(transferInfo.account)
                                val tvTISN = findViewById<TextView>(R.id.tv_sn)
                                tvTISN.setText(transferInfo.number)
                            }
                        })
                    // Status is compared as a string: only "0" leaves the order actionable. Any
                    // other value, such as "1", hides both the pay-confirm and cancel buttons and
                    // attaches no listeners.
                    if(order.order_status != "0") {
                        val btnConfirm = findViewById<Button>(R.id.btn_go)
                        btnConfirm.hide()
                        val btnHidden = findViewById<Button>(R.id.btn_close)
                        btnHidden.hide()
                    }else{
                        val btnConfirm = findViewById<Button>(R.id.btn_go)
                        // Both buttons are shown explicitly here, so they are visible whatever
                        // their visibility was before.
                        btnConfirm.show()
                        val btnHidden = findViewById<Button>(R.id.btn_close)
                        btnHidden.show()
                        // Confirm flow: a dialog asks "Confirm that payment has been made?", with
                        // "否" (no) and "是" (yes).
                        btnConfirm.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val builder =
                                    QMUIDialog.MessageDialogBuilder(this@CompanyVIPNoPayUI)
                                builder.setMessage("确认已经付款？")
                                    .addAction(
                                        "否",
                                        object : QMUIDialogAction.ActionListener {
                                            override fun onClick(
                                                dialog: QMUIDialog,
                                                index: Int
                                            ) {
                                                // Answering no only closes the dialog and sends no
                                                // request.
                                                dialog.dismiss()

                                            }
                                        })
                                    .addAction(
                                        "是",
                                        object : QMUIDialogAction.ActionListener {
                                            override fun onClick(
                                                dialog: QMUIDialog,
                                                index: Int
                                            ) {
                                                dialog.dismiss()
                                                // Answering yes posts the order number to
                                                // VIP_CONFIRM. The screen closes inside getData and
                                                // is not refreshed, so the user never sees the new
                                                // status here.
                                                OkGo.post<String>(NetInfo.VIP_CONFIRM)
                                                    .params("order_sn",orderSn)
                                                    .execute(object : DataStringCallback() {
                                                        override fun getData(data: String) {
                                                            finish()
                                                        }
                                                    })
                                            }
                                        })
                                    .create().show()

                            }

                        })
                        // Cancel flow has the same shape as confirm, but it asks "Confirm
                        // cancelling this order?"
                        btnHidden.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val builder =
                                    QMUIDialog.MessageDialogBuilder(this@CompanyVIPNoPayUI)
                                builder.setMessage("确认取消该订单？")
                                    .addAction(
                                        "否",
                                        object : QMUIDialogAction.ActionListener {
                                            override fun onClick(
                                                dialog: QMUIDialog,
                                                index: Int
                                            ) {
                                                dialog.dismiss()

                                            }
                                        })
                                    .addAction(
                                        "是",
                                        object : QMUIDialogAction.ActionListener {
                                            override fun onClick(
                                                dialog: QMUIDialog,
                                                index: Int
                                            ) {
                                                dialog.dismiss()
                                                // Answering yes posts the order number to VIP_CANCEL
                                                // and closes the screen when getData runs.
                                                OkGo.post<String>(NetInfo.VIP_CANCEL)
                                                    .params("order_sn",orderSn)
                                                    .execute(object : DataStringCallback() {
                                                        override fun getData(data: String) {
                                                            finish()
                                                        }
                                                    })
                                            }
                                        })
                                    .create().show()
                            }

                        })
                    }
                }
            })

    }
}
