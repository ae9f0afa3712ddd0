/*
 * Company sign-in checks that both fields are filled, then posts the credentials to the email or
 * the username endpoint. It stores the returned token, plus the crypt key and iv when present, in
 * SpManager, and hands the user-info request to LoadInfoCallback with this screen. loginApp
 * creates dialog anew for each attempt and any failure dismisses it; touching dialog before the
 * first attempt throws, since it is lateinit. refreshMsgList fetches one conversation's messages
 * by order_sn for RefreshMsgCallback.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.EmailForgetPwdUI
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.LoginData
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.activity_company_login.*

/**
 * @description 企业登录：用户名或邮箱加密码
 */
class CompanyLoginUI : BaseUI() {
    lateinit var dialog: QMUITipDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_login)
        HideUtil.init(this)
        tb_company_login.setLeftLayoutClickListener(View.OnClickListener { onBackPressed() })
        tv_register.setOnClickListener { startActivity(Intent(this, CompanyRegisterUI::class.java)) }
        tv_forget_pwd.setOnClickListener { startActivity(Intent(this, EmailForgetPwdUI::class.java)) }
        btn_login.setOnClickListener {
            // A tap that isFastClick rejects returns before validation and sends nothing.
            if (isFastClick()) return@setOnClickListener
            // The username is checked before the password, so with both fields empty only the
            // first prompt is passed to ts.
            if (et_username.isEmp()) {
                ts("请输入用户名或邮箱")
                return@setOnClickListener
            }
            if (et_pwd.isEmp()) {
                ts("请输入密码")
                return@setOnClickListener
            }
            loginApp()
        }
    }

    /**
     * 含 @ 的按邮箱登录，否则按用户名登录
     */
    private fun loginApp() {
        APP.getInstance().login = true
        dialog = WidgetUtil.getLoginDialog(this)
        dialog.show()
        val name = et_username.text.toString()
        // MyUtil.isEmail chooses the endpoint: an email is sent as co_email and anything else as
        // co_username, and the password goes as co_pass either way.
        val request = if (MyUtil.isEmail(name)) {
            OkGo.post<String>(NetInfo.PUB_CO_LOGIN_EMAIL).params("co_email", name)
        } else {
            OkGo.post<String>(NetInfo.PUB_CO_LOGIN_USERNAME).params("co_username", name)
        }
        request.params("co_pass", et_pwd.text.toString())
                .execute(object : OtherCodeCallback(this) {
                    override fun getData(data: String) {
                        val loginData = gson.fromJson(data, LoginData::class.java)
                        SpManager.getInstance().token = loginData.token
                        // When crypt is absent, the key and iv stored by an earlier login stay in
                        // SpManager.
                        if (loginData.crypt != null) {
                            SpManager.getInstance().key = loginData.crypt.key
                            SpManager.getInstance().iv = loginData.crypt.iv
                        }
                        OkGo.get<String>(NetInfo.USER_INFO)
                                .execute(LoadInfoCallback(this@CompanyLoginUI, this@CompanyLoginUI))
                    }

                    override fun otherCode() {
                        dialog.dismiss()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dialog.dismiss()
                    }
                })
    }

    /**
     * index must be within 0 until datas.size
     */
    fun refreshMsgList(index: Int, datas: List<ChatList.DataBean>) {
        // An index outside datas throws IndexOutOfBoundsException at datas[index], before any
        // request is sent.
        OkGo.get<String>(NetInfo.CHAT_MSG)
                .params("order_sn", datas[index].order_sn)
                .execute(RefreshMsgCallback(this, index, datas, this))
    }
}
