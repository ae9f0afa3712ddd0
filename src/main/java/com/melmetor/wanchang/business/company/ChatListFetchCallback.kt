/*
 * Handles the CHAT_LIST response requested by ChatListCacheCallback and reaches the login screen
 * through parent.parent.ui. Non-data codes, network errors, a literal "null" body, an empty list
 * and a body without data each post their own Runnable to the UI thread. When entries arrive, they
 * replace every stored Conversation of the current user with status "1". The reversed list then
 * goes to ui.refreshMsgList from index 0, and RefreshMsgCallback continues that walk one index at
 * a time.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.util.SpManager

class ChatListFetchCallback(val parent: ChatListCacheCallback, activity: Activity) : OtherCodeCallback(activity) {
    override fun otherCode() {
        parent.parent.ui.runOnUiThread(ChatListOtherCodeRunnable(this))
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        parent.parent.ui.runOnUiThread(ChatListErrorRunnable(this))
    }

    override fun getData(data: String) {
        // The raw text is compared before parsing, so a "null" body ends here and never reaches
        // Gson.
        if (data == "null") {
            parent.parent.ui.runOnUiThread(ChatListNullRunnable(this))
            return
        }
        val chatList = parent.parent.ui.gson.fromJson<ChatList>(data, ChatList::class.java)
        if (chatList != null && chatList.data != null) {
            val dao = APP.instance.daoInstance.conversationDao
            // There is no status filter here, so this also removes the status "2" rows
            // ChatListCacheCallback wrote just before.
            val msgList = dao.queryBuilder()
                    .where(ConversationDao.Properties.UId.eq(SpManager.instance.currentUid))
                    .list()
            msgList
                    .forEach {
                        dao.delete(it)
                    }

            chatList.data!!.reverse()

            for (value in chatList.data!!) {
                val conversation = Conversation()
                conversation.amount = value.amount
                conversation.avatar = value.avatar
                conversation.id = value.id
                conversation.created_at = value.created_at
                conversation.description = value.description
                conversation.name = value.name
                conversation.product_title = value.product_title
                conversation.uId = SpManager.instance.currentUid
                conversation.order_sn = value.order_sn
                conversation.status = "1"
                dao.insertOrReplace(conversation)
            }
            // An empty list still clears the user's stored conversations above before
            // ChatListEmptyRunnable is posted.
            if (chatList.data!!.isEmpty()) {
                parent.parent.ui.runOnUiThread(ChatListEmptyRunnable(this))
            } else {
                // This call isn't wrapped in runOnUiThread. The list is reversed, so index 0 is
                // the server's last entry.
                parent.parent.ui.refreshMsgList(0, chatList.data!!)
            }
        } else {
            parent.parent.ui.runOnUiThread(ChatListNoDataRunnable(this))
        }
    }
}
