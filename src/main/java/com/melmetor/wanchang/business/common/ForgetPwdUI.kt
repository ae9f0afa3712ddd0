/*
 * Lets the user set a new password with an SMS code, in one of two modes chosen once in onCreate
 * by whether a stored token is non-empty. When logged in, the code button requests USER_SMS
 * without a mobile number, and the mobile field is filled from user info and locked. Otherwise
 * getCode wires the code button to the mobile field. The submit button checks the fields, then
 * submit() posts to USER_PWD or PUB_RESET, picked by isLogin, and closes the screen once data
 * comes back.
 */
package com.melmetor.wanchang.business.common

import android.os.Bundle

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.getCode
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.SpManager
import kotlinx.android.synthetic.main.activity_forget.*

/**
 * @Description 忘记密码
 */
class ForgetPwdUI : BaseUI() {


    // Set once in onCreate before any listener runs; the code-button wiring and submit() both read
    // it to pick their endpoint.
    var isLogin = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        HideUtil.init(this)
        tb_forget_pwd.setLeftLayoutClickListener {
            finish()
        }

        // A non-empty stored token counts as logged in; the token is not checked with the server
        // here.
        isLogin = !isEmp(SpManager.getInstance().token)
        LogUtil.e("tag", "isLogin = $isLogin")


        if (isLogin) {
            // startTimer runs only inside getData, so the countdown starts only when the callback
            // delivers data.
            tb_code.setOnClickListener {
                OkGo.get<String>(NetInfo.USER_SMS)
                        .execute(object : DataStringCallback() {
                            override fun getData(data: String) {
                                tb_code.startTimer()

                            }

                        })

            }
            tb_forget_pwd.setTitle("修改密码")
        } else {
            getCode(tb_code, et_mobile)

        }



        // Checks stop at the first failure, so each tap shows one message; e.g. a 7-character
        // password that matches its confirmation fails the length check before the match check is
        // reached.
        btn_submit.setOnClickListener {

            if (isEmp(et_mobile)) {
                ts("请输入手机号码")
            } else if (isEmp(et_sms_code)) {
                ts("请输入短信验证码")
            } else if (isEmp(et_pwd)) {
                ts("请输入新密码")
            } else if (isEmp(et_pwd_confim)) {
                ts("请重复输入新密码")

            } else if (et_pwd.length() !in 8..20) {
                ts("请输入8~20位长度的密码")
            } else if (et_pwd.text.toString() != et_pwd_confim.text.toString()) {
                ts("两次输入的密码不一致")
            } else {
                submit()
            }

        }
        // The logged-in request in submit() does not send this number, so here the field only has
        // to pass the empty check.
        if (isLogin) {
            //填入当前手机号码并禁止修改
            et_mobile.setText(APP.getInstance().userInfo?.mobile)
            et_mobile.isEnabled = false
        }
    }

    private fun submit() {

        // Both paths call finish only in getData, so on a failed request the screen stays open
        // with its input.
        if (isLogin) {

            //修改密码
            OkGo.post<String>(NetInfo.USER_PWD)
                    .params("code", et_sms_code.text.toString())
                    .params("password", et_pwd.text.toString())
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            ts("修改密码成功")
                            finish()

                        }

                    })

        } else {

            OkGo.post<String>(NetInfo.PUB_RESET)
                    .params("mobile", et_mobile.text.toString())
                    .params("code", et_sms_code.text.toString())
                    .params("password", et_pwd.text.toString())
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            ts("重置密码成功")
                            finish()

                        }

                    })
        }
    }


    // Hands the activity's end to tb_code, whose countdown may have been started by a code
    // request.
    override fun onDestroy() {
        super.onDestroy()
        tb_code.onDestroy()

    }
}
