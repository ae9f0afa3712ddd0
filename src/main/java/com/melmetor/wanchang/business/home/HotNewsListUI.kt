/*
 * Shows a tabbed news screen. On creation it requests the news categories whose pid is 1. When the
 * response arrives, the callback's getData calls initView, which builds one pager page per
 * category behind a fixed recommended page. Until that request succeeds, the pager and tabs stay
 * empty.
 */
package com.melmetor.wanchang.business.home

import android.os.Bundle
import android.support.v4.app.Fragment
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
import kotlinx.android.synthetic.main.activity_case.*

class HotNewsListUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case)
        tb_case.setLeftLayoutClickListener(View.OnClickListener { finish() })
        tb_case.title = "最新资讯"
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.POSTS_CATEGORIES)
            .params("pid", "1")
            .execute(object : DialogStringCallback(localClassName, this) {
                override fun getData(data: String) {
                    initView(data)
                }
            })
    }

    private fun initView(data: String) {
        val fragments: MutableList<Fragment> = ArrayList()
        val titles: MutableList<String> = ArrayList()
        // The response must be a JSON array of CaseType; an empty array leaves only the
        // recommended page.
        val datas = gson.fromJson<List<CaseType>>(data, object : TypeToken<List<CaseType?>?>() {}.type)
        titles.add("推荐")
        val recommendUI = HotNewsRecommendUI()
        fragments.add(recommendUI)
        tab.addTab(tab.newTab().setText("推荐"))
        // Each category page gets its id in its arguments under Constants.EXTRA_DATA, and its
        // title is added at the same index as its fragment, so three categories give four pages
        // with titles and fragments in step.
        for (category in datas) {
            titles.add(category.title)
            val categoryUI = HotNewsUI()
            val bundle = Bundle()
            bundle.putString(Constants.EXTRA_DATA, category.id)
            categoryUI.arguments = bundle
            fragments.add(categoryUI)
            tab.addTab(tab.newTab().setText(category.title))
        }


        val pagerAdapter = MyPagerAdapter(supportFragmentManager, fragments, titles)
        vp.adapter = pagerAdapter
        // setupWithViewPager clears the tab layout and rebuilds its tabs from the pager adapter,
        // so the tabs added by hand above are replaced.
        tab.setupWithViewPager(vp)
    }
}
