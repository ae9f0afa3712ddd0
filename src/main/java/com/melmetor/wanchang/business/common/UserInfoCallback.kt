/*
 * Runs once the user-info request succeeds: the JSON is kept parsed in APP and raw in SpManager,
 * along with the user id. It then fetches the chat list, writes each conversation locally under
 * that id, and hands the list to ui.refreshMsgList, starting at index 0. Every failure of the
 * chat-list request still ends in toMain, while a failed user-info request only dismisses the
 * dialog and leaves ui open.
 */
package com.melmetor.wanchang.business.common

import android.app.Activity
import android.content.Intent

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.SpManager

/**
 * 登录后：保存用户信息，取进行中的会话，再逐个刷新聊天记录（RefreshMsgListCallback），最后进主界面
 */
class UserInfoCallback(val ui: LoginUI, activity: Activity) : OtherCodeCallback(activity) {
    override fun otherCode() {
        ui.dialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        ui.dialog.dismiss()
    }

    override fun getData(data: String) {
        val userInfo = ui.gson.fromJson(data, UserInfo::class.java)
        APP.instance.userInfo = userInfo
        SpManager.instance.userInfo = data
        // currentUid is set before the chat list is fetched, because every conversation row below
        // takes its uId from it.
        SpManager.instance.currentUid = userInfo.id
        OkGo.get<String>(NetInfo.CHAT_LIST)
                .execute(object : OtherCodeCallback(ui) {
                    override fun otherCode() = toMain()

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        toMain()
                    }

                    override fun getData(data: String) {
                        val list = ui.gson.fromJson(data, ChatList::class.java)?.data
                        // A missing or empty list goes straight to MainUI, since there is nothing
                        // to refresh and index 0 would not exist.
                        if (list == null || list.isEmpty()) {
                            ui.runOnUiThread { toMain() }
                            return
                        }
                        val dao = APP.instance.daoInstance.conversationDao
                        // stored oldest first, as MessageDoingUI and the company chain store them: the list shows newest first
                        for (value in list.reversed()) {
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
                            // Every conversation is written with status "1" and the current uid;
                            // insertOrReplace overwrites a row whose key is already stored instead
                            // of failing.
                            conversation.status = "1"
                            dao.insertOrReplace(conversation)
                        }
                        ui.refreshMsgList(0, list)
                    }
                })
    }

    private fun toMain() {
        ui.dialog.dismiss()
        ui.startActivity(Intent(ui, MainUI::class.java))
        ui.finish()
    }
}
