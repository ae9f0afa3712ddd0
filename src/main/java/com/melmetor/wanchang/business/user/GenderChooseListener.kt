/*
 * Listener for SelectGenderDialog on UserInfoUI. The picked type is saved to USER_INFO, and the
 * profile reloads after the reply.
 */
package com.melmetor.wanchang.business.user

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.ts

/** Saves the gender picked in SelectGenderDialog: 1 男, 2 女. */
class GenderChooseListener(val ui: UserInfoUI) : OkIListener {
    override fun onFinish(type: Int) {
        // The type goes out unchanged as the sex value, so 2 posts "2". The profile reloads only
        // after a successful reply.
        OkGo.post<String>(NetInfo.USER_INFO).params("sex", type.toString()).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                ts("修改成功")
                ui.loadData()
            }
        })
    }
}
