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

    var message1: MessageDoingUI? = null
    var message2: MessageCompletedUI? = null
    var message3: MessageSystemUI? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_msg, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }


    private fun initView() {
        val fs = ArrayList<Fragment>()
        val ss = ArrayList<String>()
        ss.add("处理中")
        ss.add("已完成")
        ss.add("系统消息")
        message1 = MessageDoingUI()
        message2 = MessageCompletedUI()
        message3 = MessageSystemUI()
        fs.add(message1!!)
        fs.add(message2!!)
        fs.add(message3!!)
        tab.addTab(tab.newTab().setText("处理中"))
        tab.addTab(tab.newTab().setText("已完成"))
        tab.addTab(tab.newTab().setText("系统消息"))
        vp.adapter = MyPagerAdapter(childFragmentManager, fs, ss)
        // setupWithViewPager rebuilds the tabs from the adapter, so the three added above are
        // replaced. fs and ss must keep the same order, because index 2 is assumed elsewhere.
        tab.setupWithViewPager(vp)

        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(st: TabLayout.Tab) {
                // Opening the system tab puts back the plain label, which drops any "(新)" marker
                // set by refreshSystem.
                if (st.position == 2) {
                    st.text = "系统消息"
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
        if (message1 != null)
            message1!!.refresh()
        if (message2 != null) {
            LogUtil.e("tag", "message2!!.refresh()")
            message2!!.refresh()
        }
    }

    /**
     * 服务器有新的系统消息
     */
    fun refreshSystem() {
        // Index 2 is the system-message tab. The "(新)" marker is added only while that tab is not
        // showing, and onTabSelected clears it.
        if (tab.selectedTabPosition != 2)
            tab.getTabAt(2)!!.text = "系统消息(新)"
        // Each page refreshes inside its own try, so an exception in one still lets the others
        // refresh.
        try {
            message1?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            message2?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            message3?.refreshServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
