/*
 * Starts the company login chain. It parses the user profile, stores it in APP and SpManager, and
 * then requests page 1 of the chat list with status 2. Non-data codes and errors only dismiss the
 * dialog, so the chain stops there.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.SpManager
import com.lzy.okgo.model.Response

class LoadInfoCallback(val ui: CompanyLoginUI, activity: Activity) : OtherCodeCallback(activity) {
    override fun otherCode() {
        ui.dialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        ui.dialog.dismiss()
    }

    override fun getData(data: String) {
        val userInfo = ui.gson.fromJson<UserInfo>(data, UserInfo::class.java)
        APP.instance.userInfo = userInfo
        // This must be set before the request, because both chat list callbacks filter and tag
        // rows by currentUid.
        SpManager.instance.currentUid = userInfo.id
        OkGo.get<String>(NetInfo.CHAT_LIST)
                .params("page", 1)
                .params("status", 2)
                .execute(ChatListCacheCallback(this))
    }

}
