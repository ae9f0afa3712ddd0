/*
 * Shows a launch logo chosen by a stored show mode, then after one second fetches PUB_STYLE and
 * routes to the next screen. getData stores the fetched style id as the show mode, so a new style
 * changes the logo only on the next launch. With a non-empty stored token, a USER_REFRESH post
 * runs, and MainUI opens whether it succeeds or fails. With no token, ChooseRoleUI opens.
 * SpManager.init must run before any getInstance call here, and the activity closes early when
 * brought to front or when not the root of its task.
 */
package com.melmetor.wanchang.business.common

import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.PubStyle
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.util.SpManager
import kotlinx.android.synthetic.main.activity_splash.*

import kotlin.concurrent.thread

/**
 * @Description 闪屏
 */
class SplashUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            // 从后台带回前台时直接结束，不重复显示闪屏
            finish()
            return
        }
        // When this activity is not its task's root, the app already has screens below it, so this
        // instance closes instead of running the launch flow again.
        if (!isTaskRoot()) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        //初始化
        SpManager.init(applicationContext)

        // The value "1" picks ic_splash and any other stored value picks the second drawable; the
        // value comes from an earlier launch, since 233 writes it only after the logo is set.
        if(SpManager.getInstance().getNowShowMode().equals("1")){
            iv_logo.setImageResource(R.drawable.ic_splash)
        }else {
            iv_logo.setImageResource(R.drawable.newyear_ic_splash)
        }

        // The delay keeps the logo on screen for at least 1000 ms before any request is sent.
        iv_logo.postDelayed({


            //在手机硬盘的缓存目录下,子线程
            thread {
                // Glide's clearDiskCache must run off the main thread, hence the separate thread.
                Glide.get(this).clearDiskCache()
            }



            OkGo.get<String>(NetInfo.PUB_STYLE)
                    .execute(object : DataStringCallback() {
                        override fun onSuccess(response: Response<String>) {
                            super.onSuccess(response)
                            //先判断有没有已经登录
                            //判断有没有存Token，如果存了认为已经登录了

                            if (!isEmp(SpManager.getInstance().token)) {//不为空
                                //去主界面
                                OkGo.post<String>(NetInfo.USER_REFRESH)
                                        .execute(object :DataStringCallback(){
                                            // The reply data is not used; a successful refresh
                                            // only leads to MainUI.
                                            override fun getData(data: String) {
                                                startActivity(Intent(this@SplashUI, MainUI::class.java))
                                                finish()

                                            }

                                            // With no reply to the refresh the stored login still stands: go on to MainUI.
                                            override fun onError(response: Response<String>?) {
                                                super.onError(response)
                                                startActivity(Intent(this@SplashUI, MainUI::class.java))
                                                finish()
                                            }

                                        })


                            } else {
                                //去选择界面
                                startActivity(Intent(this@SplashUI, ChooseRoleUI::class.java))
                                // Without a token no refresh is sent, and the user goes to role
                                // choice.
                                finish()

                            }
                        }


                        // With no reply (no network, a server error) the launch goes on as after one,
                        // keeping the stored style; a stored login goes straight to MainUI, as its
                        // refresh would fail alike.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            startActivity(Intent(this@SplashUI, if (isEmp(SpManager.getInstance().token)) ChooseRoleUI::class.java else MainUI::class.java))
                            finish()
                        }

                        override fun getData(data: String) {

                            val result = gson.fromJson(data, PubStyle::class.java)
                            // result.id becomes the mode read at 169 on the next launch; e.g. an
                            // id equal to "1" makes that launch show ic_splash.
                            SpManager.getInstance().setNowShowMode(result.id)

                        }

                    })


        }, 1000)





    }
}
