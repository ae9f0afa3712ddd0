/*
 * Caches the conversation list from LoadInfoCallback's page 1, status 2 request, then starts the
 * second fetch. getData swaps the current user's stored status "2" Conversation rows for the
 * parsed entries. It then always sends a CHAT_LIST request with no params, handled by
 * ChatListFetchCallback. That callback keeps this object as parent to reach the login screen
 * through parent.ui.
 */
package com.melmetor.wanchang.business.company

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.SpManager

class ChatListCacheCallback(val parent: LoadInfoCallback) : DataStringCallback() {
    override fun getData(data: String) {
        val chatList = parent.ui.gson.fromJson(data, ChatList::class.java)
        if (chatList != null && chatList.data != null) {
            val dao = APP.instance.daoInstance.conversationDao
            // Only this user's rows with status "2" are cleared; rows of other users or other
            // statuses stay.
            val msgList = dao.queryBuilder()
                    .where(ConversationDao.Properties.UId.eq(SpManager.instance.currentUid))
                    .where(ConversationDao.Properties.Status.eq("2"))
                    .list()
            msgList
                    .forEach {
                        dao.delete(it)
                    }
            // Reversed in place, so rows are inserted from the server's last entry to its first.
            chatList.data!!.reverse()

            for (bean in chatList.data!!) {
                val conversation = Conversation()
                conversation.amount = bean.amount
                conversation.avatar = bean.avatar
                conversation.id = bean.id
                conversation.created_at = bean.created_at
                conversation.description = bean.description
                conversation.name = bean.name
                conversation.product_title = bean.product_title
                conversation.uId = SpManager.instance.currentUid
                conversation.order_sn = bean.order_sn
                conversation.status = "2"
                dao.insertOrReplace(conversation)
            }

        }
        // Sits outside the null check, so the second fetch runs even when this response had no
        // usable data.
        OkGo.get<String>(NetInfo.CHAT_LIST)
                .execute(ChatListFetchCallback(this, parent.ui))
    }
}
