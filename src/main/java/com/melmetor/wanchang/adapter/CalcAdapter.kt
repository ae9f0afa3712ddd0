/*
 * Shows each string in the list as the text of one row, using the address-choice row layout.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R

class CalcAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_address, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv, item)
    }
}
