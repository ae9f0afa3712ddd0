/*
 * Shows the user's orders requested with status 1 as a list that can be pulled down to refresh and
 * that loads further pages when scrolled to the end. initView must run before the first loadData
 * call because the request callbacks use the adapter it creates. loadData replaces the list with a
 * page and loadMore appends the next one. Both advance page on success and store how many items
 * arrived, which the load-more listener compares with PAGE_COUNT to decide whether another page
 * may exist. Tapping an order opens its detail screen, passing the order number.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.UserOrderAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserOrders
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_case_hot.*

class UserMyOrderDoingUI : BaseFragment() {
    lateinit var adapter: UserOrderAdapter
    // Size of the last page received; a page shorter than PAGE_COUNT is treated as the final one.
    var mCurrentCounter: Int = 0
    // Number of the next page to request; starts at 1 and is set back to 1 by pull-to-refresh.
    var page: Int = 1
    var PAGE_COUNT: Int = 10
    val datas: ArrayList<UserOrders.DataBean> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        loadData()
    }

    override fun onResume() {
        super.onResume()
    }

    fun loadData() {
        OkGo.get<String>(NetInfo.USER_ORDERS)
                .params("page", page)
                .params("status", 1)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val userOrders: UserOrders? = gson.fromJson(data, UserOrders::class.java)
                        if (userOrders != null && userOrders.data != null) {
                            // Set before refreshData is called, because refreshData reads it to
                            // decide whether to end loading more.
                            mCurrentCounter = userOrders.data!!.size
                            refreshData(userOrders.data)
                            // Example: page one returns 10 orders, so page becomes 2 and the
                            // load-more listener may request page 2.
                            page++
                        }
                    }
                })
    }

    fun loadMore() {
        OkGo.get<String>(NetInfo.USER_ORDERS)
                .params("page", page)
                .params("status", 1)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val userOrders: UserOrders? = gson.fromJson(data, UserOrders::class.java)
                        if (userOrders != null && userOrders.data != null) {
                            mCurrentCounter = userOrders.data!!.size
                            addData(userOrders.data)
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

    fun refreshData(list: List<UserOrders.DataBean>) {
        try {
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // A short page, such as 6 items, means no further page exists, so the footer shows the
            // end instead of waiting for a scroll.
            if (mCurrentCounter < PAGE_COUNT) {
                adapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }

    }

    fun addData(list: List<UserOrders.DataBean>) {
        try {
            adapter.addData(list)
            // Ends this round of loading so the adapter can fire the load-more listener again at
            // the next scroll end.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

    }

    private fun initView() {
        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pf.postDelayed({
                    // A refresh starts again from the first page, and loadData replaces the list
                    // rather than appending to it.
                    page = 1
                    loadData()
                    // frame, not pf, which the fragment no longer finds once the user has left
                    frame?.refreshComplete()
                }, 500)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        adapter = UserOrderAdapter(datas)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            startActivity(Intent(activity, UserOrderDetailUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, datas[i].order_sn)
                    .putExtra(Constants.DETAIL_DATA, false))
        }
        adapter.setEmptyView(layoutInflater.inflate(R.layout.empty_layout, null))
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        adapter.bindToRecyclerView(rv)
        adapter.disableLoadMoreIfNotFullPage()

        //加载更多的监听
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Example: page 2 returned 4 orders, so the next scroll end stops here instead of
            // requesting page 3.
            if (mCurrentCounter < PAGE_COUNT) {
                //数据全部加载完毕
                adapter.loadMoreEnd()
            } else {
                rv.postDelayed(Runnable {
                    loadMore()
                }, 500)
            }
        })
    }
}
