/*
 * Binds a mobile number to the account and sets a password in the same step. getCode connects the
 * code-request control to the number field. The submit button checks every field locally, then
 * submit posts the mobile number, SMS code and password. If that post succeeds, a second request
 * fetches the user profile. The profile is stored on the APP instance and saved as JSON, along
 * with the avatar, through SpManager, and then the screen closes.
 */
package com.melmetor.wanchang.business.user

import android.os.Bundle
import android.view.View
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.getCode
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.SpManager
import kotlinx.android.synthetic.main.activity_bind_mobile.*

class UserBindMobileUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)
        tb_bind_mobile.setLeftLayoutClickListener(View.OnClickListener {
            finish()
        })

        getCode(tb_code, et_mobile)

        btn_submit.setOnClickListener(View.OnClickListener {
            // A tap is ignored when isFastClick reports true, so rapid repeats do not send the
            // checks and request again.
            if (isFastClick()) return@OnClickListener
            if (isEmp(et_mobile)) {
                ts("请输入手机号码")
                return@OnClickListener
            }
            if (isEmp(et_sms_code)) {
                ts("请输入短信验证码")
                return@OnClickListener
            }
            if (isEmp(et_pwd)) {
                ts("请输入新密码")
                return@OnClickListener
            }
            if (isEmp(et_pwd_confim)) {
                ts("请重复输入新密码")
                return@OnClickListener
            }
            // Length is measured on et_pwd's text and must be 8 to 20 inclusive: 7 characters
            // fails, 20 passes. This check runs before the match check, so a short matching pair
            // is reported as a length error.
            if (et_pwd.length() < 8 || et_pwd.length() > 20) {
                ts("请输入8~20位长度的密码")
                return@OnClickListener
            }
            // Both strings are compared by content. Only an exact match, including case and
            // spaces, passes.
            if (!(et_pwd.text.toString() == et_pwd_confim.text.toString())) {
                ts("两次输入的密码不一致")
                return@OnClickListener
            }

            submit()
        })
    }

    private fun submit() {
        OkGo.post<String>(NetInfo.USER_MOBILE)
                .params("mobile", et_mobile.text.toString())
                .params("code", et_sms_code.text.toString())
                .params("password", et_pwd.text.toString())
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // The body of the bind response is not used. The profile is fetched again
                        // after the bind succeeds, and that result replaces the cached user.
                        OkGo.get<String>(NetInfo.USER_INFO)
                                .execute(object : DataStringCallback() {
                                    override fun getData(data: String) {
                                        // Both the in-memory copy and the saved copy are written
                                        // before the success toast and finish.
                                        val userInfo = gson.fromJson(data, UserInfo::class.java)
                                        APP.getInstance().userInfo = userInfo
                                        SpManager.getInstance().userInfo = gson.toJson(userInfo)
                                        SpManager.getInstance().avatar = userInfo.avatar
                                        ts("绑定手机号码成功")
                                        finish()
                                    }
                                })
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destruction is passed on to the code-request control that getCode set up.
        tb_code.onDestroy()
    }

}
