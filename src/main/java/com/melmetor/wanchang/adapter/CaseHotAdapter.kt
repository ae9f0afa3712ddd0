/*
 * Binds each post to a case row, with the title and view count as text and the thumbnail loaded
 * into the image view through PictureUtil.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.util.PictureUtil

class CaseHotAdapter(data: List<PostsList.DataBean>) : BaseQuickAdapter<PostsList.DataBean, BaseViewHolder>(R.layout.item_case, data) {

    override fun convert(helper: BaseViewHolder, item: PostsList.DataBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_pv, item.pv)
        PictureUtil.loadImg(item.thumb , helper.getView(R.id.iv))
    }

}
