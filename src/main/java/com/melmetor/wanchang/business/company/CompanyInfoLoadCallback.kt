/*
 * Applies the company record to the consultation screen once the service details are loaded. It
 * stores the company uid and consult count, labels the submit button and sets the price. Without a
 * VIP level the price is the service price unchanged. With one, a second request loads the VIP
 * list, and the price is set only when that reply arrives.
 */
package com.melmetor.wanchang.business.company

import android.widget.Button
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.two

class CompanyInfoLoadCallback(val loadCallback: LoadDataCallback) : DataStringCallback() {
    override fun getData(data2: String) {
        val temp2 = loadCallback.ui.gson.fromJson<CompanyInfo>(data2, CompanyInfo::class.java)
        loadCallback.ui.companyUid = temp2.uid
        loadCallback.ui.number = temp2.consult_number.toInt()
        // "-1" marks unlimited consultations, so number is then -1, not 0.
        if (temp2.consult_number == "-1") {
            loadCallback.ui.findViewById<Button>(R.id.btn_submit).text = "提交订单(不限次数)"
        } else {
            if (loadCallback.ui.number == 0) {
                loadCallback.ui.findViewById<Button>(R.id.btn_submit).text = "提交订单(需要购买)"
            } else {
                loadCallback.ui.findViewById<Button>(R.id.btn_submit).text = "提交订单(剩余${loadCallback.ui.number}次)"
            }
        }
        //查询所有vip
        if (temp2.vip == "0" || temp2.vip == "") {
            //没有vip
            loadCallback.ui.price = loadCallback.ui.temp.price
        } else {
            OkGo.get<String>(NetInfo.COMPANY_VIP)
                .execute(object : DataStringCallback() {
                    override fun getData(datavip: String) {
                        //有vip
                        val vipList =
                            loadCallback.ui.gson.fromJson<List<VipList>>(datavip, VipListType().type)
                        var discount = 1.0
                        // With no matching id the discount stays 1.0, and if several match, the
                        // last one wins.
                        vipList.forEach {
                            if (temp2.vip == it.id) {
                                discount = it.vip_discount.toDouble()
                            }
                        }
                        // Example: price "100" and vip_discount "0.8" give 80.0 before two() is
                        // applied.
                        loadCallback.ui.price = (loadCallback.ui.temp.price.toDouble() * discount).two()
                    }
                })
        }
    }
}
