/*
 * Shows the current user's conversation list. The list is read from the local database and can be
 * refreshed from the server by pulling down. onActivityCreated builds the list view and then calls
 * loadData. A pull starts loadServerData after a short delay. loadServerData rewrites the user's
 * stored conversations on a worker thread and then calls loadData. loadData queries the database
 * on whichever thread calls it, and swaps the shown list only on the main thread. refresh and
 * refreshServer let other code trigger the same two paths.
 */
package com.melmetor.wanchang.business.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.MsgListAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.model.MsgDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isFrom
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_case_hot.*
import java.util.Collections
import kotlin.concurrent.thread

class MessageDoingUI : BaseFragment() {

    /**
     * Assigned in initView; loadData uses it, so loadData must not run before initView.
     */
    lateinit var adapter: MsgListAdapter

    /**
     * Shared with the adapter as its backing list, and the click handler indexes into it by
     * position, so it is only changed in place.
     */
    val datas = ArrayList<Conversation>()

    /**
     * Set at the end of initView so that refresh does nothing before the view and adapter exist.
     */
    var isInit = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: loadData notifies the adapter that initView creates.
        initView()
        loadData()
    }

    private fun initView() {
        adapter = MsgListAdapter(datas)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        // Opens the detail screen with the tapped conversation's order_sn and the whole
        // conversation serialized as JSON.
        adapter.setOnItemClickListener { _, _, pos ->
            val intent = Intent(activity, MessageDetailUI::class.java)
                    .putExtra(Constants.IS_CHAT, true)
            intent.putExtra(Constants.EXTRA_DATA, datas[pos].order_sn)
            intent.putExtra(Constants.DETAIL_DATA, gson.toJson(datas[pos]))
            startActivity(intent)
        }
        val emptyView = layoutInflater.inflate(R.layout.empty_layout_message, null)
        adapter.emptyView = emptyView

        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // The header stays in its refreshing state until loadData calls refreshComplete.
                pf.postDelayed({ loadServerData() }, 500)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

        })

        // The non-null assertion holds here because onCreateView has already returned the inflated
        // view.
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, view!!.findViewById<ImageView>(R.id.iv_avatar))
        isInit = true
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadServerData() {
        OkGo.get<String>(NetInfo.CHAT_LIST).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                // JSON parsing and all database reads and writes run off the main thread.
                thread {
                    val bean = gson.fromJson(data, ChatList::class.java)
                    // When the body has no data, nothing is deleted, but loadData still runs, so
                    // the refresh header is released.
                    if (bean != null && bean.data != null) {
                        val dao = APP.instance.daoInstance.conversationDao
                        // Every stored status "1" row for this user is deleted first, so
                        // conversations the server no longer returns disappear.
                        val removeList = dao.queryBuilder().where(ConversationDao.Properties.UId.eq(SpManager.instance.currentUid))
                                .where(ConversationDao.Properties.Status.eq("1")).list()
                        removeList.forEach {
                            dao.delete(it)
                        }
                        Collections.reverse(bean.data)
                        val msgDao = APP.instance.daoInstance.msgDao
                        for (item in bean.data) {
                            val conversation = Conversation()
                            conversation.amount = item.amount
                            conversation.avatar = item.avatar
                            conversation.id = item.id
                            conversation.created_at = item.created_at
                            conversation.description = item.description
                            conversation.name = item.name
                            conversation.product_title = item.product_title
                            conversation.UId = SpManager.instance.currentUid
                            conversation.order_sn = item.order_sn
                            // Must match the status filter used by the delete above and by
                            // loadData, or the row would never be shown.
                            conversation.status = "1"
                            var number = 0
                            // a fresh query per conversation, so conditions don't pile up
                            for (msg in msgDao.queryBuilder().where(MsgDao.Properties.Sn.eq(conversation.order_sn)).where(MsgDao.Properties.HasRead.eq(0)).list()) {
                                // For example, three unread messages of types 1, 5 and 2, none of
                                // them matched by isFrom, give a count of 2, because type 5 is
                                // skipped.
                                if (msg.type > 4 || isFrom(msg))
                                    continue
                                number++
                            }
                            conversation.unReadCount = number
                            // Replaces any stored row with the same key instead of failing on a
                            // duplicate.
                            dao.insertOrReplace(conversation)
                        }
                    }
                    loadData()
                }
            }
        })
    }

    private fun loadData() {
        // This local list shadows the field; it is copied into the field only on the main thread
        // below.
        val datas = APP.instance.daoInstance.conversationDao.queryBuilder()
                .where(ConversationDao.Properties.UId.eq(SpManager.instance.currentUid))
                .where(ConversationDao.Properties.Status.eq("1"))
                .list()
        datas.reverse()
        // The list the RecyclerView shows changes on the main thread only, between two layouts.
        activity?.runOnUiThread {
            this.datas.clear()
            this.datas.addAll(datas)
            adapter.notifyDataSetChanged()
            // The synthetic view reference can be null once the fragment's view is gone.
            if (pf != null)
                pf.refreshComplete()
        }
    }

    fun refresh() {
        if (isInit)
            loadData()
    }

    fun refreshServer() {
        // The header is not shown for this call; the result reaches the screen through loadData.
        loadServerData()
    }
}
