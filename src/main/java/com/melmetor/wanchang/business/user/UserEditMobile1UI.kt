/*
 * First step of changing the mobile number: the user proves they own the current number with an
 * SMS code. The code control requests a code and starts its countdown only inside the success
 * callback. The next button verifies the code with the server and, on success, opens
 * UserEditMobile2UI under request code 100, passing the verified code as an extra. When that
 * screen returns RESULT_OK, this screen also returns RESULT_OK and closes, so the caller sees the
 * whole flow finish as one.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import kotlinx.android.synthetic.main.activity_edit_mobile_1.*

class UserEditMobile1UI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_mobile_1)
        HideUtil.init(this)

        tb_edit_mobile.setLeftLayoutClickListener(View.OnClickListener {
            finish()
        })

        // Only an empty number is rejected here; the number's format is not checked.
        tb_code.setOnClickListener {
            if (isEmp(et_mobile)) {
                ts("请输入原手机号")
                return@setOnClickListener
            }
            getSmsCode()
        }

        btn_next.setOnClickListener {
            if (isEmp(et_mobile)) {
                ts("请输入原手机号")
                return@setOnClickListener
            }
            if (isEmp(et_sms_code)) {
                ts("请输入验证码")
                return@setOnClickListener
            }
            checkCode()
        }
    }

    private fun checkCode() {
        OkGo.get<String>(NetInfo.PUB_SMS_CHECK)
                .params("mobile", et_mobile.text.toString())
                .params("code", et_sms_code.text.toString())
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // The verified SMS code, not the phone number, is what goes to the next
                        // step under EXTRA_DATA.
                        startActivityForResult(
                                Intent(this@UserEditMobile1UI, UserEditMobile2UI::class.java)
                                        .putExtra(Constants.EXTRA_DATA, et_sms_code.text.toString()),
                                100
                        )
                    }
                })
    }

    private fun getSmsCode() {
        OkGo.get<String>(NetInfo.PUB_SMS_CODE)
                .params("mobile", et_mobile.text.toString())
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // The timer starts only after the server accepts the request, so the
                        // control is not counting down if the request did not succeed.
                        tb_code.startTimer()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user backing out of step two, leaves this screen open so
        // they can try again.
        if (resultCode == RESULT_OK) {
            if(requestCode == 100){
                setResult(RESULT_OK)
                finish()
            }
        }
    }

}
