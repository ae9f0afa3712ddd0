/*
 * Binds hot posts to rows showing the title, thumbnail and page-view count.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.PostsList.DataBean
import com.melmetor.wanchang.util.PictureUtil

class HotAdapter(data: List<DataBean>?) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_hot, data) {

    override fun convert(helper: BaseViewHolder, item: DataBean) {

        helper.setText(R.id.tv_title,item.title)
        PictureUtil.loadImg(item.thumb,helper.getView(R.id.iv))
        // The divider is visible on every row except the last. For example, with three posts rows
        // 0 and 1 show it and row 2 does not.
        helper.setGone(R.id.iv_div,data.indexOf(item)!=data.size-1)
        helper.setText(R.id.tv_pv,item.pv)

    }
}
