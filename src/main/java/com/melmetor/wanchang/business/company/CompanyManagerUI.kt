/*
 * Company management screen whose behaviour depends on a "mode" boolean extra. When mode is true,
 * the info row opens CompanyInfoUI, with repeat taps skipped via isFastClick. When mode is false,
 * the row is hidden.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isFastClick
import kotlinx.android.synthetic.main.activity_company_manager.*

class CompanyManagerUI:BaseUI() {
    var mode:Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_manager)
        // If the extra is missing, the default is true, so the info row stays active.
        mode = intent.getBooleanExtra("mode",true)

        initView()
    }

    private fun initView() {
        tb_company_manager.setLeftLayoutClickListener { finish() }
        if(mode){
            ll_manager_info.setOnClickListener{
                //如果是快速双击返回
                if(isFastClick()){
                    return@setOnClickListener
                }

                // CompanyInfoUI is started only when the row's context is an Activity; any other
                // context makes the tap do nothing.
                if(it.context is Activity){
                    (it.context as Activity).startActivity(Intent(it.context,CompanyInfoUI::class.java))
                }
            }
        }else{
            ll_manager_info.hide()
        }
    }
}
