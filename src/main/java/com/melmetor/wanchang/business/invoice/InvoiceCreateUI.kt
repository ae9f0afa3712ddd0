/*
 * Lists the user's trades that are not yet invoiced, lets the user tick some of them, and hands
 * their total and joined ids to the invoice form. loadData fills the shared datas list, and the
 * adapter displays it. Item clicks, the select-all box and loadData all change datas and then call
 * refreshLayout, which redraws the rows and recomputes the selected count and sum. The submit
 * button first fetches the invoice head. If there is no head it opens the head editor, otherwise
 * it opens InvoiceInfoUI for a result, and a RESULT_OK reply to request 100 closes this screen.
 */
package com.melmetor.wanchang.business.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.androidfilemanage.view.CheckBox
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.InvoiceNoTradeAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.InvoiceHead
import com.melmetor.wanchang.model.UnInvoiceTrade
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.widget.TitleBar

import java.math.BigDecimal

class InvoiceCreateUI :BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_choose)

        findViewById<TitleBar>(R.id.tb_choose).setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // initView must run before loadData because the load callback calls refreshLayout, which
        // uses the lateinit adapter set in initView.
        initView()
        loadData()
    }
    /**
     * The list is handed to the adapter once; it is cleared and refilled in place rather than
     * reassigned, so the reference given to the adapter stays the current one.
     */
    val datas=ArrayList<UnInvoiceTrade>()
    private fun loadData() {
        OkGo.get<String>(NetInfo.USER_TRADES_INVOICE).execute(object : DataStringCallback(){
            override fun getData(data: String) {
                val trades = gson.fromJson<List<UnInvoiceTrade>>(data, object : TypeToken<List<UnInvoiceTrade>>(){}.type)
                datas.clear()
                datas.addAll(trades)
                // The invoiceable total covers every loaded trade, ticked or not; for example,
                // discounts 10.5 and 20 give 30.5.
                var total= BigDecimal(0.0)
                for (d in datas){
                    total=total.add(BigDecimal(d.discount))
                }
                findViewById<TextView>(R.id.tv_can_invoice).text="可开票金额￥$total"
                refreshLayout()
            }
        })
    }

    lateinit var adapter:InvoiceNoTradeAdapter
    private fun initView() {
        adapter= InvoiceNoTradeAdapter(datas)
        findViewById<RecyclerView>(R.id.rv_order).adapter=adapter
        findViewById<RecyclerView>(R.id.rv_order).layoutManager= LinearLayoutManager(this)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Flips one row's selection; refreshLayout then redraws the rows, the totals and
                // the select-all box.
                datas[position].isChecked=datas[position].isChecked.not()
                refreshLayout()
            }
        })
        findViewById<CheckBox>(R.id.cb_all).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                datas.forEach {
                    // Every row takes the opposite of the box's checked state as read at that
                    // moment, and refreshLayout then sets the box to match the rows.
                    it.isChecked=findViewById<CheckBox>(R.id.cb_all).isChecked.not()
                }
                refreshLayout()
            }
        })

        findViewById<Button>(R.id.btn_go).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var amount= BigDecimal(0.0)
                var orderids=""
                datas.forEach {
                    if (it.isChecked){
                        amount=amount.add(BigDecimal(it.discount))
                        // Each ticked id is followed by a "-", so ids 5 and 9 build "5-9-".
                        orderids+="${it.id}-"
                    }
                }
                // An empty string means no row is ticked, so the head request is never sent.
                if (orderids==""){
                    ts("未选择订单")
                    return
                }
                // Drops the trailing "-", turning "5-9-" into "5-9"; this is safe because the
                // empty case has already returned.
                orderids = orderids.substring(0, orderids.length - 1)
                OkGo.get<String>(NetInfo.INVOICE_HEAD_INFO).execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        val readBean = gson.fromJson<InvoiceHead>(data, InvoiceHead::class.java)
                        // A head without an id counts as not set up, so the user is sent to edit
                        // it instead of going on to the invoice form.
                        if (isEmp(readBean.id)){
                            ts("请编辑发票抬头")
                            startActivity(Intent(this@InvoiceCreateUI, InvoiceHeadInfoUI::class.java))
                        }else{
                            // Request code 100 is the one onActivityResult checks, so a RESULT_OK
                            // from InvoiceInfoUI also finishes this screen.
                            startActivityForResult(Intent(this@InvoiceCreateUI, InvoiceInfoUI::class.java).putExtra("amount", amount.toDouble()).putExtra("orderIds", orderids),100)
                        }
                    }
                })
            }
        })
    }

    private fun refreshLayout() {
        adapter.notifyDataSetChanged()
        var total=BigDecimal(0.0)
        var checkedCount=0
        datas.forEach {
            if (it.isChecked){
                checkedCount++
                total=total.add(BigDecimal(it.discount))
            }
        }
        // With an empty list both counts are 0, so the select-all box shows as checked.
        if (checkedCount==datas.size){
            findViewById<CheckBox>(R.id.cb_all).setChecked(true,true)
        }else{
            findViewById<CheckBox>(R.id.cb_all).setChecked(false,true)
        }
        findViewById<TextView>(R.id.tv_has_choose).text="已选${checkedCount}笔账单"
        findViewById<TextView>(R.id.tv_choose_invoice).text="已选￥$total"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==Activity.RESULT_OK){
            if (requestCode==100){
                finish()
            }
        }
    }

}
