/*
 * Fills the company section of the user screen from the COMPANY_INFO data. It decides between
 * child and parent account by comparing the returned uid with the stored current uid, shows or
 * hides the matching rows, shows the VIP expiry, then chains a COMPANY_VIP request.
 * AvatarClickListener later branches on the account flag written to APP.instance here. The parsed
 * CompanyInfo is handed to CompanyVipCallback to resolve the level name.
 */
package com.melmetor.wanchang.business.user

import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.util.SpManager

class CompanyInfoCallback(val ui: UserUI) : DataStringCallback() {
    override fun getData(data: String) {
        val info = ui.gson.fromJson(data, CompanyInfo::class.java)
        // A uid that differs from the logged-in one marks a sub-account (子账号), so the VIP and
        // record rows are hidden.
        if (info.uid != SpManager.instance.currentUid) {
            ui.view.findViewById<LinearLayout>(R.id.ll_vip).hide()
            val mTvMode = ui.view.findViewById<TextView>(R.id.tv_mode)
            mTvMode.text = "子账号"
            APP.instance.isChildAccount = true
            val tvMyOrderTips = ui.view.findViewById<TextView>(R.id.tv_my_order_tips)
            tvMyOrderTips.text = "企业订单"
            val llRecord = ui.view.findViewById<LinearLayout>(R.id.ll_record)
            llRecord.hide()
        } else {
            // A matching uid is the parent account (母账号), and only this branch shows the
            // manager-user row and attaches its click handler.
            val mTvMode = ui.view.findViewById<TextView>(R.id.tv_mode)
            mTvMode.text = "母账号"
            APP.instance.isChildAccount = false
            val llManagerUser = ui.view.findViewById<LinearLayout>(R.id.ll_manager_user)
            llManagerUser.show()
            ui.view.findViewById<LinearLayout>(R.id.ll_manager_user).setOnClickListener(ManagerUserClickListener(this))
            val tvMyOrderTips = ui.view.findViewById<TextView>(R.id.tv_my_order_tips)
            tvMyOrderTips.text = "企业订单"
            val llRecord = ui.view.findViewById<LinearLayout>(R.id.ll_record)
            llRecord.show()
        }
        // An expiry of "0" is shown as "---"; any other value goes through timeYYYYMMDD.
        if (info.vip_expired == "0") {
            val mTvTime = ui.view.findViewById<TextView>(R.id.tv_time)
            mTvTime.text = "---"
        } else {
            val mTvTime = ui.view.findViewById<TextView>(R.id.tv_time)
            mTvTime.text = timeYYYYMMDD(info.vip_expired)
        }

        OkGo.get<String>(NetInfo.COMPANY_VIP).execute(CompanyVipCallback(this, info))
    }
}
