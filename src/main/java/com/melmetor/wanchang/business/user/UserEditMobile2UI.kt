/*
 * Second step of changing the account's mobile number. It takes a code passed in by the previous
 * screen, lets the user request an SMS code for a new number, then submits the new number, the SMS
 * code and the passed-in code together. The send-code button calls the server only when the number
 * field is filled. Its countdown starts only after the server answers through
 * DataStringCallback.getData. Submitting needs both fields filled; on success the screen returns
 * RESULT_OK to its caller and closes.
 */
package com.melmetor.wanchang.business.user

import android.app.Activity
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
import kotlinx.android.synthetic.main.activity_edit_mobile_2.*

class UserEditMobile2UI : BaseUI() {
    // Code handed over by the previous screen under EXTRA_DATA, sent back unchanged as old_code on
    // submit.
    var oldCode = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_mobile_2)
        HideUtil.init(this)
        oldCode = intent.getStringExtra(Constants.EXTRA_DATA)
        tb_edit_mobile.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        tb_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_mobile.isEmp()){
                    ts("请输入新手机号")
                    return
                }
                getSmsCode()
            }

        })
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_mobile.isEmp()){
                    ts("请输入新手机号")
                    return
                }
                if (et_sms_code.isEmp()){
                    ts("请输入验证码")
                    return
                }
                submit()
            }

        })


    }

    private fun submit() {
        // Field values are read at click time, after the click handler has checked that neither is
        // empty.
        OkGo.post<String>(NetInfo.USER_MOBILE).params("mobile",et_mobile.text.toString()).params("code",et_sms_code.text.toString()).params("old_code",oldCode).execute(object :DataStringCallback(){
           override fun getData(data: String) {
               ts("修改手机号码成功")
               setResult(Activity.RESULT_OK)
               finish()
           }
       })
    }

    private fun getSmsCode(){
        OkGo.get<String>(NetInfo.PUB_SMS_CODE).params("mobile",et_mobile.text.toString()).execute(object :DataStringCallback(){
            override fun getData(data: String) {
                // The countdown starts only in the success callback, so a failed send request does
                // not start it.
                tb_code.startTimer()
            }
        })

    }





}
