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
        helper.getView<EditText>(R.id.et_1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isEmp()) {
                    // An empty field stores 0. Non-digit text, or a value above Int.MAX_VALUE,
                    // makes toInt throw NumberFormatException.
                    item.age = s.toString().toInt()
                } else {
                    item.age = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        helper.getView<EditText>(R.id.et_2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isEmp()) {
                    // Same rules as above: empty gives 0, and non-numeric or overflowing text
                    // throws.
                    item.number = s.toString().toInt()
                } else {
                    item.number = 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
