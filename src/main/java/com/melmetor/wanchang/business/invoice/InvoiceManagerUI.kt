/*
 * Shows the invoice list and two entry rows, one leading to invoice header info and one to invoice
 * creation. onCreate wires the views once. Every onResume fetches the list from the server again,
 * so returning from either sub-screen shows current data. The response replaces the contents of
 * `datas`, which is the same list object the adapter was built over, and then the adapter is told
 * to redraw.
 */
package com.melmetor.wanchang.business.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.InvoiceListAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.InvoiceList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isFastClick
import kotlinx.android.synthetic.main.activity_invoice_manager.*

class InvoiceManagerUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_manager)
        left_layout.setOnClickListener { finish() }
        initView()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, not only the first, so each resume costs one
        // network request.
        loadData()
    }

    lateinit var adapter: InvoiceListAdapter
    // The adapter holds this exact instance, so it must be changed in place; assigning a new list
    // would leave the adapter showing the old one.
    val datas = ArrayList<InvoiceList>()
    private fun initView() {
        adapter = InvoiceListAdapter(datas)
        rv_invoice.layoutManager = LinearLayoutManager(this)
        rv_invoice.adapter = adapter
        ll_invoice_head.setOnClickListener {
            // A tap that isFastClick() flags is ignored, which keeps a double tap from opening the
            // screen twice.
            if (!isFastClick() && ll_invoice_head.context is Activity)
                (ll_invoice_head.context as Activity).startActivity(
                    Intent(ll_invoice_head.context, InvoiceHeadInfoUI::class.java)
                )
        }
        ll_invoice_create.setOnClickListener {
            if (!isFastClick() && ll_invoice_create.context is Activity)
                (ll_invoice_create.context as Activity).startActivity(
                    Intent(ll_invoice_create.context, InvoiceCreateUI::class.java)
                )
        }
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.INVOICE_LIST)
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    // The TypeToken carries the element type of the generic List, which a plain
                    // Class object cannot do.
                    val invoices = gson.fromJson<List<InvoiceList>>(
                        data,
                        object : TypeToken<List<InvoiceList>>() {}.type
                    )
                    // Clearing first makes each load replace the list instead of appending to it,
                    // so repeated resumes never show duplicates.
                    datas.clear()
                    datas.addAll(invoices)
                    adapter.notifyDataSetChanged()

                }

            })
    }
}
