/*
 * Lists trades that have not yet been invoiced. Each row has a checkbox, the title, the order
 * number with the trade date, and the discount amount shown in yuan.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.androidfilemanage.view.CheckBox
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.UnInvoiceTrade
import com.melmetor.wanchang.other.time

class InvoiceNoTradeAdapter(data: List<UnInvoiceTrade>?) : BaseQuickAdapter<UnInvoiceTrade, BaseViewHolder>(R.layout.item_invoice_order, data) {

    override fun convert(helper: BaseViewHolder, item: UnInvoiceTrade) {
        // The checkbox follows the item's isChecked flag on every bind, so the selection state
        // lives in the data and survives row recycling.
        helper.getView<CheckBox>(R.id.check).setChecked(item.isChecked,true)

        helper.setText(R.id.tv_name,item.title)
        helper.setText(R.id.tv_info,"订单号："+item.order_sn+"\n交易日期："+time(item.created_at))
        helper.setText(R.id.tv_amount,"￥"+item.discount)


    }
}
