/*
 * Shows a paged, pull-to-refresh list of orders from NetInfo.USER_ORDERS_ALL, filtered by a status
 * picked in a panel that opens and closes. initView wires the panel, the filter chips, the refresh
 * header and the list adapter; loadData replaces the list with one page, and loadMore appends the
 * next. They share page, status and mCurrentCounter: each successful load moves page on by one,
 * while a filter change, a pull-down refresh or an OK result for request 100 sets page back to 1
 * and reloads. Comparing mCurrentCounter with PAGE_COUNT decides whether paging has reached its
 * end.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyOrderAdapter3
import com.melmetor.wanchang.adapter.ConditionAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.model.ConditionData
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.util.PictureUtil
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_company_order_list_child.*

class CompanyOrderListChildUI : BaseUI() {

    lateinit var adapter: CompanyOrderAdapter3
    lateinit var statusAdapter: ConditionAdapter
    // Next page to request; after the first successful load it is 2.
    var page = 1
    // A reply with fewer items than this counts as the last page, so 7 items ends loading but 10
    // allows another request.
    var PAGE_COUNT = 10
    //最近一次加载的条目数量
    var mCurrentCounter = 0
    val datas = ArrayList<CompanyOrders.DataBean>()
    // Sent as the "status" parameter; it starts equal to the first filter entry's id, so that
    // entry begins checked.
    var status = ""
    val statusDatas = ArrayList<ConditionData>()

    // Whether the filter panel rl_op is showing; only switchOP flips it.
    var opShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_order_list_child)
        initView()
        // Must come after initView, which creates statusAdapter; calling notifyDataSetChanged
        // before that would touch an uninitialized lateinit.
        initOPData()
        page = 1
        loadData()
    }

    private fun initOPData() {
        statusDatas.clear()
        // Each entry holds a label, a checked flag and the id sent as status; only the first
        // starts checked, which matches the initial status.
        statusDatas.add(ConditionData("全部", true, ""))
        statusDatas.add(ConditionData("处理中", false, "1"))
        statusDatas.add(ConditionData("已完成", false, "2"))
        statusDatas.add(ConditionData("待确认", false, "0"))
        statusDatas.add(ConditionData("已取消", false, "4"))
        statusAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        tv_my_order.setOnClickListener {
            switchOP()
        }
        iv_show.setOnClickListener {
            switchOP()
        }
        ll_op.setOnClickListener {

        }
        rl_op.setOnClickListener {
            switchOP()
        }
        left_layout.setOnClickListener {
            finish()
        }
        statusAdapter = ConditionAdapter(statusDatas)
        rv_status.adapter = statusAdapter
        val manager = FlowLayoutManager()
        manager.isAutoMeasureEnabled = true
        rv_status.layoutManager = manager
        // Selecting an entry checks every entry whose id equals the chosen one, restarts from page
        // 1 and closes the panel.
        statusAdapter.setOnItemClickListener { _, _, position ->
            status = statusDatas[position].id
            for (data in statusDatas) {
                data.checked = data.id == status
            }
            statusAdapter.notifyDataSetChanged()
            page = 1
            loadData()
            switchOP()
        }

        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(p0: PtrFrameLayout?) {
                // Reloads page 1 after 500 ms; refreshComplete runs as soon as the request is
                // sent, not when the reply arrives.
                pf.postDelayed({
                    page = 1
                    loadData()
                    pf.refreshComplete()
                }, 500)
            }

        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)


        adapter = CompanyOrderAdapter3(datas)
        adapter.setOnItemClickListener { _, _, position ->
            if (datas[position].product_id == "16") {
                startActivityForResult(Intent(this,CompanyMeetDetailUI::class.java)
                        .putExtra("order_sn", datas[position].order_sn),100)
                return@setOnItemClickListener
            }

            if (datas[position].product_id == "17") {
                startActivityForResult(Intent(this,CompanyTrainDetailUI::class.java)
                        .putExtra("order_sn", datas[position].order_sn),100)
                return@setOnItemClickListener
            }

            // Order status "0" opens CompanyOrderNoPayUI for a result; any other status opens
            // UserOrderDetailUI without one, passing whether the status is "2".
            if (datas[position].order_status == "0") {
                startActivityForResult(Intent(this,CompanyOrderNoPayUI::class.java)
                        .putExtra("orderSn", datas[position].order_sn),100)

            }
            else {
                startActivity(Intent(this, UserOrderDetailUI::class.java).
                        putExtra(Constants.EXTRA_DATA, datas[position].order_sn).
                        putExtra(Constants.DETAIL_DATA, datas[position].order_status == "2")
                )
            }
        }
        val empty = layoutInflater.inflate(R.layout.empty_layout, null)
        adapter.emptyView = empty
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.bindToRecyclerView(rv)
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener {
            // A last page shorter than PAGE_COUNT means nothing remains; otherwise the next page
            // is requested after 500 ms.
            if (mCurrentCounter < PAGE_COUNT) {
                adapter.loadMoreEnd()
            } else {
                rv.postDelayed({
                    loadMore()
                }, 500)
            }

        }
    }

    // Requests the current page and status, then replaces the list. For example, page 1 returning
    // 10 items leaves page at 2 and mCurrentCounter at 10, so load-more stays enabled.
    fun loadData() {
        OkGo.get<String>(NetInfo.USER_ORDERS_ALL).
                params("page", page).
                params("status", status).
                execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val bean = gson.fromJson(data, CompanyOrders::class.java)
                        // A null body or null data leaves the list, page and counter as they were.
                        bean?.data?.let {
                            mCurrentCounter = it.size
                            refreshData(it)
                            page ++
                        }
                    }
                })
    }
    fun loadMore() {
        // A filter change or a reload sets page back to 1: a reply asked for before it is dropped.
        val from = page
        val filter = status
        OkGo.get<String>(NetInfo.USER_ORDERS_ALL).
                params("page", page).
                params("status", status).
                execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        if (from != page || filter != status) return
                        val bean = gson.fromJson(data, CompanyOrders::class.java)
                        // Missing data marks the load-more footer as failed instead of advancing
                        // page.
                        bean?.data?.let {
                            mCurrentCounter = it.size
                            addData(it)
                            page ++
                        } ?: adapter.loadMoreFail()
                    }

                    // A failed request shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        adapter.loadMoreFail()
                    }
                })
    }

    // Clears and refills the same datas list that the click handler indexes into. It reads
    // mCurrentCounter, so callers must set it first.
    fun refreshData(list: List<CompanyOrders.DataBean>) {
        try {
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            if (mCurrentCounter < PAGE_COUNT) {
                adapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }
    }

    // loadMoreComplete re-arms the footer so that scrolling to the end again calls the load-more
    // listener.
    fun addData(list: List<CompanyOrders.DataBean>) {
        try {
            adapter.addData(list)
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    // Called from the header taps, the panel background and after a filter choice; the arrow icon
    // follows the panel state.
    private fun switchOP() {
        opShow = !opShow
        rl_op.show(opShow)
        iv_show.setImageResource(if (opShow) R.drawable.ic_order_list_up else R.drawable.ic_order_list_down)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only request code 100 with RESULT_OK reloads from page 1; any other result leaves
            // the list untouched.
            resultCode == RESULT_OK && requestCode == 100 -> {
                page = 1
                loadData()
            }
        }
    }
}
