/*
 * Binds company order entries to list rows, showing the order number with a parent or child tag
 * and a status text and color chosen from the order status. Text and color come from two separate
 * `when` blocks over the same status string, so adding a status means editing both.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.other.time
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

class CompanyOrderAdapter(data: List<CompanyOrders.DataBean>?) : BaseQuickAdapter<CompanyOrders.DataBean, BaseViewHolder>(R.layout.item_compant_order_list, data) {
    override fun convert(helper: BaseViewHolder, item: CompanyOrders.DataBean) {
        PictureUtil.loadAvatar(item.avatar, helper.getView(R.id.iv_avatar))
        helper.setText(R.id.tv_title, item.product_title)
        helper.setText(R.id.tv_order_time, time(item.created_at))
        // Orders placed by the signed-in uid get the parent tag in the number line; every other
        // uid gets the child tag.
        if (item.uid == SpManager.getInstance().currentUid) {
            helper.setText(R.id.tv_id_name, "订单编号：" + item.order_sn + "（母-" + item.co_username + "）")
        } else {
            helper.setText(R.id.tv_id_name, "订单编号：" + item.order_sn + "（子-" + item.co_username + "）")
        }
        val text = when (item.order_status) {
            "0" -> {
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
        // The hex literals exceed Int range and so are Long. toInt() keeps the low 32 bits, which
        // is the ARGB value setTextColor expects; for example 0xFFEE6560 becomes a negative Int
        // with the same bits. Status "5" reuses status "1"'s color, and unknown statuses reuse
        // status "0"'s.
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
