/*
 * Fills the consultation screen from the service details reply and keeps its price as old_price
 * and its id as pid. It then requests the company record, which sets the count, the button label
 * and the final price.
 */
package com.melmetor.wanchang.business.company

import android.content.Context
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo

class LoadDataCallback(val ui:CompanyConsultUI, s: String, context: Context) :
    DialogStringCallback(s, context) {
    override fun getData(data: String) {
        ui.temp = ui.gson.fromJson(data, ServicesDetail::class.java)
        ui.findViewById<TextView>(R.id.tv_content_title).text = "说明"
        ui.findViewById<TextView>(R.id.tv_content_title_tips).text = ui.temp.sub_title
        ui.findViewById<TextView>(R.id.tv_tips_price).text = ui.temp.information
        ui.findViewById<TextView>(R.id.tv_tips).text = ui.temp.description
        ui.old_price = ui.temp.price
        ui.pid = ui.temp.id
        // This must run after ui.temp is set, because CompanyInfoLoadCallback reads ui.temp.price
        // to compute the price.
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(CompanyInfoLoadCallback(this))
    }
}
