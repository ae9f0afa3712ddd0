/*
 * Binds an order to a row showing avatar, title, description and creation time. A status view is
 * shown only once the order carries a comment timestamp.
 */
package com.melmetor.wanchang.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.other.time
import com.melmetor.wanchang.util.PictureUtil

class CompanyOrderAdapter2(data: List<CompanyOrders.DataBean>?) : BaseQuickAdapter<CompanyOrders.DataBean, BaseViewHolder>(R.layout.item_star_list, data) {
    override fun convert(helper: BaseViewHolder, item: CompanyOrders.DataBean) {
        PictureUtil.loadAvatar(item.avatar, helper.getView(R.id.iv_avatar))
        helper.getView<TextView>(R.id.tv_content).text = item.description
        helper.getView<TextView>(R.id.tv_title).text = item.product_title
        helper.setText(R.id.tv_order_time, time(item.created_at))
        val isComment = item.comment_at
        // The status view is visible only when comment_at is neither an empty string nor "0". Both
        // of those values mean no comment, so the view is GONE.
        helper.setGone(R.id.tv_status, isComment != "" && isComment != "0")
    }
}
