/*
 * Shows a two-column grid of service items for the category id passed in the "pid" extra, and a
 * pull-down gesture reloads it. The title depends on whether SpManager's companyMode is non-empty,
 * and pid 5, 6 or 7 then overrides it. loadData fetches the list and refills datas in place, which
 * is the same list the adapter renders and the click listener indexes. In company mode with pid
 * "7", a second request fetches company info and passes its file_number to the adapter. Tapping an
 * item opens the company or personal detail screen with that ServicesDetail as EXTRA_DATA.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CustomAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.company.CompanyCustomDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.GridDivider
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_custom.*

class CustomUI : BaseUI() {

    /* =====================================================================
     * 适配器
     * ===================================================================== */
    lateinit var customAdapter: CustomAdapter
    // Category id from the intent. It is appended to the SERVICES_LIST URL, picks the title, and
    // decides whether the company file count is fetched.
    var pid = ""
    var companyUid = ""

    /* =====================================================================
     * 数据集合
     * ===================================================================== */
    val datas = ArrayList<ServicesDetail>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom)
        // Company mode means a non-empty companyMode string. The same test is repeated in the
        // click listener and in loadData.
        if (SpManager.getInstance().companyMode != "") {
            tb_custom.setTitle("企业定制")
        } else {
            tb_custom.setTitle("个人定制")
        }
        pid = intent.getStringExtra("pid")
        // Runs after the mode title is set, so pid 5, 6 and 7 replace it and any other value keeps
        // the mode title.
        when (pid) {
            "5" -> tb_custom.setTitle("文书定制")
            "6" -> tb_custom.setTitle("文书审查")
            "7" -> tb_custom.setTitle("其他文书")
        }

        tb_custom.setLeftLayoutClickListener {
            finish()
        }
        // initView must run first, because loadData's callbacks use the lateinit customAdapter and
        // the pf header.
        initView()
        loadData()
    }


    private fun initView() {
        /* =====================================================================
         * 初始化Adapter
         * ===================================================================== */
        customAdapter = CustomAdapter(datas)
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = customAdapter

        /* =====================================================================
        * 刷新控件
        * ===================================================================== */
        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            /* =====================================================================
             * 下拉
             * ===================================================================== */
            override fun onRefreshBegin(pFrameLayout: PtrFrameLayout?) {
                // The reload starts 500 ms after the pull. The header is released when loadData's
                // request succeeds or fails.
                pf.postDelayed({
                    loadData()
                }, 500)
            }

            // A pull starts a refresh only when PtrDefaultHandler reports the content can be
            // pulled down, so scrolling up inside the list does not trigger a reload.
            override fun checkCanDoRefresh(pFrameLayout: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(pFrameLayout, content, header)
            }
        })

        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)

        rv.addItemDecoration(GridDivider(this, 1, 0xFFCCCCCC.toInt()))

        // Because the adapter shows datas directly, position indexes the same item that was
        // tapped.
        customAdapter.setOnItemClickListener { adapter, _, position ->
            if (SpManager.getInstance().companyMode != "") {
                startActivity(
                    Intent(this, CompanyCustomDetailUI::class.java).putExtra(
                        Constants.EXTRA_DATA,
                        datas[position]
                    )
                )
            } else {
                startActivity(
                    Intent(this, CustomDetailUI::class.java).putExtra(
                        Constants.EXTRA_DATA,
                        datas[position]
                    )
                )
            }
        }
    }

    fun loadData() {
        OkGo.get<String>(NetInfo.SERVICES_LIST + pid).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // ServicesDetail objects and not plain maps.
                val newDatas = gson.fromJson<List<ServicesDetail>>(data, object : TypeToken<List<ServicesDetail>>() {}.type)
                // Clearing and then adding keeps the list identity the adapter holds, and each
                // load fully replaces the old items.
                datas.clear()
                datas.addAll(newDatas)
                customAdapter.notifyDataSetChanged()
                // Releases the pull header when this load came from onRefreshBegin. On the first
                // load from onCreate it is simply called as well.
                pf.refreshComplete()
                if (SpManager.getInstance().companyMode != "") {
                    // Only a company-mode pid "7" list triggers this second request. It starts
                    // after the list is already shown, and its file_number then redraws the grid.
                    if (pid == "7") {
                        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object : DataStringCallback() {
                            override fun getData(data: String) {
                                val companyInfo = gson.fromJson<CompanyInfo>(data, CompanyInfo::class.java)
                                customAdapter.setNum(companyInfo.file_number)
                                customAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                }
            }

            // On failure the grid keeps its previous items; only the refresh header is released.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                pf.refreshComplete()
            }
        })
    }
}
