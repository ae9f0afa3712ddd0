/*
 * Shows a two-column grid of four document services and sends a tap on each entry to its own
 * screen. On create it sets the toolbar title from the stored company mode, builds the adapter
 * over the shared datas list, then fills that list. When a token is stored it first fetches
 * company info and copies its file_number into both counters before building the list. Without a
 * token the counters stay 0 and the plain captions appear. Tap handling reads the id of the tapped
 * entry.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CompanyCustomAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.home.CustomUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.GridDivider
import kotlinx.android.synthetic.main.activity_custom_p.*
import java.io.Serializable

class CompanyCustomPUI : BaseUI() {
    /**
     * The adapter is given this list in initView, and loadData clears and refills it in place, so
     * the adapter keeps seeing the same instance.
     */
    val datas:ArrayList<ServicesDetail> =ArrayList()
    lateinit var customAdapter: CompanyCustomAdapter
    /**
     * These counters pick the captions of the first two entries. After a server load both hold the
     * same file_number value.
     */
    var number1 =0
    var number2 =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_p)
        // A companyMode that differs from the empty string selects the company title; otherwise
        // the personal title is shown.
        if (SpManager.instance.companyMode!=""){
            tb_custom.setTitle("企业定制")
        }else{
            tb_custom.setTitle("个人定制")
        }
        tb_custom.setLeftLayoutClickListener { finish() }
        // initView must run before loadServerData, because loadData calls notifyDataSetChanged on
        // customAdapter, a lateinit property that would throw if not yet assigned.
        initView()
        loadServerData()
    }
    private fun loadServerData(){
        // Without a token the fetch is skipped and the list is built with both counters at their
        // initial 0.
        if (isEmp(SpManager.instance.token)){
            loadData()
        }else{
            OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object :DataStringCallback(){
                override fun getData(data: String) {
                    val item = gson.fromJson(data,CompanyInfo::class.java)
                    // toInt throws on a non-numeric file_number, so loadData is then not reached
                    // from this callback.
                    number1 = item.file_number.toInt()
                    number2 = item.file_number.toInt()
                    loadData()
                }
            })
        }
    }

    private fun initView(){
        customAdapter = CompanyCustomAdapter(datas)
        rv.layoutManager = GridLayoutManager(this,2)
        rv.adapter = customAdapter
        rv.addItemDecoration(GridDivider(this,1,0xffcccccc.toInt()))
        customAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The ids here are the fixed ones loadData assigns: "11" opens the offline page,
                // "6" fetches a service list, and "5" or "7" open CustomUI with the id as pid.
                if (datas[position].id =="11"){
                    startActivity(Intent(this@CompanyCustomPUI,CompanyInlineUI::class.java).putExtra("pid",datas[position].id))
                }else if (datas[position].id =="6"){
                    // document review opens the detail page of the first service in the list
                    OkGo.get<String>(NetInfo.SERVICES_LIST+"6").execute(object :DataStringCallback(){
                        override fun getData(data: String) {
                            val item =gson.fromJson<List<ServicesDetail>>(data, object :TypeToken<List<ServicesDetail>>(){}.type)
                            startActivity(Intent(this@CompanyCustomPUI,CompanyCustomDetailUI::class.java).putExtra(Constants.EXTRA_DATA,item[0] as Serializable))
                        }
                    })
                }else{
                    startActivity(Intent(this@CompanyCustomPUI,CustomUI::class.java).putExtra("pid",datas[position].id))
                }
            }
        })
    }
    private fun loadData(){

       // Clearing first keeps repeated calls from appending a second set of four entries.
       datas.clear()
        val item1 = ServicesDetail()
        val item2 = ServicesDetail()
        val item3 = ServicesDetail()
        val item4 =ServicesDetail()
        // The counter picks the caption: 0 shows the plain name, -1 adds the unlimited note, and
        // any other value shows the count, so 3 gives "文书定制\n剩余3次".
        when(number1){
            0 -> item1.title = "文书定制"
            -1 -> item1.title = "文书定制\n(不限次数)"
            else -> item1.title = "文书定制\n剩余${number1}次"
        }
        item1.id = "5"
        when(number2){
            0 -> item2.title = "文书审查"
            -1 -> item2.title = "文书审查\n(不限次数)"
            else -> item2.title = "文书审查\n剩余${number2}次"
        }
        item2.id = "6"
        item3.title ="其他文书"
        item3.id ="7"
        item4.title="线下服务"
        item4.id ="11"
        // Insertion order sets grid order, two per row: custom and review share the first row, and
        // other documents and offline service share the second.
        datas.add(item1)
        datas.add(item2)
        datas.add(item3)
        datas.add(item4)
        customAdapter.notifyDataSetChanged()
    }

}
