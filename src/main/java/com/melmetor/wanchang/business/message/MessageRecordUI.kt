/*
 * Shows the read-only history of one order's chat, either its messages or its files depending on
 * the boolean "flag" extra. onCreate applies a text-size theme, reads the extras and sets the
 * title, and then calls initView before loadData. initView resolves the user's display name and
 * builds an adapter over chatMsgs. loadData requests one of two endpoints with the order_sn. It
 * converts each returned ChatMsg into a Msg marked as read and drops some message types. Then it
 * refills chatMsgs and notifies the adapter.
 */
package com.melmetor.wanchang.business.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.GetRequest
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.ChatMessageAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkReListener
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.ImgDialog
import kotlinx.android.synthetic.main.activity_chat_list.*

class MessageRecordUI : BaseUI() {

    // The same list object is handed to the adapter, so it is refilled in place and never
    // replaced.
    val chatMsgs = ArrayList<Msg>()
    lateinit var adapter: ChatMessageAdapter
    // Taken from the "order_sn" extra and sent as the request's only parameter.
    var order_sn = ""
    // Passed to the adapter as the name shown for the current user.
    private var mFromName = ""
    // Selects both the endpoint in loadData and the title in onCreate.
    var flagFile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the inflated views get the chosen text
        // size; any chatSize other than 1, 2 or 3 keeps the activity's default theme.
        if (SpManager.instance.chatSize == 1) {
            setTheme(R.style.default_text_size)
        } else if (SpManager.instance.chatSize == 2) {
            setTheme(R.style.mid_text_size)
        } else if (SpManager.instance.chatSize == 3) {
            setTheme(R.style.big_text_size)
        }
        setContentView(R.layout.activity_chat_list)
        tb_title.setLeftLayoutClickListener { finish() }

        flagFile = intent.getBooleanExtra("flag", false)
        order_sn = intent.getStringExtra("order_sn")
        if (flagFile) {
            tb_title.setTitle("聊天文件")
        } else {
            tb_title.setTitle("聊天记录")
        }
        // The adapter must exist before the response callback notifies it.
        initView()
        loadData()
    }

    private fun loadData() {

        val api: GetRequest<String> = if (flagFile) {
            OkGo.get<String>(NetInfo.CHAT_MSG_FILE)
        } else {
            OkGo.get<String>(NetInfo.CHAT_MSG)
        }

        api.params("order_sn", order_sn)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // A literal "null" body or an empty list returns early and leaves the
                        // current list untouched, since it is cleared only after a non-empty
                        // parse.
                        if (data == "null")
                            return
                        val chatMsgs = gson.fromJson<MutableList<ChatMsg>>(data, object : TypeToken<MutableList<ChatMsg>>() {}.type)
                        if (chatMsgs.isEmpty())
                            return
                        this@MessageRecordUI.chatMsgs.clear()
                        // Reversed in place before conversion, so the shown order is the opposite
                        // of the response order.
                        chatMsgs.reverse()
                        for (chatMsg in chatMsgs) {
                            val msg = Msg()
                            msg.attribute = chatMsg.attribute
                            msg.content = chatMsg.content
                            msg.from = chatMsg.from_id
                            msg.to = chatMsg.to_id
                            msg.time = chatMsg.time.toLong()
                            msg.id = chatMsg.id
                            // Every record is stored as already read and with status 1, whatever
                            // the server sent.
                            msg.hasRead = 1
                            msg.status = 1
                            msg.sn = chatMsg.sn
                            msg.type = chatMsg.type.toInt()
                            msg.user_id = SpManager.instance.currentUid
                            // For example, types 2 and 4 are kept, and type 6 is dropped unless it
                            // equals Constants.SYSTEM.
                            if (msg.type > 4 && msg.type != Constants.SYSTEM)
                                continue
                            this@MessageRecordUI.chatMsgs.add(msg)
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    private fun initView() {
        val imgDialog = ImgDialog(this)
        imgDialog.show()
        imgDialog.dismiss()
        // The name comes from the in-memory user info first, then from the user info JSON stored
        // in preferences, and last from the stored mobile number.
        mFromName = if (APP.instance.userInfo != null) {
            APP.instance.userInfo!!.nickname!!
        } else {
            val userInfo = gson.fromJson(SpManager.instance.userInfo, UserInfo::class.java)
            if (userInfo != null) {
                userInfo.nickname!!
            } else {
                SpManager.instance.userMobile
            }
        }
        adapter = ChatMessageAdapter(chatMsgs, imgDialog, mFromName, false)
        adapter.setListener(object : OkReListener {
            override fun onFinish(result: String) {
            }

            override fun onReSendMsg(msg: Msg) {
            }

            override fun onSendMessage(result: String) {
            }
        })
        rv_msg.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(this)
        rv_msg.layoutManager = linearLayoutManager
    }
}
