/*
 * Renders a left-side category list where one row, chosen by index, is highlighted with a white
 * background, an arrow and dark text. The other rows get a grey background and a divider.
 * setSelect changes the highlighted index and redraws the whole list.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CaseType
import com.melmetor.wanchang.util.SpManager

class DocumentListLeftAdapter(data: List<CaseType>) : BaseQuickAdapter<CaseType, BaseViewHolder>(R.layout.item_document_left, data) {
     /**
      * The index into data of the highlighted row. It starts at the first row and has no bounds
      * check, so an out-of-range index highlights nothing.
      */
     var selectIndex = 0

    override fun convert(helper: BaseViewHolder, item: CaseType) {
        helper.setText(R.id.tv_title, item.title)

        // The position comes from indexOf, so an item equal to an earlier item is treated as that
        // earlier row.
        if (data.indexOf(item) == selectIndex) {
            helper.setBackgroundColor(R.id.root, 0xFFFFFFFF.toInt())
            helper.setVisible(R.id.arrow, true)
            helper.setVisible(R.id.div_right, false)
            helper.setTextColor(R.id.tv_title, 0xFF2B333E.toInt())
        } else {
            helper.setBackgroundColor(R.id.root, 0xFFF8F8F8.toInt())
            helper.setVisible(R.id.arrow, false)
            helper.setVisible(R.id.div_right, true)
            helper.setTextColor(R.id.tv_title, 0xFF4D4D4D.toInt())
        }
        // Whenever companyMode is not empty, the arrow is hidden even on the selected row; this
        // runs after the selection branch so it overrides it.
        if (SpManager.getInstance().companyMode != ""){
            helper.setVisible(R.id.arrow, false)
        }
    }

    /**
     * The old and new highlighted rows both need rebinding, so the whole list is refreshed.
     */
    fun setSelect(index: Int) {
        selectIndex=index
        notifyDataSetChanged()
    }
}
