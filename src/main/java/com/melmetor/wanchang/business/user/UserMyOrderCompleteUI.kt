/*
 * Lists orders from NetInfo.USER_ORDERS requested with status 2, page by page, in a
 * pull-to-refresh RecyclerView. On resume or pull-down, page resets to 1 and loadData replaces the
 * list through refreshData. Reaching the footer calls onLoadMoreRequested, which, if the last page
 * was full, runs loadMore after 500 ms to append through addData. page, mCurrentCounter and datas
 * are shared by both paths. initView must run before any load because adapter is lateinit;
 * onActivityCreated runs it before onResume starts the first request.
 */
package com.melmetor.wanchang.business.user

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
import com.melmetor.wanchang.adapter.UserOrderCompleteAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserOrders
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class UserMyOrderCompleteUI :BaseFragment() {
    /**
     * Size of the most recently received page, compared with PAGE_COUNT to decide whether another
     * page exists; at 0, before any response, load-more ends at once.
     */
    var mCurrentCounter = 0
    /**
     * Next page to request; each successful response increments it, so after the first page
     * arrives it is 2.
     */
    var page = 1
    /**
     * No request sends this value; it is only compared with mCurrentCounter.
     */
    var PAGE_COUNT = 10
    lateinit var adapter:UserOrderCompleteAdapter
    /**
     * Backing list given to the adapter and indexed by the item click handler, so a clicked
     * position maps to an entry here.
     */
    val datas = ArrayList<UserOrders.DataBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Resetting here makes every return to this screen reload from the first page, replacing
        // the list rather than appending.
        page = 1
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.USER_ORDERS)
                .params("page",page)
                .params("status",2)
                .execute(object : DataStringCallback(){
                    override fun getData(data: String) {
                        val orders = gson.fromJson(data, UserOrders::class.java)
                        // Unlike loadMore, a null body or null data here changes nothing and
                        // signals no failure.
                        if (orders!= null && orders.data!=null){
                            mCurrentCounter = orders.data.size
                            refreshData(orders.data)
                            page++
                        }
                    }
                })
    }

    private fun loadMore() {
        OkGo.get<String>(NetInfo.USER_ORDERS)
                .params("page",page)
                .params("status",2)
                .execute(object : DataStringCallback(){
                    override fun getData(data: String) {
                        val orders = gson.fromJson(data, UserOrders::class.java)
                        if (orders!= null && orders.data!=null){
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
    fun refreshData(list: List<UserOrders.DataBean>){
        try {
            // Refilling the same list instance keeps the adapter and the click handler reading one
            // shared list.
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // a page shorter than PAGE_COUNT means there is nothing more to load
            if (mCurrentCounter < PAGE_COUNT)
                adapter.loadMoreEnd();
        }catch (e:Exception){

        }

    }
    fun addData(list:List<UserOrders.DataBean>){

        try {
            adapter.addData(list)
            // There is no end check here, so a short appended page, say 4 items, ends only when
            // the next onLoadMoreRequested sees 4 < 10.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        }catch (e:Exception){

        }

    }
    private fun initView() {
        view!!.findViewById<PtrFrameLayout>(R.id.pf).headerView=layoutInflater.inflate(R.layout.head_refresh,null)
        view!!.findViewById<PtrFrameLayout>(R.id.pf).setPtrHandler(object : PtrHandler{
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // refreshComplete runs right after the request is started, not when its response
                // arrives.
                view!!.findViewById<PtrFrameLayout>(R.id.pf).postDelayed({
                    page=1
                    loadData()
                    // frame, not the fragment's view, which is gone once the user has left
                    frame?.refreshComplete()},500)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-down starts only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou,view!!.findViewById<ImageView>(R.id.iv_avatar))


        adapter = UserOrderCompleteAdapter(datas)
        // Opens the detail screen for the clicked order's order_sn, with DETAIL_DATA set to true.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, UserOrderDetailUI::class.java).putExtra(Constants.EXTRA_DATA,datas[position].order_sn).putExtra(Constants.DETAIL_DATA,true))
        }
        adapter.emptyView=layoutInflater.inflate(R.layout.empty_layout,null)
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Binding comes before disableLoadMoreIfNotFullPage, which measures the bound RecyclerView
        // to decide whether the items fill the screen.
        adapter.bindToRecyclerView(view!!.findViewById(R.id.rv))
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // A last page of 7 items gives 7 < 10 and the footer shows the end; a full page of
                // 10 requests the next page.
                if (mCurrentCounter < PAGE_COUNT){
                    adapter.loadMoreEnd()
                }else{
                    view!!.findViewById<RecyclerView>(R.id.rv).postDelayed({
                        loadMore()
                    },500)

                }
            }

        })
    }
}
