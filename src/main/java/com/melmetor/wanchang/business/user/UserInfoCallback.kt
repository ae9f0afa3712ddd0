/*
 * Applies the fetched user profile to the user screen. The parsed UserInfo is stored in
 * APP.instance and saved as JSON, along with the avatar, in SpManager. Then the name, avatar, VIP
 * expiry, id and quantity are written to their views. Last, it requests VIP_LIST and passes the
 * same UserInfo to UserVipNameCallback, which maps user.vip to a level name.
 */
package com.melmetor.wanchang.business.user

import android.widget.TextView

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.BoundImageView

class UserInfoCallback(val ui: UserUI) : DataStringCallback() {
    override fun getData(data: String) {
        val user = ui.gson.fromJson(data, UserInfo::class.java)
        // Cached in memory and saved as JSON; both copies are overwritten on each response.
        APP.instance.userInfo = user
        SpManager.instance.userInfo = ui.gson.toJson(user)
        SpManager.instance.avatar = user.avatar
        // The display name falls back to the mobile number when isEmp reports the nickname empty,
        // and the id likewise falls back to "---" below.
        if (isEmp(user.nickname)) {
            val mTvMobile = ui.view.findViewById<TextView>(R.id.tv_mobile)
            mTvMobile.text = user.mobile
        } else {
            val mTvMobile = ui.view.findViewById<TextView>(R.id.tv_mobile)
            mTvMobile.text = user.nickname
        }
        PictureUtil.loadAvatar(user.avatar, ui.view.findViewById<BoundImageView>(R.id.iv_logo))
        // As in CompanyInfoCallback, an expiry of "0" shows "---".
        if (user.vip_expired == "0") {
            val mTvTime = ui.view.findViewById<TextView>(R.id.tv_time)
            mTvTime.text = "---"
        } else {
            val mTvTime = ui.view.findViewById<TextView>(R.id.tv_time)
            mTvTime.text = timeYYYYMMDD(user.vip_expired)
        }
        if (isEmp(user.id)) {
            val mTvNumber = ui.view.findViewById<TextView>(R.id.tv_number)
            mTvNumber.text = "---"
        } else {
            val mTvNumber = ui.view.findViewById<TextView>(R.id.tv_number)
            mTvNumber.text = user.id
        }


        val mTvQua = ui.view.findViewById<TextView>(R.id.tv_qua)
        mTvQua.text = user.quantity

        OkGo.get<String>(NetInfo.VIP_LIST).execute(UserVipNameCallback(this, user))
    }
}
