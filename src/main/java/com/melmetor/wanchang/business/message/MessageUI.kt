/*
 * Hosts a three-page message screen (in-progress, completed and system messages), where each page
 * is a child fragment in a ViewPager linked to a TabLayout. initView runs from onActivityCreated
 * and keeps the three pages in fields so that refresh and refreshSystem can reach them later.
 * refresh reloads only the first two pages. refreshSystem reloads all three from the server and
 * marks the tab at index 2 as new unless it is the selected tab. The tab listener clears that mark
 * when the tab is selected.
 */
package com.melmetor.wanchang.business.message

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.MyPagerAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.util.LogUtil
import kotlinx.android.synthetic.main.activity_msg.*

class MessageUI : BaseFragment() {

    // These stay null until initView runs, which is why the refresh methods check them before use.
    var doingUI: MessageDoingUI? = null
    var completedUI: MessageCompletedUI? = null
    var systemUI: MessageSystemUI? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_msg, container, false)
    }

    // The synthetic tab and vp lookups need the fragment's view, which exists only after
    // onCreateView has returned, so setup waits until this point.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    private fun initView() {
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        titles.add("处理中")
        titles.add("已完成")
        titles.add("系统消息")
        doingUI = MessageDoingUI()
        completedUI = MessageCompletedUI()
        systemUI = MessageSystemUI()
        fragments.add(doingUI!!)
        fragments.add(completedUI!!)
        fragments.add(systemUI!!)
        tab.addTab(tab.newTab().setText("处理中"))
        tab.addTab(tab.newTab().setText("已完成"))
        tab.addTab(tab.newTab().setText("系统消息"))
        // childFragmentManager is used because the pages are nested inside this fragment. Entry i
        // of fragments is paired with entry i of titles.
        vp.adapter = MyPagerAdapter(childFragmentManager, fragments, titles)
        // setupWithViewPager rebuilds the tabs from the adapter, so the three added above are
        // replaced. fragments and titles must keep the same order, because index 2 is assumed elsewhere.
        tab.setupWithViewPager(vp)

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selectedTab: TabLayout.Tab) {
                // Selecting index 2 puts back the plain title, which removes the "(new)" suffix
                // that refreshSystem adds.
                if (selectedTab.position == 2) {
                    selectedTab.text = "系统消息"
                }
            }

            override fun onTabUnselected(st: TabLayout.Tab?) {

            }

            override fun onTabReselected(st: TabLayout.Tab?) {
            }
        })
    }

    /**
     * 刷新处理中，已完成页面数据，不刷新系统消息页面
     */
    fun refresh() {
        // These calls leave systemUI untouched, as the doc comment above states.
        if (doingUI != null)
            doingUI!!.refresh()
        if (completedUI != null) {
            LogUtil.e("tag", "completedUI!!.refresh()")
            completedUI!!.refresh()
        }
    }

    /**
     * 服务器有新的系统消息
     */
    fun refreshSystem() {
        // The tab is marked only when the user is not already on it. getTabAt(2)!! relies on the
        // adapter having produced three tabs, and on the view already existing.
        if (tab.selectedTabPosition != 2)
            tab.getTabAt(2)!!.text = "系统消息(新)"
        // Each page refresh has its own try, so an exception in one page does not keep the next
        // page from refreshing.
        try {
            doingUI?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            completedUI?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            systemUI?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
