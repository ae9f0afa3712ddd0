/*
 * Shows a paged list of system messages in a pull-to-refresh RecyclerView and opens an order
 * screen when a tapped message carries an order number. Resume, pull refresh and refreshServer all
 * reset page to 1 and call loadData, which replaces the list; scrolling to the end calls loadMore,
 * which appends the next page. The fields page, mCurrentCounter and PAGE_COUNT are shared by both
 * paths, and a page shorter than PAGE_COUNT ends load-more. initView, run from onActivityCreated,
 * creates the adapter that every later callback uses, and refreshData and addData swallow any
 * exception.
 */
package com.melmetor.wanchang.business.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.ChatSystemAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.business.company.CompanyMeetDetailUI
import com.melmetor.wanchang.business.company.CompanyOrderNoPayUI
import com.melmetor.wanchang.business.company.CompanyTrainDetailUI
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatSystem
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_case_hot.*

import org.json.JSONObject

class MessageSystemUI : BaseFragment() {
    lateinit var adapter: ChatSystemAdapter
    /**
     * The adapter is built on this list, refreshData clears and refills it, and item clicks index
     * into it by position.
     */
    val datas = ArrayList<ChatSystem.DataBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    override fun onResume() {
        super.onResume()
        // Every resume restarts at page 1, so coming back from an order screen reloads the first
        // page and drops any appended pages.
        page = 1
        loadData()
    }

    private fun initView() {
        adapter = ChatSystemAdapter(datas)
        adapter.setOnItemClickListener { adapter1, view, position ->
            try {
                // The attribute is parsed as JSON; if it cannot be parsed, the exception goes to
                // the empty catch below and the tap does nothing.
                val attribute = datas[position].attribute
                val obj = JSONObject(attribute)
                val orderSn = obj.optString("order_sn")
                // optString gives an empty string when order_sn is absent, and that case returns
                // before any request is made.
                if (orderSn.isEmp())
                    return@setOnItemClickListener
                OkGo.get<String>(NetInfo.ORDER_VIEW)
                        .params("order_sn", orderSn)
                        .execute(object : DataStringCallback() {
                            override fun getData(data: String) {
                                val detail = gson.fromJson(data, OrderDetail::class.java)
                                // A non-empty companyMode routes through the company screens;
                                // otherwise the user detail screen opens. In company mode,
                                // product_id "16" or "17" picks its own detail screen before
                                // order_status is looked at.
                                if (SpManager.getInstance().companyMode != "") {
                                    if (detail.product_id == "16") { // 见面确认订单
                                        startActivityForResult(
                                                Intent(activity, CompanyMeetDetailUI::class.java).putExtra("order_sn", detail.order_sn),
                                                100
                                        )
                                        return
                                    } else if (detail.product_id == "17") {
                                        startActivityForResult(
                                                Intent(activity, CompanyTrainDetailUI::class.java).putExtra("order_sn", detail.order_sn),
                                                100
                                        )
                                        return
                                    }
                                    // Status "0" opens CompanyOrderNoPayUI under the extra key
                                    // "orderSn", which differs from the other screens' keys. Any
                                    // other status opens UserOrderDetailUI, with DETAIL_DATA true
                                    // only for "2": status "2" gives true, and status "1" gives
                                    // false.
                                    if (detail.order_status == "0") {
                                        // 未付款
                                        startActivityForResult(
                                                Intent(activity, CompanyOrderNoPayUI::class.java).putExtra("orderSn", detail.order_sn),
                                                100
                                        )
                                    } else
                                        startActivity(
                                                Intent(activity, UserOrderDetailUI::class.java)
                                                        .putExtra(Constants.EXTRA_DATA, detail.order_sn)
                                                        .putExtra(Constants.DETAIL_DATA, detail.order_status == "2")
                                        )
                                } else {
                                    // In user mode this screen opens whatever the product_id is.
                                    startActivity(
                                            Intent(activity, UserOrderDetailUI::class.java)
                                                    .putExtra(Constants.EXTRA_DATA, detail.order_sn)
                                                    .putExtra(Constants.DETAIL_DATA, detail.order_status == "2")
                                    )
                                }
                            }
                        })
            } catch (ignored: Exception) {
            }

        }
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        val emptyView = layoutInflater.inflate(R.layout.empty_layout_message, null)
        adapter.emptyView = emptyView

        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // After a 500 ms delay the first page is requested, but refreshComplete runs at
                // once, so the header closes before the response arrives.
                pf.postDelayed(
                        {
                            page = 1
                            loadData()
                            pf.refreshComplete()
                        }, 500)
            }

            // A pull starts a refresh only when the list is scrolled to its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        // The non-null assertion holds because onActivityCreated runs after onCreateView has
        // returned the inflated view.
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, this.view!!.findViewById<ImageView>(R.id.iv_avatar))
        adapter.bindToRecyclerView(rv)
        // This stops load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // mCurrentCounter is the size of the last page fetched. With 7 items, 7 < 10 shows the
            // end footer; with 10 items, loadMore runs after 500 ms.
            if (mCurrentCounter < PAGE_COUNT)
                adapter.loadMoreEnd()
            else
                rv.postDelayed({ loadMore() }, 500)
        })
    }

    var mCurrentCounter = 0
    var page = 1
    /**
     * This is the page size the list assumes, and a page with fewer items means there is nothing
     * more to load.
     */
    var PAGE_COUNT = 10
    fun refreshData(list: List<ChatSystem.DataBean>) {
        try {
            // datas is both cleared and passed to setNewData, so the adapter keeps holding this
            // same list.
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // A first page with fewer than PAGE_COUNT items shows the end footer at once.
            if (mCurrentCounter < PAGE_COUNT)
                adapter.loadMoreEnd()
        } catch (ignored: Exception) {
        }
    }

    fun addData(list: List<ChatSystem.DataBean>) {
        try {
            adapter.addData(list)
            // Marking the load complete lets the next scroll to the bottom start another
            // load-more.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    internal fun loadData() {
        OkGo.get<String>(NetInfo.CHAT_SYSTEM)
                .params("page", page)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val system = gson.fromJson(data, ChatSystem::class.java)
                        if (system != null && system.data != null) {
                            // The count is recorded before refreshData so that refreshData's end
                            // check sees the new page size.
                            mCurrentCounter = system.data.size
                            refreshData(system.data)
                            // The next loadMore asks for page 2. If the response has no data, page
                            // and the shown list stay as they were.
                            page = 2
                        }
                    }
                })
    }

    internal fun loadMore() {
        OkGo.get<String>(NetInfo.CHAT_SYSTEM)
                .params("page", page)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val system = gson.fromJson(data, ChatSystem::class.java)
                        // A response with no data ends load-more instead of appending.
                        if (system != null && system.data != null) {
                            mCurrentCounter = system.data.size
                            addData(system.data)
                            // page advances only after a successful append; for example, after
                            // page 2 arrives page becomes 3.
                            page++
                        } else adapter.loadMoreEnd()
                    }

                    // A failed request shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        adapter.loadMoreFail()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This lets other code reload from page 1, the same way onResume does.
     */
    fun refreshServer() {
        page = 1
        loadData()
    }
}
