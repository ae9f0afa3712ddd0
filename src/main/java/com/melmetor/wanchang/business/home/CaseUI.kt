/*
 * Hosts the case screen: a tab bar over a pager whose first page is the recommended list and whose
 * other pages come from a category request. onCreate sets the layout and the back action, then
 * loadData fetches the categories through a dialog-backed callback and passes the raw JSON to
 * initView. initView builds the fragment list and the title list in step, hands both to the pager,
 * and then links the tab bar to it.
 */
package com.melmetor.wanchang.business.home

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.MyPagerAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.CaseType
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.widget.TitleBar

class CaseUI : BaseUI() {


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case)


        findViewById<TitleBar>(R.id.tb_case).setLeftLayoutClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }


        })

        loadData()


    }

    private fun loadData() {
        // Asks for the children of category 6, the same id that CaseRecommendUI sends as cid.
        OkGo.get<String>(NetInfo.POSTS_CATEGORIES)
                .params("pid", "6")
                .execute(object : DialogStringCallback(localClassName, this) {
                    override fun getData(data: String) {
                        initView(data)
                    }
                })

    }

    private fun initView(data: String) {
        var fragments = ArrayList<Fragment>()
        var titles = ArrayList<String>()
        // An empty category list still leaves the fixed recommended page.
        val datas = getGson().fromJson<List<CaseType>>(data, object : TypeToken<List<CaseType>>() {}.type)

        titles.add("推荐")
        fragments.add(CaseRecommendUI())

        findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText("推荐"))
        for (caseType in datas) {

            titles.add(caseType.title)
            var frag = CaseHotUI()
            var bundle = Bundle()
            // Each CaseHotUI receives its category id through its arguments.
            bundle.putString(Constants.EXTRA_DATA, caseType.id)
            frag.arguments = bundle
            fragments.add(frag)
            findViewById<TabLayout>(R.id.tab).addTab(findViewById<TabLayout>(R.id.tab).newTab().setText(caseType.title))
        }




        // fragments and titles are appended in the same order, so entry i of each list describes
        // the same page.
        findViewById<ViewPager>(R.id.vp).adapter = MyPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById<ViewPager>(R.id.vp))
    }


}
