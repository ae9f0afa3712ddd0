/*
 * Replaces the chat messages stored on the device for one order with the server's copy, as one
 * step of a request chain that LoginUI.refreshMsgList drives. Each reply is parsed with Gson into
 * ChatMsg objects and written as Msg rows for the current user. Control then passes to
 * refreshMsgList for the next index or, at the last index, to RefreshDoneTask. On error or
 * otherCode, the remaining entries are skipped and the user is sent to MainUI.
 */
package com.melmetor.wanchang.business.common

import android.app.Activity
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.MsgDao
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.SpManager
import java.util.ArrayList
import java.util.Collections

/**
 * Handles one step of a chain that refreshes chat messages for each entry in datas. The index
 * points at the current entry, and each reply starts the request for index + 1. With 3 entries,
 * the steps run for 0, 1 and 2, and the last one runs RefreshDoneTask on the UI thread.
 */
class RefreshMsgListCallback internal constructor(private val loginUi: LoginUI, private val index: Int, private val datas: List<ChatList.DataBean>, activity: Activity) :
        OtherCodeCallback(activity) {

    /**
     * A non-success code ends the chain at this index, but rows already written for earlier
     * entries stay.
     */
    override fun otherCode() {
        loginUi.dialog.dismiss()
        loginUi.startActivity(Intent(loginUi, MainUI::class.java))
        loginUi.finish()
    }

    /**
     * The base handler runs first, then this step leaves login the same way otherCode does.
     */
    override fun onError(response: Response<String>?) {
        super.onError(response)
        loginUi.dialog.dismiss()
        loginUi.startActivity(Intent(loginUi, MainUI::class.java))
        loginUi.finish()
    }

    override fun getData(data: String) {
        LogUtil.e("tag", "data size :" + data.length)
        // Gson would turn the text "null" into a null list, so it is checked before parsing and
        // stored rows are left untouched.
        if (data == "null") {
            //没有数据
            if (this.index != datas.size - 1) {
                //下一个列表
                loginUi.refreshMsgList(this.index + 1, datas)
            } else {
                //最后一个列表
                loginUi.runOnUiThread(object : RefreshDoneTask() {
                    override fun doAnother() {
                    }
                })
            }
            return
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds ChatMsg objects
        // rather than maps.
        val chatMsgs = loginUi.gson.fromJson<List<ChatMsg>>(data, object : TypeToken<List<ChatMsg>>() {}.type)
        // An empty reply also keeps the old rows instead of deleting them.
        if (chatMsgs.isEmpty()) {
            if (this.index != datas.size - 1) {
                loginUi.refreshMsgList(this.index + 1, datas)
            } else {
                loginUi.runOnUiThread(object : RefreshDoneTask() {
                    override fun doAnother() {
                    }
                })
            }
            return
        }
        LogUtil.e("tag", "chatMsgs size :" + chatMsgs.size)
        // A reply [c, b, a] becomes [a, b, c], so rows are inserted oldest first.
        Collections.reverse(chatMsgs)                  //反转，最新的一条消息放在最后
        val dao = APP.instance.daoInstance.msgDao
        // Only rows that match both the current user and this entry's order_sn are replaced, so
        // other orders and users keep their rows.
        val stored = dao.queryBuilder().where(MsgDao.Properties.User_id.eq(SpManager.instance.currentUid))
                .where(MsgDao.Properties.Sn.eq(datas[this.index].order_sn)).list()
        dao.deleteInTx(stored)
        LogUtil.e("tag", "dao.delete end" + stored.size)
        val items = ArrayList<Msg>()
        for (chatMsg in chatMsgs) {
            val msg = Msg()
            msg.attribute = chatMsg.attribute
            msg.content = chatMsg.content
            msg.from = chatMsg.from_id
            msg.to = chatMsg.to_id
            msg.time = chatMsg.time.toLong()
            msg.id = chatMsg.id
            // Every message written here is stored as read, with status 1.
            msg.hasRead = 1
            msg.status = 1
            msg.sn = chatMsg.sn
            msg.type = chatMsg.type.toInt()
            msg.user_id = SpManager.instance.currentUid
            items.add(msg)
        }
        dao.insertInTx(items)
        // With 3 entries, index 2 is the last and ends the chain.
        if (this.index != datas.size - 1) {
            loginUi.refreshMsgList(this.index + 1, datas)
        } else {
            loginUi.runOnUiThread(object : RefreshDoneTask() {
                override fun doAnother() {
                }
            })
        }

    }

    /**
     * The chain is done: close the dialog and open MainUI; doAnother runs last.
     */
    abstract inner class RefreshDoneTask : Runnable {
        override fun run() {
            loginUi.dialog.dismiss()
            loginUi.startActivity(Intent(loginUi, MainUI::class.java))
            // Finishing LoginUI keeps the user from going back to it from MainUI.
            loginUi.finish()
            doAnother()
        }

        abstract fun doAnother()
    }
}
