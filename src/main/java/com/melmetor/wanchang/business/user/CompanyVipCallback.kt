/*
 * Resolves the company VIP level name: it parses the COMPANY_VIP list, and each entry whose id
 * equals the vip of the CompanyInfo from CompanyInfoCallback writes its vip_name into tv_lv.
 */
package com.melmetor.wanchang.business.user

import android.widget.TextView

import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.VipList

class CompanyVipCallback(private val listener: CompanyInfoCallback, private val temp: CompanyInfo) : DataStringCallback() {
    override fun getData(data: String) {
        val list = listener.ui.gson.fromJson<List<VipList>>(data, CompanyVipListType().type)
        // The loop does not break, so with duplicate ids the last match wins; with no match, tv_lv
        // stays unchanged.
        for (vipList in list) {
            if (vipList.id == temp.vip) {
                val mTvLv = listener.ui.view.findViewById<TextView>(R.id.tv_lv)
                mTvLv.text = vipList.vip_name
            }
        }
    }
}
