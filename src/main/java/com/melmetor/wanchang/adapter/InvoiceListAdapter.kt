/*
 * Renders invoice requests with the amount prefixed by the yuan sign, a formatted creation time
 * and a status label.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.InvoiceList
import com.melmetor.wanchang.other.time

class InvoiceListAdapter(data: List<InvoiceList>?) : BaseQuickAdapter<InvoiceList, BaseViewHolder>(R.layout.item_invoice, data) {

    override fun convert(helper: BaseViewHolder, item: InvoiceList) {
        helper.setText(R.id.tv_name,item.head_name)
        helper.setText(R.id.tv_amount,item.head_name)
        helper.setText(R.id.tv_amount,"￥"+item.amount)
        helper.setText(R.id.tv_time,time(item.created_at))

        var str=""
        // Status codes 0 to 3 map to unprocessed, processing, invoiced and invoicing failed. Any
        // other value falls back to the unprocessed label.
        when(item.status){
            "0"-> str="未处理"
            "1"-> str="处理中"
            "2"-> str="已开票"
            "3"-> str="开票失败"
            else -> str="未处理"
        }
        helper.setText(R.id.tv_status,str)

    }
}
