/*
 * Lists auto-reply texts, each with a middle dot added in front, so "hi" shows as "·hi".
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R

class ChatMessageAutoReplyAdapter(data:List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message_text_auto_reply,data){
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_data,"·"+item)
    }

}
