/*
 * Activity screen that lists a company's VIP orders. Each time it resumes, it fetches the VIP
 * levels and then the orders into two shared lists. Tapping an order whose paid_type is "4" opens
 * CompanyVIPNoPayUI with that order's number and its level name.
 */
package com.melmetor.wanchang.business.company

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyVipOrderListAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyVipOrder
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.widget.TitleBar

class CompanyVipListUI: BaseUI() {

    /**
     * Created in initView, which onCreate runs before onResume starts loadData, so it is set
     * before any network callback uses it.
     */
    lateinit var adapter: CompanyVipOrderListAdapter
    /**
     * The adapter holds this same list instance, so it is refilled in place with clear and addAll
     * rather than reassigned.
     */
    val datas: ArrayList<CompanyVipOrder> = ArrayList()
    val vips = ArrayList<VipList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_vip_list)
        findViewById<TitleBar>(R.id.tb_vip_list).setLeftLayoutClickListener { finish() }
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list when the user returns from a screen this
        // one opened.
        loadData()
    }

    // Loads the VIP levels first, then the order list that refers to them
    private fun loadData(){
        OkGo.get<String>(NetInfo.COMPANY_VIP).execute(object : DataStringCallback(){
            override fun getData(data: String) {
                val d = gson.fromJson<List<VipList>>(data,object :TypeToken<List<VipList>>(){}.type)
                vips.clear()
                vips.addAll(d)
                adapter.setVips(vips)
                // The order request starts only after vips is filled, so level-name lookups in the
                // click handler see the current levels.
                OkGo.get<String>(NetInfo.COMPANY_VIP_ORDER_LIST).execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        val d = gson.fromJson<List<CompanyVipOrder>>(data,object :TypeToken<List<CompanyVipOrder>>(){}.type)
                        // On a null result the previously shown orders stay in place.
                        if (d != null) {
                            datas.clear()
                            datas.addAll(d)
                            adapter.notifyDataSetChanged()
                        }
                    }
                })
            }
        })
    }

    private fun initView(){
        adapter = CompanyVipOrderListAdapter(datas)
        val vip = findViewById<RecyclerView>(R.id.rv_vip)
        vip.adapter = adapter
        findViewById<RecyclerView>(R.id.rv_vip).layoutManager = LinearLayoutManager(this)
        adapter.setOnItemClickListener { adapter, view, position ->
            if (datas[position].paid_type =="4"){
                var vipTitle = ""
                // There is no early exit, so if several levels match, the last one wins; no match
                // leaves the title empty.
                vips.forEach { v ->
                    if (v.id == datas[position].vip_id)
                        vipTitle = v.vip_name
                }
                startActivity(Intent(this,CompanyVIPNoPayUI::class.java)
                        .putExtra("orderSn",datas[position].order_sn)
                        .putExtra("vipTitle",vipTitle))
            }
        }
    }

}
