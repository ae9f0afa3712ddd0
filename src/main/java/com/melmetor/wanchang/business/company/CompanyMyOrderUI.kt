/*
 * Shows a company's orders as a paged list, with pull-to-refresh that reloads from page 1 and a
 * load-more footer that appends the next page. Both loaders request the page held in `page`,
 * advance it only on a response with data, and record its size in `mCurrentCounter`. The load-more
 * listener later reads that size to decide whether another page may exist. `datas` is the list the
 * adapter was built on, and `initView` must run before any load because the response handlers use
 * the `lateinit` adapter.
 */
package com.melmetor.wanchang.business.company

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
import kotlinx.android.synthetic.main.fragment_case_hot.*

class CompanyMyOrderUI : BaseFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_case_hot, container, false)
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The order matters: `loadData`'s handler calls `refreshData`, which needs the adapter
		// that `initView` assigns.
		initView()
		loadData()
	}
	
	override fun onResume() {
		super.onResume()
	}
	
	// 1. 定义成员变量
	var mCurrentCounter = 0  //最近一次请求返回的条目数
	// This is the next page to request. It starts at 1 and becomes 2 after the first page arrives,
	// so the first load-more asks for page 2.
	var page = 1  //定义请求数据的页码数
	// A page shorter than this is taken as the last one. For example, 7 items returned gives 7 <
	// 10, so the footer shows the end.
	var PAGE_COUNT = 10  //每页的条目数
	
	// 2.在以下位置加载网络数据
	fun loadData() {
		OkGo.get<String>(NetInfo.COMPANY_ORDERS).params("page", page).execute(object : DataStringCallback() {
			override fun getData(data: String) {
				val orders = gson.fromJson(data, CompanyOrders::class.java)
				if (orders != null && orders.data != null) {
					mCurrentCounter = orders.data.size  //获取当前页面的数量
					refreshData(orders.data)
					// This is skipped when `data` is null, so the next call asks for the same page
					// again.
					page++
				}
			}
		})
	}
	
	//3.加载更多
	fun loadMore() {
		OkGo.get<String>(NetInfo.COMPANY_ORDERS).params("page", page).execute(object : DataStringCallback() {
			override fun getData(data: String) {
				val orders = gson.fromJson(data, CompanyOrders::class.java)
				if (orders != null && orders.data != null) {
					mCurrentCounter = orders.data.size  //获取当前页面的数量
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
	
	fun refreshData(list: List<CompanyOrders.DataBean>) {
		try {
			// The list is cleared and refilled rather than replaced, so the adapter's reference to
			// `datas` stays valid.
			datas.clear()
			datas.addAll(list)
			adapter.setNewData(datas)
			adapter.notifyDataSetChanged()
			// `mCurrentCounter` was already set by the caller before this call, so it holds this
			// page's size.
			if (mCurrentCounter < PAGE_COUNT) {
				adapter.loadMoreEnd()  //显示没有更多的条目

			}
		} catch (e: Exception) {
		
		}
	}
	
	fun addData(list: List<CompanyOrders.DataBean>) {
		try {
			adapter.addData(list)
			// This does not signal the end of the list; the listener checks `mCurrentCounter` on
			// the next scroll instead.
			adapter.loadMoreComplete()
			adapter.notifyDataSetChanged()
		} catch (e: Exception) {
		}
	}
	
	lateinit var adapter: CompanyOrderAdapter
	val datas: ArrayList<CompanyOrders.DataBean> = arrayListOf()
	private fun initView() {
		pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
		//下拉动作的具体实现
		pf.setPtrHandler(object : PtrHandler {
			override fun onRefreshBegin(frame: PtrFrameLayout?) {
				pf.postDelayed({
					// The screen may have been left in the meantime: nothing to reload then.
					if (view == null) return@postDelayed
					// Without this reset, a refresh would fetch whichever page followed the last
					// one loaded. `execute` is asynchronous, so `refreshComplete` runs before the
					// response arrives.
					page = 1  //首先重置当前的页码
					loadData()
					pf.refreshComplete()
				}, 500)
			}
			
			override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
			}
		})
		
		PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
		
		adapter = CompanyOrderAdapter(datas)
		// `i` indexes `datas`. `DETAIL_DATA` is true only when `order_status` is "2".
		adapter.onItemClickListener =  BaseQuickAdapter.OnItemClickListener { _, _, i ->
			startActivity(Intent(activity, UserOrderDetailUI::class.java).putExtra(Constants.EXTRA_DATA,datas[i].order_sn).putExtra(Constants.DETAIL_DATA, datas[i].order_status=="2"))
		}
		
		//配置无数据时的情况
		adapter.emptyView = layoutInflater.inflate(R.layout.empty_layout, null)
		
		rv.layoutManager = LinearLayoutManager(activity)
		rv.adapter = adapter
		adapter.bindToRecyclerView(rv)
		adapter.disableLoadMoreIfNotFullPage()
		adapter.setOnLoadMoreListener({
			// This reads the size of the last page received. A full page of 10 triggers `loadMore`
			// after 500 ms; fewer items end loading.
			if (mCurrentCounter < PAGE_COUNT) {
				adapter.loadMoreEnd()
			} else {
				rv.postDelayed({
					loadMore()
				}, 500)
			}
		})
	}
	
}
