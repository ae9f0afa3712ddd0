/*
 * Shows the first page of orders, either company or personal depending on companyMode, and lets
 * the user open any of them. loadData refills datas in place, and datas is the same list the
 * adapter holds, so click positions index into what is on screen. Pull-to-refresh just calls
 * loadData again.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyOrderAdapter2
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyOrders
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_star_list.*

/**
 * 服务评价：订单列表，已评价的订单标出（企业模式取企业订单，个人取全部订单）
 */
class StarListUI : BaseUI() {
    lateinit var adapter: CompanyOrderAdapter2
    // This list is shared with the adapter and is only changed by clear and addAll, never
    // reassigned.
    val datas: ArrayList<CompanyOrders.DataBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_star_list)
        tb_star_list.setTitle("服务评价")
        tb_star_list.setLeftLayoutClickListener(View.OnClickListener { finish() })
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData()
                // refreshComplete runs right after the request is queued, so the header closes
                // before the new list arrives.
                pf.refreshComplete()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pulling starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        adapter = CompanyOrderAdapter2(datas)
        // DETAIL_DATA is true only for order_status "2". The detail screen gets the order_sn, not
        // the whole row.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            startActivity(Intent(this, UserOrderDetailUI::class.java).putExtra(Constants.EXTRA_DATA, datas[i].order_sn)
                    .putExtra(Constants.DETAIL_DATA, datas[i].order_status == "2"))
        }
        // The empty view shows whenever datas is empty, including before the first reply.
        adapter.emptyView = layoutInflater.inflate(R.layout.empty_layout, null)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        loadData()
    }

    fun loadData() {
        val url = if (SpManager.instance.companyMode == "1") NetInfo.COMPANY_ORDERS else NetInfo.USER_ORDERS_ALL
        // Only page 1 is requested, and no later pages are loaded.
        OkGo.get<String>(url).params("page", 1).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val orders = gson.fromJson(data, CompanyOrders::class.java)
                // A null reply or null data keeps the old list, while an empty data array clears
                // it.
                if (orders?.data != null) {
                    datas.clear()
                    datas.addAll(orders.data)
                    adapter.setNewData(datas)
                }
            }
        })
    }
}
