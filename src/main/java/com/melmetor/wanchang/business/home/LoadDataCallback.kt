/*
 * Parses the service detail into ui.temp, fills four text views and copies the price, then asks
 * USER_INFO separately for the user's remaining quantity.
 */
package com.melmetor.wanchang.business.home

import android.content.Context
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo

/**
 * Fills ConsultUI from the service detail, then shows the paywall dialog when the user has no
 * questions left.
 */
class LoadDataCallback(private val ui: ConsultUI, tag: String, context: Context) : DialogStringCallback(tag, context) {
    override fun getData(data: String) {
        ui.temp = ui.gson.fromJson(data, ServicesDetail::class.java)
        ui.findViewById<TextView>(R.id.tv_content_title).text = "说明"
        ui.findViewById<TextView>(R.id.tv_content_title_tips).text = ui.temp.sub_title
        ui.findViewById<TextView>(R.id.tv_tips_price).text = ui.temp.information
        ui.findViewById<TextView>(R.id.tv_tips).text = ui.temp.description
        // ui.price is set from the detail before the quantity check, so it is in place whether or
        // not the dialog opens.
        ui.price = ui.temp.price
        OkGo.get<String>(NetInfo.USER_INFO).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val user = ui.gson.fromJson(data, UserInfo::class.java)
                // A missing or non-numeric quantity counts as 0, so it also opens the dialog. The
                // isShowing check stops the dialog from opening twice.
                if ((user.quantity?.toIntOrNull() ?: 0) <= 0 && !ui.dialog.isShowing) ui.dialog.show()
            }
        })
    }
}
