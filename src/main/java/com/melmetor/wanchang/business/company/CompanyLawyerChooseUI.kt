/*
 * Lists lawyers in a vertical RecyclerView. initView binds the adapter to the shared datas list
 * before loadData sends its request, so the response callback can refill that same list and notify
 * the adapter.
 */
package com.melmetor.wanchang.business.company

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.LawyerListAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.LawyerList
import com.melmetor.wanchang.net.NetInfo
import kotlinx.android.synthetic.main.activity_meet_lawyer.*

class CompanyLawyerChooseUI:BaseUI() {
    // Assigned in initView; getData calls notifyDataSetChanged on it, so it must be set before any
    // response arrives.
    lateinit var adapter: LawyerListAdapter
    // The adapter holds this exact list, so it is changed in place and never reassigned.
    val datas = arrayListOf<LawyerList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meet_lawyer)

        tb_title.setLeftLayoutClickListener { finish() }

        // initView must run before loadData so that adapter is initialised.
        initView()
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.SERVICES_INLINE_LAWYER_LIST)
                .execute(object:DataStringCallback(){
                    override fun getData(data: String) {
                        // The TypeToken keeps the List element type, so Gson builds LawyerList
                        // items instead of generic maps.
                        val list = gson.fromJson<List<LawyerList>>(data,object:TypeToken<List<LawyerList>>(){}.type)

                        // Clearing first makes a reload replace the rows instead of appending
                        // duplicates.
                        datas.clear()
                        datas.addAll(list)

                        adapter.notifyDataSetChanged()

                    }
                })
    }


    private fun initView() {
        adapter = LawyerListAdapter(datas)
        rv_lawyer.adapter = adapter
        rv_lawyer.layoutManager = LinearLayoutManager(this)
    }


}
