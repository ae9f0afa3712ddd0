/*
 * Role choice screen: it registers itself with ActivityUtil, then opens LoginUI or CompanyLoginUI
 * depending on which option is tapped. It never finishes itself, so it stays on the back stack
 * behind either login screen. The lifecycle overrides only call through to the platform and log
 * each callback under one tag.
 */
package com.melmetor.wanchang.business.common

import android.content.Intent
import android.os.Bundle

import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.company.CompanyLoginUI
import com.melmetor.wanchang.util.ActivityUtil
import com.melmetor.wanchang.util.LogUtil

import kotlinx.android.synthetic.main.activity_choose_role.*

class ChooseRoleUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_role)
        initView()
        // The name string is the key this screen is stored under in ActivityUtil, added after the
        // layout and listeners are set up.
        ActivityUtil.pushUI("ChooseRoleUI", this)
    }

    private fun initView() {
        tv_user.setOnClickListener {
            startActivity(
                Intent(this, LoginUI::class.java)
            )
        }
        tv_company.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    CompanyLoginUI::class.java
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.e("tagtag","onResume")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.e("tagtag","onActivityResult")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.e("tagtag","onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("tagtag","onDestroy")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.e("tagtag","onStop")
    }
}
