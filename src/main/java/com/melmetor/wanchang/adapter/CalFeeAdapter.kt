package com.melmetor.wanchang.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CalFeeData
import com.melmetor.wanchang.other.isEmp

/**
 * mType only changes the labels. Both modes still write the first field to item.age and the second
 * to item.number.
 */
class CalFeeAdapter(var mType: Boolean, data: List<CalFeeData>?) : BaseQuickAdapter<CalFeeData, BaseViewHolder>(R.layout.item_cal_fee, data) {

    override fun convert(helper: BaseViewHolder, item: CalFeeData) {
        if (mType) {
            helper.setText(R.id.tv, "误工月收入")
            helper.setText(R.id.tv3, "误工时长（月）")
        } else {
            helper.setText(R.id.tv, "被抚养人年龄")
            helper.setText(R.id.tv3, "承担抚养义务的人数")
        }
        // A recycled row still holds the watcher of the item it showed before: it is taken off, so
        // typing writes to this item alone.
        val et1 = helper.getView<EditText>(R.id.et_1)
        (et1.tag as? TextWatcher)?.let { et1.removeTextChangedListener(it) }
        et1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isEmp()) {
                    // An empty field stores 0, and so does non-digit text or a value above
                    // Int.MAX_VALUE.
                    item.age = s.toString().toIntOrNull() ?: 0
                } else {
                    item.age = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }.also { et1.tag = it })
        val et2 = helper.getView<EditText>(R.id.et_2)
        (et2.tag as? TextWatcher)?.let { et2.removeTextChangedListener(it) }
        et2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isEmp()) {
                    // Same rules as above: empty, non-numeric or overflowing text gives 0.
                    item.number = s.toString().toIntOrNull() ?: 0
                } else {
                    item.number = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }.also { et2.tag = it })
    }
}
