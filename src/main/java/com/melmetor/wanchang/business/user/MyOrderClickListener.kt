/*
 * Chooses which order list the user centre opens. The choice depends on the stored company mode
 * and the account kind, and runs only after the click and login guards pass.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.company.CompanyOrderListChildUI
import com.melmetor.wanchang.business.company.CompanyOrderListUI
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.SpManager

/** 我的订单 / 企业订单: a child account sees its own company orders, a main account all of them. */
class MyOrderClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick() || checkLogin(ui.activity!!)) return
        val target = when {
            // An empty companyMode is checked first, so isChildAccount matters only in company
            // mode. For example, with a mode set and a child account, CompanyOrderListChildUI
            // opens.
            SpManager.instance.companyMode == "" -> UserMyOrderListUI::class.java
            APP.instance.isChildAccount -> CompanyOrderListChildUI::class.java
            else -> CompanyOrderListUI::class.java
        }
        ui.startActivity(Intent(ui.activity, target))
    }
}
