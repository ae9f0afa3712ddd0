/*
 * Binds each Conversation to an item_msg_list row through BaseQuickAdapter, which calls convert
 * once for each row it binds.
 */
package com.melmetor.wanchang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.util.PictureUtil

class MsgListAdapter(data: List<Conversation>?) : BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.item_msg_list, data) {
    override fun convert(helper: BaseViewHolder, item: Conversation) {
        helper.setText(R.id.tv_type,item.product_title)
        helper.setText(R.id.tv_content,item.description)
        helper.setText(R.id.tv_time,timeYYYYMMDD(item.created_at))
        // setGone(id, true) makes the dot visible, so it shows for any nonzero unread count, a
        // negative one included, and is gone only at exactly zero.
        helper.setGone(R.id.iv_unread,item.unReadCount!=0)
        PictureUtil.loadAvatar(item.avatar,helper.getView<ImageView>(R.id.iv_avatar))

    }
}
