/*
 * Callback for AddressPickTask on UserInfoUI. It joins the picked parts and posts them to
 * USER_INFO, and AddressPickedCallback handles the reply.
 */
package com.melmetor.wanchang.business.user

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.task.AddressPickTask

/** Saves the region picked on the profile, e.g. "广东省 深圳市 南山区". */
class AddressPickCallback(val ui: UserInfoUI) : AddressPickTask.Callback {
    override fun onAddressPicked(province: String, city: String, county: String) {
        // Empty parts are dropped before joining, so a pick with no county gives "广东省 深圳市" with no
        // trailing space.
        val address = listOf(province, city, county).filter { it.isNotEmpty() }.joinToString(" ")
        OkGo.post<String>(NetInfo.USER_INFO).params("address", address).execute(AddressPickedCallback(this))
    }
}
