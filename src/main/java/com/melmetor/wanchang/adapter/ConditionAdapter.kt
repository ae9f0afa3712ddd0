/*
 * Binds a filter option to a text view, putting its checked flag into the view's selected state
 * and its label into the text.
 */
package com.melmetor.wanchang.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.ConditionData

class ConditionAdapter(data: List<ConditionData>?) : BaseQuickAdapter<ConditionData, BaseViewHolder>(R.layout.item_company_order_condition, data) {
    override fun convert(helper: BaseViewHolder, item: ConditionData) {
        val view = helper.getView<TextView>(R.id.tv_status)
        // The selected state is set on every bind, so a reused row never keeps another item's
        // selection.
        view.isSelected = item.isChecked
        view.text = item.data
    }
}
