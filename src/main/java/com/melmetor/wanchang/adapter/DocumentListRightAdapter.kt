/*
 * Binds each post in the list to an item_document_right row, putting the post title into the title
 * text and loading its thumbnail into the image view through PictureUtil.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.PostsList.DataBean
import com.melmetor.wanchang.util.PictureUtil

class DocumentListRightAdapter(data: List<DataBean>) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_document_right, data) {

    override fun convert(helper: BaseViewHolder, item: DataBean) {
        helper.setText(R.id.tv_title,item.title)
        PictureUtil.loadImg(item.thumb,helper.getView(R.id.iv_img))
    }
}
