/*
 * Hosts the three main pages as fragments in one container and switches between them by hiding and
 * showing, so each page keeps its state. A receiver registered for the activity's whole lifetime
 * passes incoming message broadcasts on to the pages, and getOfflineMessage does the same for
 * messages fetched over HTTP. instance is set in onCreate, so other code may read it only after a
 * MainUI has been created.
 */
package com.melmetor.wanchang.business.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.home.HomeUI
import com.melmetor.wanchang.business.message.MessageUI
import com.melmetor.wanchang.business.user.UserUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatSystem
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.MsgLogin
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.service.MessageService
import com.melmetor.wanchang.util.AppHelper
import com.melmetor.wanchang.util.MsgUtil

import kotlinx.android.synthetic.main.activity_home_main.*

import org.json.JSONObject

/**
 * 主界面：首页、消息、我的三个页面
 */
class MainUI : BaseUI() {

    companion object {
        /**
         * Reading instance before any MainUI has run onCreate throws
         * UninitializedPropertyAccessException; each newer MainUI overwrites it.
         */
        lateinit var instance: MainUI
    }

    private val homeUI = HomeUI()
    private val messageUI = MessageUI()
    private val userUI = UserUI()
    private val receiver = ReceiveMsgReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_main)
        instance = this
        // HomeUI reaches into rl_msg and rl_me once it is created, so the bar is laid out first.
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, homeUI)
                .add(R.id.fl_content, messageUI)
                .add(R.id.fl_content, userUI)
                .hide(messageUI).hide(userUI)
                .commit()
        rl_home.setOnClickListener { showTab(homeUI) }
        rl_msg.setOnClickListener { showTab(messageUI) }
        rl_me.setOnClickListener { showTab(userUI) }
        // only the app's own broadcasts (MessageService, the chat screen) reach this receiver
        val filter = IntentFilter("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
        if (!APP.instance.flagServiceIsStart) {
            // The service is started only while APP.instance.flagServiceIsStart is false; after
            // that, the opening intent is checked for a system-message request.
            startService(Intent(this, MessageService::class.java).setAction("com.melmetor.wanchang.service.MessageService"))
        }
        showSystem(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showSystem(intent)
    }

    /**
     * 通知栏的系统消息：打开消息页的系统消息
     */
    private fun showSystem(intent: Intent) {
        if (intent.getBooleanExtra("system", false)) {
            showTab(messageUI)
            // showTab only commits, so this applies the queued show, and any adds still pending,
            // at once; messageUI.view can still be null, and then the ?. chain sets nothing.
            supportFragmentManager.executePendingTransactions()
            // currentItem 2 is the third page of that ViewPager.
            messageUI.view?.findViewById<android.support.v4.view.ViewPager>(R.id.vp)?.currentItem = 2
        }
    }

    private fun showTab(show: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for (f in arrayOf(homeUI, messageUI, userUI)) {
            if (f == show) transaction.show(f) else transaction.hide(f)
        }
        transaction.commit()
        // The selected state mirrors the shown page, so exactly one bar item is highlighted.
        rl_home.isSelected = show == homeUI
        rl_msg.isSelected = show == messageUI
        rl_me.isSelected = show == userUI
    }

    override fun onResume() {
        super.onResume()
        // flagBack is false while this screen is resumed and true once it is stopped; between
        // onPause and onStop it is still false.
        APP.instance.flagBack = false
    }

    override fun onStop() {
        super.onStop()
        APP.instance.flagBack = true
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * 连上聊天服务器后拉取离线消息（没有打开聊天页面时）
     */
    fun getOfflineMessage() {
        OkGo.get<String>(NetInfo.CHAT_OFFLINE)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val list: List<Msg> = gson.fromJson(data, object : TypeToken<List<Msg>>() {}.type)
                        for (msg in list) {
                            // Each stored message is answered with a receipt built from its id;
                            // only the last message of the list goes to the notifier, and an empty
                            // list notifies nothing and leaves the pages as they are.
                            MsgUtil.insertMsg(msg)
                            MsgUtil.reSendMessage(gson.toJson(MsgUtil.createReceiveMsg(msg.id)))
                        }
                        if (!list.isEmpty()) {
                            AppHelper.instance.notifier.onNewMsg(list[list.size - 1])
                            messageUI.doingUI?.refreshServer()   // recounts the unread marks from the stored Msg rows
                        }
                    }
                })
    }

    inner class ReceiveMsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The checks run in order and each handled case returns: hideUnread, then a system
            // push under refresh, then a chat payload in Constants.EXTRA_DATA; an intent with none
            // of these is ignored.
            if (intent.getBooleanExtra("hideUnread", false)) {
                homeUI.hideUnread()
                return
            }
            if (intent.getBooleanExtra("refresh", false)) {
                // 系统推送
                val bean = gson.fromJson(intent.getStringExtra("refresh_data"), ChatSystem.DataBean::class.java)
                AppHelper.instance.notifier.onNewMsg(bean)
                messageUI.refreshSystem()
                return
            }
            val msgStr = intent.getStringExtra(Constants.EXTRA_DATA) ?: return
            // A payload whose event isEmp is read as a chat message, and any other as a server
            // reply; a string that is not JSON makes JSONObject throw JSONException here.
            if (isEmp(JSONObject(msgStr).optString("event"))) {
                val msg = gson.fromJson(msgStr, Msg::class.java) ?: return
                // A missing sn becomes empty, and the badge at the end is shown only when sn is
                // empty, so such messages always raise it.
                if (msg.sn == null) msg.sn = ""
                MsgUtil.insertMsg(msg)
                when (msg.type) {
                    Constants.READ -> MsgUtil.makeLocalMessageRead(msg.sn)
                    Constants.RECALL -> MsgUtil.receiveIsRecall(msg.content)
                    Constants.SYSTEM -> messageUI.refreshSystem()
                    else -> {
                        AppHelper.instance.notifier.onNewMsg(msg)
                        messageUI.doingUI?.refreshServer()   // recounts the unread marks from the stored Msg rows
                    }
                }
                // refresh runs for every stored message, whatever its type.
                messageUI.refresh()
                if (msg.sn == "") homeUI.showUnread()
            } else {
                val ret = gson.fromJson(msgStr, MsgLogin::class.java)
                // Only return events are handled; other events are dropped.
                if (ret.event == "return") {
                    MsgUtil.setOkMsg(ret)
                    MsgUtil.isRecall(ret.content)
                }
            }
        }
    }
}
