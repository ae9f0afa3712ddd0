/*
 * Shows a paged list of company orders fetched with OkGo, with pull-to-refresh and load-more.
 * initView wires the refresh header, the adapter and the load-more listener. loadData fetches the
 * current page and replaces the list, and loadMore appends the next page. Two fields are shared:
 * page, which each response with data increments, and mCurrentCounter, the size of the last page,
 * which decides whether another page is requested. Tapping a row opens UserOrderDetailUI with the
 * order number and whether its status equals "2".
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyOrderAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class CompanyOtherOrderUI: BaseFragment() {
    lateinit var adapter: CompanyOrderAdapter
    /**
     * Size of the last page received; a value below PAGE_COUNT is read as the last page, e.g. 7
     * orders with PAGE_COUNT 10 ends loading.
     */
    var mCurrentCounter: Int = 0
    /**
     * Next page to request, starting at 1; it is only incremented after a response with data, so a
     * request without data asks for the same page again.
     */
    var page = 1
    var PAGE_COUNT = 10
    /**
     * Backing list handed to the adapter; the click listener indexes it by row position.
     */
    val datas=ArrayList<CompanyOrders.DataBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run first, because the callbacks in loadData use adapter, a lateinit field
        // that initView assigns.
        initView()
        loadData()
    }

    override fun onResume() {
        super.onResume()
    }
    fun loadData(){

        // Requests whatever page holds; pull-to-refresh resets it to 1 before calling this.
        OkGo.get<String>(NetInfo.COMPANY_ORDERS).params("page", page).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val orders = getGson().fromJson(data, CompanyOrders::class.java)
                if (orders != null && orders.data != null) {
                    // Set before refreshData, which reads it to decide whether to end load-more.
                    mCurrentCounter = orders.data.size

                    refreshData(orders.data)
                    page++
                }
            }
        })
    }
    fun loadMore(){
        OkGo.get<String>(NetInfo.COMPANY_ORDERS).params("page", page).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val orders = getGson().fromJson(data, CompanyOrders::class.java)
                if (orders != null && orders.data != null) {
                    mCurrentCounter = orders.data.size
                    addData(orders.data)
                    page++
                } else adapter.loadMoreFail()
            }

            // A failed request shows the footer's failure, which a tap retries.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                adapter.loadMoreFail()
            }
        })
    }

    /**
     * Replaces the whole list rather than appending; any exception thrown here is caught and
     * dropped.
     */
    fun refreshData(list:List<CompanyOrders.DataBean>){
        try {
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // A first page shorter than PAGE_COUNT shows the end footer at once, so no further
            // page is asked for.
            if (mCurrentCounter < PAGE_COUNT) {
                adapter.loadMoreEnd()
            }
        }catch (e:Exception){

        }

    }
    /**
     * Appends a page and marks loading complete, so the next scroll to the bottom can request
     * again; exceptions are dropped as in refreshData.
     */
    fun addData(list:List<CompanyOrders.DataBean>){
        try{
            adapter.addData(list)
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        }catch (e:Exception){
            
        }

    }
    private fun initView(){

        view!!.findViewById<PtrFrameLayout>(R.id.pf).headerView=layoutInflater.inflate(R.layout.head_refresh, null)
        view!!.findViewById<PtrFrameLayout>(R.id.pf).setPtrHandler(object: PtrHandler{
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                view!!.findViewById<PtrFrameLayout>(R.id.pf).postDelayed({
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (view == null) return@postDelayed
                    // Resetting page makes the reload start over, and the response goes through
                    // refreshData, so it replaces the list.
                    page=1
                    loadData()
                    // Runs right after the request is sent rather than when it answers, so the
                    // header closes before the new data arrives.
                    view!!.findViewById<PtrFrameLayout>(R.id.pf).refreshComplete()
                },500)

            }


        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou,view!!.findViewById<ImageView>(R.id.iv_avatar))
        adapter=CompanyOrderAdapter(datas)
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(activity,UserOrderDetailUI::class.java)
                    .putExtra(Constants.EXTRA_DATA,datas[position].order_sn)
                    .putExtra(Constants.DETAIL_DATA,datas[position].order_status=="2"))
        }
        adapter.emptyView=layoutInflater.inflate(R.layout.empty_layout, null)
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager=LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter=adapter
        adapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv))
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Decided from the previous page's size: a full page of 10 schedules loadMore
                // after 500 ms, while 9 or fewer ends loading.
                if (mCurrentCounter < PAGE_COUNT) {
                    //数据全部加载完毕
                    adapter.loadMoreEnd()
                } else {
                    view!!.findViewById<RecyclerView>(R.id.rv).postDelayed({
                        loadMore()
                    },500)
                }
            }

        })
    }
}
