/*
 * Binds company orders to the same row layout as the parent/child order list. The order number is
 * shown without any account tag, and the status caption and color come from the same status
 * mapping. The caption and color are chosen in separate `when` blocks over the order status, so
 * the two must be kept in step.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.other.time
import com.melmetor.wanchang.util.PictureUtil

class CompanyOrderAdapter3(data: List<CompanyOrders.DataBean>?) : BaseQuickAdapter<CompanyOrders.DataBean, BaseViewHolder>(R.layout.item_compant_order_list, data) {
    override fun convert(helper: BaseViewHolder, item: CompanyOrders.DataBean) {
        PictureUtil.loadAvatar(item.avatar, helper.getView(R.id.iv_avatar))
        helper.setText(R.id.tv_title, item.product_title)
        helper.setText(R.id.tv_order_time, time(item.created_at))
        // Unlike the tagged variant, the number line ignores uid, so rows look the same whoever
        // placed the order.
        helper.setText(R.id.tv_id_name, "订单编号：" + item.order_sn)
        val text = when (item.order_status) {
            "0" -> {
                // Only products "16" and "17" use the alternative caption for status "0".
                if(item.product_id=="16"||item.product_id=="17"){
                    "待确认"
                }else{
                    "未付款"
                }
            }
            "1" -> "处理中"
            "4" -> "已取消"
            "2" -> "已完成"
            "5" -> "已确认付款"
            else -> "其他"
        }
        helper.setText(R.id.tv_status, text)
        // Long hex literals are truncated with toInt() into the ARGB Int that setTextColor takes.
        // Unknown statuses get the same color as status "0".
        val color = when (item.order_status) {
            "0" -> 0xFFEE6560
            "1" -> 0xFFFA8707
            "5" -> 0xFFFA8707
            "2" -> 0xFF31BB9E
            "4" -> 0xFF2B333E
            else -> 0xFFEE6560
        }.toInt()
        helper.setTextColor(R.id.tv_status, color)
    }
}
