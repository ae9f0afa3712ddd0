/*
 * Shows a company's orders in a pull-to-refresh, load-more list, filtered by order status and
 * product type chosen in a toggled panel of two flow-laid-out condition lists. Every fetch goes to
 * the same orders endpoint with the current page, productId and status. loadData starts over at
 * page 1 and replaces the rows, while loadMore appends the next page. Both move `page` forward by
 * one after a good reply, and mCurrentCounter, the size of the last reply, decides when paging
 * ends. Row taps open a detail screen picked by product and status, and long presses offer delete
 * requests that reload the list.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyOrderAdapter
import com.melmetor.wanchang.adapter.ConditionAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.model.ConditionData
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_company_order_list.*

class CompanyOrderListUI : BaseUI() {

    lateinit var adapter: CompanyOrderAdapter
    // Item count of the most recent reply. Compared with PAGE_COUNT to tell whether another page
    // may exist.
    var mCurrentCounter: Int = 0
    var opShow = false

    // Next page to request. It is set to 1 before each full reload and incremented only after a
    // reply that has data.
    var page = 1

    var PAGE_COUNT = 10

    // Backing rows for the order adapter. The click handlers index it by adapter position, so its
    // order must match the displayed rows.
    val datas = ArrayList<CompanyOrders.DataBean>()

    // Current filter ids sent as order_status and product_id. Empty strings match the initially
    // checked first entry of each condition list.
    var status = ""
    var productId = ""

    // initView must run before initOPData, because initView creates the condition adapters that
    // initOPData notifies.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_order_list)
        initView()
        initOPData()
        page = 1
        loadData()
    }

    // Fills both condition lists with a first entry whose id is empty and checked, then the other
    // choices unchecked. The third argument is the id sent to the server.
    private fun initOPData() {
        with(statusDatas) {
            clear()
            add(ConditionData("全部", true, ""))
            add(ConditionData("处理中", false, "1"))
            add(ConditionData("已完成", false, "2"))
            add(ConditionData("未付款/待确认", false, "0"))
            add(ConditionData("已取消", false, "4"))
            add(ConditionData("已确认付款", false, "5"))
        }
        statusAdapter.notifyDataSetChanged()
        with(productDatas) {
            clear()
            add(ConditionData("全部", true, ""))
            add(ConditionData("商务合同", false, "8"))
            add(ConditionData("股权事务", false, "9"))
            add(ConditionData("经营制度", false, "10"))
            add(ConditionData("诉讼文书", false, "11"))
            add(ConditionData("律师函", false, "12"))
            add(ConditionData("文书审查", false, "13"))
            add(ConditionData("企业咨询", false, "14"))
            add(ConditionData("律师约见", false, "16"))
            add(ConditionData("企业培训", false, "17"))
        }
        productAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        tv_my_order.setOnClickListener { switchOP() }
        iv_show.setOnClickListener { switchOP() }
        // swallows clicks so they do not reach the overlay behind
        ll_op.setOnClickListener { }
        rl_op.setOnClickListener { switchOP() }
        left_layout.setOnClickListener { finish() }

        // Both condition lists use a FlowLayoutManager with auto-measure on, so the chips wrap and
        // the panel sizes to its content.
        statusAdapter = ConditionAdapter(statusDatas)
        productAdapter = ConditionAdapter(productDatas)
        rv_status.adapter = statusAdapter
        val statusManager = FlowLayoutManager()
        statusManager.setAutoMeasureEnabled(true)
        rv_status.layoutManager = statusManager
        rv_product.adapter = productAdapter
        val productManager = FlowLayoutManager()
        productManager.setAutoMeasureEnabled(true)
        rv_product.layoutManager = productManager
        // Selecting a chip stores its id, leaves only chips with that id checked, reloads from
        // page 1 and closes the panel. For example, picking the entry with id "1" sends
        // order_status=1.
        statusAdapter.setOnItemClickListener { adapter, view, position ->
            status = statusDatas[position].id
            statusDatas.forEach { it.checked = it.id == status }
            statusAdapter.notifyDataSetChanged()
            page = 1
            loadData()
            switchOP()
        }
        productAdapter.setOnItemClickListener { adapter, view, position ->
            productId = productDatas[position].id
            productDatas.forEach { it.checked = it.id == productId }
            productAdapter.notifyDataSetChanged()
            page = 1
            loadData()
            switchOP()
        }

        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // After a 500 ms delay the reload is started and the refresh header is closed
                // right away, without waiting for the reply.
                pf.postDelayed({
                    page = 1
                    loadData()
                    this@CompanyOrderListUI.pf.refreshComplete()
                }, 500)
            }

            // A pull starts a refresh only when the list content cannot scroll further up.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?) = PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
        })

        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)

        adapter = CompanyOrderAdapter(datas)
        adapter.setOnItemClickListener { adapter, view, position ->
            if (datas[position].product_id == "16") {
                val intent = Intent(this, CompanyMeetDetailUI::class.java)
                startActivityForResult(intent.putExtra("order_sn", datas[position].order_sn), 100)
            } else if (datas[position].product_id == "17") {
                val intent = Intent(this, CompanyTrainDetailUI::class.java)
                startActivityForResult(intent.putExtra("order_sn", datas[position].order_sn), 100)
            } else if (datas[position].order_status == "0" || datas[position].order_status == "5") {
                val intent = Intent(this, CompanyOrderNoPayUI::class.java)
                startActivityForResult(intent.putExtra("orderSn", datas[position].order_sn), 100)
            } else {
                val intent = Intent(this, UserOrderDetailUI::class.java)
                startActivity(intent.putExtra(Constants.EXTRA_DATA, datas[position].order_sn).putExtra(Constants.DETAIL_DATA, datas[position].order_status == "2"))
            }
        }
        adapter.emptyView = layoutInflater.inflate(R.layout.empty_layout, null)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // Binding the adapter to rv lets it drive the empty view and the load-more footer.
        adapter.bindToRecyclerView(rv)
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // A last reply shorter than PAGE_COUNT means no further page exists. For example,
                // 7 items is less than 10, so the footer shows the end; 10 items queues loadMore
                // after 500 ms.
                if (mCurrentCounter < PAGE_COUNT) {
                    adapter.loadMoreEnd()
                } else {
                    rv.postDelayed({ loadMore() }, 500)
                }
            }
        })
        // Returning true consumes the long press. Orders with status "1" get no menu.
        adapter.setOnItemLongClickListener { adapter, view, position ->
            if (datas[position].order_status == "1") {
                true
            } else {
                val builder = QMUIDialog.MenuDialogBuilder(this)
                val deleteChildItem = QMUIDialogMenuItemView.TextItemView(this)
                val deleteItem = QMUIDialogMenuItemView.TextItemView(this)
                deleteChildItem.setText("删除子订单")
                deleteItem.setText("删除订单")
                // orders placed by another (sub) account can also be removed only for that account
                if (datas[position].uid != SpManager.getInstance().currentUid) {
                    builder.addItem(deleteChildItem) { dialog, index ->
                        QMUIDialog.MessageDialogBuilder(this)
                                .setTitle("温馨提示")
                                .setMessage("该账号为子账号订单，删除后子账号将无法再查看，但不影响母账号查看，确定删除该订单？")
                                .addAction("否") { dialog, index -> dialog.dismiss() }
                                .addAction("是") { dialog, index ->
                                    dialog.dismiss()
                                    // Sends is_deleted=1 for the sub-account deletion. On success
                                    // the list reloads from page 1.
                                    OkGo.post<String>(NetInfo.ORDER_DELETE)
                                            .params("order_sn", datas[position].order_sn)
                                            .params("is_deleted", "1")
                                            .execute(object : DataStringCallback() {
                                                override fun getData(data: String) {
                                                    ts("删除子订单成功")
                                                    page = 1
                                                    loadData()
                                                }
                                            })
                                }
                                .create().show()
                        // Closes the menu while the confirmation dialog shown just above stays
                        // open.
                        dialog.dismiss()
                    }
                }
                builder.addItem(deleteItem) { dialog, index ->
                    QMUIDialog.MessageDialogBuilder(this)
                            .setTitle("温馨提示")
                            .setMessage("删除订单后将无法再查看该订单详情，确定删除该订单？")
                            .addAction("否") { dialog, index -> dialog.dismiss() }
                            .addAction("是") { dialog, index ->
                                dialog.dismiss()
                                // The full deletion sends is_deleted=2. On success it also removes
                                // local conversations stored under the same order_sn, in one
                                // transaction, before reloading.
                                OkGo.post<String>(NetInfo.ORDER_DELETE)
                                        .params("order_sn", datas[position].order_sn)
                                        .params("is_deleted", "2")
                                        .execute(object : DataStringCallback() {
                                            override fun getData(data: String) {
                                                val dao = APP.getInstance().daoInstance.conversationDao
                                                val conversations = dao.queryBuilder().where(ConversationDao.Properties.Order_sn.eq(datas[position].order_sn)).list()
                                                if (!conversations.isEmpty()) {
                                                    dao.deleteInTx(conversations)
                                                }
                                                ts("删除订单成功")
                                                page = 1
                                                loadData()
                                            }
                                        })
                            }
                            .create().show()
                    dialog.dismiss()
                }
                // The builder shows the menu. The network work happens only after "是" in the
                // confirmation dialog.
                builder.create().show()
                true
            }
        }
    }


    // Full reload of whatever page `page` holds, normally 1. A reply without data leaves the rows,
    // counter and page unchanged.
    fun loadData() {
        OkGo.get<String>(NetInfo.COMPANY_ORDERS_ALL)
                .params("page", page)
                .params("product_id", productId)
                .params("order_status", status)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val orders = gson.fromJson(data, CompanyOrders::class.java)
                        if (orders != null && orders.data != null) {
                            mCurrentCounter = orders.data.size
                            refreshData(orders.data)
                            // After page 1 is shown, `page` becomes 2, so the next loadMore asks
                            // for page 2.
                            page += 1
                        }
                    }
                })
    }

    // Appends the next page. It shares loadData's parameters and counter, but adds rows instead of
    // replacing them.
    fun loadMore() {
        // A filter change or a reload sets page back to 1: a reply asked for before it is dropped.
        val from = page
        // Snapshot of the filters at request time, compared again when the reply arrives.
        val filters = productId to status
        OkGo.get<String>(NetInfo.COMPANY_ORDERS_ALL)
                .params("page", page)
                .params("product_id", productId)
                .params("order_status", status)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // For example, a reload after this request was sent resets page to 1, or a
                        // filter change alters the pair, and this late reply is then ignored.
                        if (from != page || filters != (productId to status)) return
                        val orders = gson.fromJson(data, CompanyOrders::class.java)
                        if (orders != null && orders.data != null) {
                            mCurrentCounter = orders.data.size
                            addData(orders.data)
                            page += 1
                        } else adapter.loadMoreFail()
                    }

                    // A failed request shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        adapter.loadMoreFail()
                    }
                })
    }

    // Replaces all rows with the first page and ends paging at once when that page was short.
    // mCurrentCounter must already hold the reply's size, which loadData sets just before calling
    // this.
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

    // Appends a page and resets the footer to idle. Whether paging ends is decided on the next
    // load-more request through mCurrentCounter.
    fun addData(list: List<CompanyOrders.DataBean>) {
        try {
            adapter.addData(list)
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

    }

    // Flips the panel state, then shows or hides rl_op and swaps the arrow icon to match. Both
    // header taps and chip selection call this.
    private fun switchOP() {
        opShow = !opShow
        show(rl_op, opShow)
        iv_show.setImageResource(if (opShow) R.drawable.ic_order_list_up else R.drawable.ic_order_list_down)
    }

    // Condition lists and their adapters, shared by initView, initOPData and the chip click
    // handlers. The adapters exist only after initView has run.
    val statusDatas = ArrayList<ConditionData>()
    val productDatas = ArrayList<ConditionData>()
    lateinit var statusAdapter: ConditionAdapter
    lateinit var productAdapter: ConditionAdapter


    // Only request code 100 with RESULT_OK triggers a reload from page 1. Other results leave the
    // list as it is.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                page = 1
                loadData()
            }
        }
    }

}
