/*
 * Shows the saved invoice header and the amount passed in by the caller, then submits an invoice
 * request for the given orders. The amount and order ids are read from the intent in onCreate.
 * loadData fetches the header and only then wires the save button, so the submitted fields are the
 * same ones displayed. A successful submit returns RESULT_OK to the caller and closes the screen.
 */
package com.melmetor.wanchang.business.invoice

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.InvoiceHead
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.widget.TitleBar
import kotlinx.android.synthetic.main.activity_invoice_info.*

class InvoiceInfoUI : BaseUI() {

    var amount = 0.0
    var orderIds = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_info)
        findViewById<TitleBar>(R.id.tb_invoice_info).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // A missing extra falls back to 0.0, and the amount is shown by plain concatenation, so
        // 12.5 gives "￥12.5".
        amount = intent.getDoubleExtra("amount", 0.0)
        orderIds = intent.getStringExtra("orderIds")
        tv_invoice_amount.text = "￥" + amount
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.INVOICE_HEAD_INFO).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val headInfo = gson.fromJson(data, InvoiceHead::class.java)
               // Type "0" hides the company details block; any other value shows it.
               if(headInfo.type=="0"){
                   ll_company_info.hide()
               }else{
                   ll_company_info.show()
               }
                tv_head_name.setText(headInfo.head_name)
                tv_address.setText(headInfo.address)
                tv_phone.setText(headInfo.phone)
                tv_bank.setText(headInfo.bank)
                tv_account.setText(headInfo.account)
                tv_head_sn.setText(headInfo.head_sn)
                // The listener is attached inside the reply so that it closes over headInfo; until
                // the header loads, this code sets no save action.
                findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // type is always sent as 0, while the header's own type goes in
                        // head_info_type.
                        OkGo.post<String>(NetInfo.INVOICE_CREATE)
                                .params("order_ids",orderIds)
                                .params("head_name",headInfo.head_name)
                                .params("head_type",headInfo.head_type)
                                .params("head_sn",headInfo.head_sn)
                                .params("type",0)
                                .params("head_info_type",headInfo.type)
                                .params("amount",amount)
                                .params("bank",headInfo.bank)
                                .params("address",headInfo.address)
                                .params("account",headInfo.account)
                                .params("phone",headInfo.phone)
                                .execute(object :DataStringCallback(){
                                    override fun getData(data: String) {

                                        // RESULT_OK is set before finish so the calling screen can
                                        // tell that the invoice was submitted.
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }

                                })
                    }
                })

            }
        })

    }
}
