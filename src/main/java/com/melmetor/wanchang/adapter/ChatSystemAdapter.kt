/*
 * Binds system messages to rows: the content, the time formatted by sstime, and the push title as
 * the type label.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.ChatSystem
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.sstime

class ChatSystemAdapter(data: List<ChatSystem.DataBean>?) : BaseQuickAdapter<ChatSystem.DataBean, BaseViewHolder>(R.layout.item_msg_system, data) {
    override fun convert(helper: BaseViewHolder, item: ChatSystem.DataBean) {
        helper.setText(R.id.tv_data, item.content)
        helper.setText(R.id.tv_time, item.time.sstime())
        // When isEmp finds push_title empty, a fixed order-in-progress message is shown in its
        // place.
        helper.setText(R.id.tv_type, if (item.push_title.isEmp()) "您的订单已经在处理中" else item.push_title)
    }

}
