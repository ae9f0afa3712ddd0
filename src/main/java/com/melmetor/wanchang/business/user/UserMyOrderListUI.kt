/*
 * Builds the order list screen: a toolbar whose back button closes it, and a tab bar above a pager
 * that holds the in-progress and completed order fragments.
 */
package com.melmetor.wanchang.business.user

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.MyPagerAdapter
import com.melmetor.wanchang.business.base.BaseUI

import kotlinx.android.synthetic.main.activity_case.*

class UserMyOrderListUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case)
        tb_case.setLeftLayoutClickListener(View.OnClickListener { finish() })
        tb_case.setTitle("我的订单")
        val frags = ArrayList<Fragment>()
        frags.add(UserMyOrderDoingUI())
        frags.add(UserMyOrderCompleteUI())

        val titles = ArrayList<String>()
        titles.add("处理中")
        titles.add("已完成")
        // Titles are matched to fragments by position, so both lists must stay in the same order.
        vp.adapter = MyPagerAdapter(supportFragmentManager, frags, titles)
        tab.setupWithViewPager(vp)
    }
}
