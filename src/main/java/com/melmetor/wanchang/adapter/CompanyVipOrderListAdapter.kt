/*
 * Binds membership orders to rows whose title joins a membership name and a payment method, plus
 * the order number, time and a colored status. Membership names come from a separate list that
 * callers load with setVips, and each row bind looks the name up by id.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CompanyVipOrder
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.other.time

class CompanyVipOrderListAdapter(data: List<CompanyVipOrder>?) : BaseQuickAdapter<CompanyVipOrder, BaseViewHolder>(R.layout.item_company_vip_list, data) {
    /**
     * Lookup table for membership names. It is replaced wholesale by setVips.
     */
    val vips = ArrayList<VipList>()
    /**
     * Only replaces the list contents and does not notify the adapter, so rows already bound keep
     * the old names until the caller refreshes.
     */
    fun setVips(list: List<VipList>) {
        vips.clear()
        vips.addAll(list)
    }

    override fun convert(helper: BaseViewHolder, item: CompanyVipOrder) {
        var vipName = ""
        // This is a linear scan without a break, so if several entries share an id the last one
        // wins. With no match the name stays empty and the title starts with "-".
        vips.forEach {
            if (it.id == item.vip_id) {
                vipName = "开通" + it.vip_name
            }
        }
        var payType = ""
        // Only paid types "1", "2" and "4" are handled, and only "4" shows the extra view. Any
        // other type leaves payType empty and does not touch show_more's visibility.
        when (item.paid_type) {
            "1" -> {
                payType = "微信支付";helper.setVisible(R.id.show_more,false)
            }
            "2" -> {
                payType = "支付宝支付";helper.setVisible(R.id.show_more,false)
            }
            "4" -> {
                payType = "对公转账";helper.setVisible(R.id.show_more,true)
            }
        }
        helper.setText(R.id.tv_title, "$vipName-$payType")
        helper.setText(R.id.tv_id_name, "订单编号:" + item.order_sn)
        helper.setText(R.id.tv_order_time, time(item.created_at))
        // This status mapping differs from the other order adapters, where "2" and "1" have other
        // captions. Unlisted statuses leave tv_status text as it was.
        when (item.order_status) {
            "0" -> helper.setText(R.id.tv_status, "待付款")
            "1" -> helper.setText(R.id.tv_status, "已完成")
            "2" -> helper.setText(R.id.tv_status, "已确认付款")
            "4" -> helper.setText(R.id.tv_status, "已取消")
        }
        // The color falls back to status "0"'s color for unknown statuses even though the text is
        // not reset.
        val color = when (item.order_status) {
            "0" -> 0xFFEE6560
            "1" -> 0xFF31BB9E
            "2" -> 0xFFFA8707
            "4" -> 0xFF2B333E
            else -> 0xFFEE6560
        }.toInt()
        helper.setTextColor(R.id.tv_status, color)
    }
}
