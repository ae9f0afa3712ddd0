/*
 * Binds calculator entries to rows showing a question and a tip field. The entry's sub-title is
 * the hint, and a filled value appears as an amount with a checked icon.
 */
package com.melmetor.wanchang.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CounterTraffic
import com.melmetor.wanchang.other.isEmp

class CounterTrafficAdapter(data: List<CounterTraffic.OthersBean>) : BaseQuickAdapter<CounterTraffic.OthersBean, BaseViewHolder>(R.layout.item_cal, data) {
    override fun convert(helper: BaseViewHolder, item: CounterTraffic.OthersBean) {
        helper.setText(R.id.tv_question, item.title)
        // The sub-title is set as a hint so it shows only while the field's text is empty.
        helper.getView<TextView>(R.id.tv_tips).hint=item.sub_title
        // A non-null value that isEmp does not reject shows the on icon and the value followed by
        // "元".
        if (item.`val` != null && !isEmp(item.`val`)) {
            helper.setImageResource(R.id.iv_check, R.drawable.ic_check_on)
            helper.getView<TextView>(R.id.tv_tips).text = item.`val` + "元"
        } else {
            helper.setImageResource(R.id.iv_check, R.drawable.ic_check_off)
            // Clearing the text to "" lets the sub-title hint show again.
            helper.getView<TextView>(R.id.tv_tips).text = ""
        }
    }
}
