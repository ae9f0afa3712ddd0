/*
 * About screen: shows the installed version and opens in-app web pages for the intro, help,
 * license agreement and privacy guide, each through WebUI with a URL and a title passed as extras.
 * Every click first asks isFastClick and does nothing when it returns true. The agreement and
 * privacy links pick a page symbol by whether the stored companyMode is empty, so the two modes
 * see different documents.
 */
package com.melmetor.wanchang.business.common

import android.content.Intent
import android.os.Bundle

import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.onCheck

import kotlinx.android.synthetic.main.activity_app_info.*

/**
 * 关于我们
 */
class AboutInfoUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        initView()
    }

    private fun initView() {
        left_layout.setOnClickListener {
            finish()
        }
        // Flag 0 asks only for basic package data; versionName is read from the installed package,
        // so the label follows the running build.
        val packageInfo = this.packageManager
                .getPackageInfo(this.packageName, 0)
        val versionName = packageInfo.versionName
        tv_version_name.text = "欧伶猪法务 $versionName"

        ll_info_check.setOnClickListener {
            if (isFastClick())return@setOnClickListener
            // Delegates the check to onCheck with this activity and true as arguments.
            onCheck(this,true)
        }
        ll_info_intro.setOnClickListener {
            if (isFastClick())return@setOnClickListener
            startActivity(Intent(this@AboutInfoUI, WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, "${NetInfo.POSTS_INFO}?symbol=co_introduce")
                    .putExtra(Constants.TITLE, "功能介绍"))
        }
        ll_info_help.setOnClickListener {
            if (isFastClick())return@setOnClickListener
            startActivity(Intent(this@AboutInfoUI, WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, "${NetInfo.POSTS_INFO}?symbol=co_help")
                    .putExtra(Constants.TITLE, "帮助中心"))
        }
        tv_1.setOnClickListener {
            if (isFastClick())return@setOnClickListener
            // An empty companyMode gives POSTS_INFO?symbol=agreement; any other value gives
            // POSTS_INFO?symbol=co_agreement.
            val symbol = if (SpManager.getInstance().companyMode == "") "agreement" else "co_agreement"
            startActivity(Intent(this@AboutInfoUI, WebUI::class.java)
                    .putExtra(
                        Constants.EXTRA_DATA,
                        "${NetInfo.POSTS_INFO}?symbol=${symbol}"
                    ).putExtra(Constants.TITLE, "法务软件许可及服务协议"))
        }
        tv_2.setOnClickListener {
            if (isFastClick())return@setOnClickListener
            // Same rule as the agreement link: an empty companyMode selects privacy, anything else
            // co_privacy.
            val symbol = if (SpManager.getInstance().companyMode == "") "privacy" else "co_privacy"
            startActivity(Intent(this@AboutInfoUI, WebUI::class.java)
                    .putExtra(
                        Constants.EXTRA_DATA,
                        "${NetInfo.POSTS_INFO}?symbol=${symbol}"
                    ).putExtra(Constants.TITLE, "隐私保护指引"))
        }
    }
}
