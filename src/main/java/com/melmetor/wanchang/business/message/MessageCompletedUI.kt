/*
 * Keeps a local-first list of conversations for the current user. The list on screen always comes
 * from the local database through loadData. loadServerData fetches from the server, replaces the
 * cached status "2" rows for this user, and then calls loadData to re-read them. The first time
 * loadData finds nothing, it starts one server sync. Pull-to-refresh and refreshServer() also sync
 * from the server, while refresh() only re-reads the local cache once the views exist.
 */
package com.melmetor.wanchang.business.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.MsgListAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_case_hot.*

/**
 * Conversations with status "2", read from the local database and
 * synced from the server when the cache is empty or on pull-to-refresh.
 */
class MessageCompletedUI : BaseFragment() {
    lateinit var adapter: MsgListAdapter
    var PAGE_COUNT = 10
    var mCurrentCounter = 0
    var page = 1
    // Set once the automatic first sync has been started, so an empty server answer cannot make
    // loadData and loadServerData call each other forever.
    var isInit = false
    var isViewInit = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup? ,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // initView has to run first, because loadData notifies the adapter and the refresh frame
        // that it creates.
        loadData()
    }

    // Shared with the adapter, and the click handler indexes it by position, so rows and list
    // entries must stay in step.
    val datas = ArrayList<Conversation>()
    private fun initView() {
        adapter = MsgListAdapter(datas)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        // The detail screen gets the order number and the whole conversation as JSON, taken from
        // the same position in datas.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, MessageDetailUI::class.java)
                    .putExtra(Constants.IS_CHAT, true)
                    .putExtra(Constants.EXTRA_DATA, datas[position].order_sn)
                    .putExtra(Constants.DETAIL_DATA, gson.toJson(datas[position]))
            )
        }
        val emptyView = layoutInflater.inflate(R.layout.empty_layout_message, null)
        adapter.setEmptyView(emptyView)
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pf.postDelayed(
                        {
                            // The screen may have been left in the meantime: nothing to reload then.
                            if (view == null) return@postDelayed
                            loadServerData()
                            // This hides the header as soon as the request is sent. loadData calls
                            // refreshComplete again when the response has been stored.
                            pf.refreshComplete()
                        }
                        , 500
                )
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // A pull starts a refresh only when the list's content can be pulled down at that
                // moment, as the library's default check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        isViewInit = true
    }

    override fun onResume() {
        super.onResume()
    }

    internal fun loadServerData() {

        OkGo.get<String>(NetInfo.CHAT_LIST)
                .params("page", 1)
                .params("status", 2)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val chatList = gson.fromJson(data, ChatList::class.java)
                        if (chatList != null && chatList.data != null) {
                            val conversationDao = APP.instance.daoInstance.conversationDao
                            val currentUid = SpManager.instance.currentUid
                            // All cached status "2" rows for this user are deleted before the new
                            // ones go in, so conversations missing from the response disappear.
                            // This happens only when the response parsed with non-null data.
                            val conversations = conversationDao.queryBuilder()
                                    .where(ConversationDao.Properties.UId.eq(currentUid))
                                    .where(ConversationDao.Properties.Status.eq("2"))
                                    .list()
                            for (c in conversations) {
                                conversationDao.delete(c)
                            }
                            // The server list is reversed before insertion, and loadData reverses
                            // its query result again before display.
                            chatList.data.reverse()
                            for (bean in chatList.data) {
                                val conversation = Conversation()
                                conversation.amount = bean.amount     //	积分
                                conversation.avatar = bean.avatar     //	头像
                                conversation.id = bean.id                   //	会话id
                                conversation.created_at = bean.created_at
                                conversation.description = bean.description   //	简介
                                conversation.name = bean.name            //	昵称
                                conversation.product_title = bean.product_title  //	产品名
                                conversation.uId = currentUid
                                conversation.order_sn = bean.order_sn       //	订单号
                                conversation.status = "2"
                                // A row with the same key is replaced rather than added a second
                                // time.
                                conversationDao.insertOrReplace(conversation)
                            }
                        }

                        // This runs even when the response had no usable data, so the screen then
                        // shows whatever is still cached.
                        loadData()
                    }

                })
    }

    private fun loadData() {
        val conversations = APP.instance.daoInstance.conversationDao
                .queryBuilder()
                .where(ConversationDao.Properties.UId.eq(SpManager.instance.currentUid))
                .where(ConversationDao.Properties.Status.eq("2"))
                .limit(10)
                .list()
        conversations.reverse()
        datas.clear()
        datas.addAll(conversations)
        mCurrentCounter = datas.size
        // The callback may arrive after the fragment has detached. In that case datas is still
        // updated, but the adapter is not notified.
        if (activity != null)
            activity?.runOnUiThread {
                adapter.notifyDataSetChanged()
                pf.refreshComplete()
            }
        // Example on a fresh install: the first call finds 0 rows with isInit false, so it starts
        // a sync and sets isInit. The sync's own loadData then finds 0 or more rows, sees isInit
        // true, and stops.
        if (datas.isEmpty() && !isInit) {
            loadServerData()
            isInit = true
        }
    }

    fun refresh() {
        LogUtil.e("tag", "isViewInit : " + isViewInit)
        // isViewInit becomes true only at the end of initView. Calls to refresh() before then do
        // nothing instead of touching the uninitialized adapter.
        if (isViewInit)
            loadData()
    }

    // Unlike refresh(), this does not check isViewInit, and the later loadData assumes the adapter
    // exists.
    fun refreshServer() {
        loadServerData()
    }
}
