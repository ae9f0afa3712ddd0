/*
 * Lists trade records, each showing a title, a time and a deducted amount.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.UserTrade
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.time

class UserTradeAdapter(data: List<UserTrade.DataBean>?) : BaseQuickAdapter<UserTrade.DataBean, BaseViewHolder>(R.layout.item_record, data) {
    override fun convert(helper: BaseViewHolder, item: UserTrade.DataBean) {
        // Shows discount unless isEmp reports it empty, and amount otherwise; for example, an
        // empty discount with amount 30 prints "- 30元".
        helper.setText(R.id.tv_price,"- "+(if(isEmp(item.discount)) item.amount else item.discount)+"元")
        helper.setText(R.id.tv_time, time(item.created_at))
        helper.setText(R.id.tv_title, item.title)
    }

}
