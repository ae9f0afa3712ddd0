/*
 * Binds service entries to rows with title and image. For the service whose id is "11" only, a
 * usage count set through setNum adds an unlimited or remaining-uses line to the title.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.util.PictureUtil

class CustomAdapter(data: List<ServicesDetail>) : BaseQuickAdapter<ServicesDetail, BaseViewHolder>(R.layout.item_custom, data) {
    /**
     * The count is kept as a string: "0" and "" mean no count, "-1" means unlimited, and positive
     * numbers are remaining uses.
     */
    private var num = "0"
    /**
     * Does not notify the adapter, so bound rows show the new count only after the caller
     * refreshes.
     */
    fun setNum(num: String) {
        this.num = num
    }

    override fun convert(helper: BaseViewHolder, item: ServicesDetail) {
         helper.setText(R.id.tv_title, item.title)
        PictureUtil.loadImg(item.image, helper.getView(R.id.iv_img))
        // The title is written once above; this block only rewrites it for id "11".
        if (item.id == "11") {
            // Example: num "3" gives the title, a newline, then the remaining-uses text with 3.
            // num "-1" gives the unlimited text. A negative number other than -1 keeps the plain
            // title. toInt() throws on text that is not a number.
            if (num != "0" && num != "") {
                if (num == "-1") {
                    helper.setText(R.id.tv_title, "${item.title}\n(不限次数)")
                } else if (num.toInt() > 0) {
                    helper.setText(R.id.tv_title, "${item.title}\n剩余${num}次")
                }
            } else {
                helper.setText(R.id.tv_title, item.title)
            }
        }
    }
}
