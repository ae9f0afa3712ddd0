/*
 * Password reset by email: the code button checks the address and requests an email code, and the
 * submit button checks every field in a fixed order, showing only the first failing message before
 * posting the reset. The countdown on tb_code and the finish after reset both run in getData
 * callbacks, so they wait for DataStringCallback to deliver data. onDestroy forwards to
 * tb_code.onDestroy so the countdown view is torn down with the activity.
 */
package com.melmetor.wanchang.business.common

import android.os.Bundle
import android.view.View

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.widget.TitleBar

import kotlinx.android.synthetic.main.activity_email_forget.*

/**
 * 忘记密码
 */
class EmailForgetPwdUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_forget)
        HideUtil.init(this@EmailForgetPwdUI)
        findViewById<TitleBar>(R.id.tb_forget_pwd).setLeftLayoutClickListener(View.OnClickListener {
            finish()
        })
        tb_code.setOnClickListener {
            if (isEmp(et_mobile)) {
                ts("请输入邮箱地址")
                return@setOnClickListener
            }
            if (!MyUtil.isEmail(et_mobile.text.toString())) {
                ts("请输入正确的邮箱地址")
                return@setOnClickListener
            }
            // The countdown starts in getData, not on the tap, so it begins only once the response
            // data arrives.
            OkGo.get<String>(NetInfo.PUB_EMAIL_CODE)
                    .params("email", et_mobile.text.toString())
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            tb_code.startTimer()
                        }
                    })
        }
        btn_submit.setOnClickListener {
            if (isEmp(et_mobile)) {
                ts("请输入邮箱地址")
                return@setOnClickListener
            }
            // The address is checked again here because it may have been edited after the code was
            // requested.
            if (!MyUtil.isEmail(et_mobile.text.toString())) {
                ts("请输入正确的邮箱地址")
                return@setOnClickListener
            }
            if (isEmp(et_sms_code)) {
                ts("请输入邮箱验证码")
                return@setOnClickListener
            }
            if (isEmp(et_pwd)) {
                ts("请输入新密码")
                return@setOnClickListener
            }
            if (isEmp(et_pwd_confim)) {
                ts("请重复输入新密码")
                return@setOnClickListener
            }
            // Bounds are inclusive: 8 or 20 characters pass, 7 or 21 fail; this runs before the
            // match check, so a matching pair of 7 characters still stops here.
            if (et_pwd.length() < 8 || et_pwd.length() > 20) {
                ts("请输入8~20位长度的密码")
                return@setOnClickListener
            }
            // Compared as plain strings, so spaces and case count.
            if (et_pwd.text.toString() != et_pwd_confim.text.toString()) {
                ts("两次输入的密码不一致")
                return@setOnClickListener
            }
            submit()
        }
    }

    /*提交验证码修改密码*/
    private fun submit() {
        // Sends code, email and password together; the server ties the code to the address, and on
        // delivered data the screen shows a toast and closes.
        OkGo.post<String>(NetInfo.PUB_RESET_EMAIL)
                .params("code", et_sms_code.text.toString())
                .params("email", et_mobile.text.toString())
                .params("password", et_pwd.text.toString())
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        ts("修改密码成功")
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        tb_code.onDestroy()
    }
}
