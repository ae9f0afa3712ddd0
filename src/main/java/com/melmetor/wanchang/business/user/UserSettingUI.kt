/*
 * Settings screen that keeps notification preferences, logs the user out and opens related pages.
 * onCreate first attaches click handlers. It then sets each switch and row from the flags stored
 * in SpManager, and shows or hides account rows based on companyMode and the child-account flag.
 * The switch handlers and the startup sync read and write the same SpManager flags, so what is
 * displayed always follows the stored values.
 */
package com.melmetor.wanchang.business.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.AboutInfoUI
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.business.common.ForgetPwdUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.business.invoice.InvoiceManagerUI
import com.melmetor.wanchang.callback.AllDialogStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.SwitchButton
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class UserSettingUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TitleBar>(R.id.tb_setting).setLeftLayoutClickListener { finish() }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            // In the confirm dialog, "否" only dismisses it. "是" posts the logout request, and the
            // local cleanup happens inside the callback's getData.
            QMUIDialog.MessageDialogBuilder(this@UserSettingUI)
                    .setMessage("确认退出登录")
                    .addAction("否") { dialog, _ -> dialog.dismiss() }
                    .addAction("是") { dialog, _ ->
                        OkGo.post<String>(NetInfo.USER_LOGOUT).execute(object : AllDialogStringCallback(localClassName, this@UserSettingUI) {
                            // Stored preferences are cleared only here. If getData never runs, the
                            // local state and current screen stay as they are.
                            override fun getData(data: String) {
                                // Clearing comes before the restart. ChooseRoleUI is started from
                                // the application context, which is not an Activity, so Android
                                // requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK then removes the old
                                // back stack.
                                SpManager.getInstance().clean()
                                // restart at role selection in a fresh task
                                APP.instance.applicationContext.startActivity(Intent(APP.instance.applicationContext,ChooseRoleUI::class.java).addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            }
                        })


                    }

                    .create()
                    .show()

        }
        findViewById<SwitchButton>(R.id.swb_msg_all).setOnClickListener {
            // The stored flag is flipped first, and the view is redrawn from the new value rather
            // than from the switch's own state. For example, stored true becomes false, so the
            // vibration and sound rows are hidden and the master switch is closed.
            SpManager.getInstance().isMsgNotifyAllowed = !SpManager.getInstance().isMsgNotifyAllowed
            if (!SpManager.getInstance().isMsgNotifyAllowed) {
                hide(findViewById<LinearLayout>(R.id.ll_vir))
                hide(findViewById<LinearLayout>(R.id.ll_sound))
                findViewById<SwitchButton>(R.id.swb_msg_all).closeSwitch()
            } else {
                show(findViewById<LinearLayout>(R.id.ll_vir))
                show(findViewById<LinearLayout>(R.id.ll_sound))
                findViewById<SwitchButton>(R.id.swb_msg_all).openSwitch()
            }
        }
        findViewById<SwitchButton>(R.id.swb_noise).setOnClickListener {
            // Sound and vibration flags are toggled on their own. Hiding their rows through the
            // master switch does not change these stored values.
            SpManager.getInstance().isSoundNotifyAllowed = !SpManager.getInstance().isSoundNotifyAllowed
            if (SpManager.getInstance().isSoundNotifyAllowed) {
                findViewById<SwitchButton>(R.id.swb_noise).openSwitch()
            } else {
                findViewById<SwitchButton>(R.id.swb_noise).closeSwitch()
            }
        }
        findViewById<SwitchButton>(R.id.swb_vir).setOnClickListener {
            SpManager.getInstance().isVirNotifyAllowed = !SpManager.getInstance().isVirNotifyAllowed
            if (SpManager.getInstance().isVirNotifyAllowed) {
                findViewById<SwitchButton>(R.id.swb_vir).openSwitch()
            } else {
                findViewById<SwitchButton>(R.id.swb_vir).closeSwitch()
            }
        }
        // The startup sync repeats the logic of the click handlers so the screen matches storage
        // before any tap. A change to one place has to be made in the other as well.
        if (SpManager.getInstance().isMsgNotifyAllowed) {
            show(findViewById<LinearLayout>(R.id.ll_vir))
            show(findViewById<LinearLayout>(R.id.ll_sound))
            findViewById<SwitchButton>(R.id.swb_msg_all).openSwitch()
        } else {
            hide(findViewById<LinearLayout>(R.id.ll_vir))
            hide(findViewById<LinearLayout>(R.id.ll_sound))
            findViewById<SwitchButton>(R.id.swb_msg_all).closeSwitch()
        }
        if (SpManager.getInstance().isSoundNotifyAllowed) {
            findViewById<SwitchButton>(R.id.swb_noise).openSwitch()
        } else {
            findViewById<SwitchButton>(R.id.swb_noise).closeSwitch()
        }
        if (SpManager.getInstance().isVirNotifyAllowed) {
            findViewById<SwitchButton>(R.id.swb_vir).openSwitch()
        } else {
            findViewById<SwitchButton>(R.id.swb_vir).closeSwitch()
        }
        // An empty companyMode hides the payment-help and safety rows. The change-password row is
        // shown only when userInfo exists.
        if (SpManager.getInstance().companyMode == "") {
            hide(findViewById<LinearLayout>(R.id.ll_pay))
            hide(findViewById<LinearLayout>(R.id.ll_safe))
            if (APP.instance.userInfo != null) {
                show(findViewById<LinearLayout>(R.id.ll_change_pwd))
            }
            findViewById<LinearLayout>(R.id.ll_change_pwd).setOnClickListener {
                // This handler dereferences userInfo directly. An empty mobile number goes to
                // phone binding first, and otherwise the user goes to ForgetPwdUI.
                if (APP.instance.userInfo!!.mobile.isEmp()) {
                    startActivity(Intent(this@UserSettingUI,UserBindMobileUI::class.java))
                }else{
                    startActivity(Intent(this@UserSettingUI,ForgetPwdUI::class.java))
                }
            }

        } else {
            // A non-empty companyMode always hides password change. Child accounts also lose the
            // safety and invoice-manager rows, though their listeners below are still attached.
            hide(findViewById<LinearLayout>(R.id.ll_change_pwd))
            if (APP.instance.isChildAccount) {
                hide(findViewById<LinearLayout>(R.id.ll_safe))
                hide(findViewById<LinearLayout>(R.id.ll_invoice_manager))
            }
        }
        // isFastClick drops repeated taps. The view's context is checked to be an Activity before
        // it is used to start the next screen.
        findViewById<LinearLayout>(R.id.ll_safe).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            if (it.context is Activity) {
                (it.context as Activity).startActivity(Intent(it.context,UserSettingSafeUI::class.java))
            }
        }
        findViewById<LinearLayout>(R.id.ll_use).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            if (it.context is Activity) {
                (it.context as Activity).startActivity(Intent(it.context,UserSettingUseUI::class.java))
            }
        }
        findViewById<LinearLayout>(R.id.ll_invoice_manager).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            if (it.context is Activity) {
                (it.context as Activity).startActivity(Intent(it.context,InvoiceManagerUI::class.java))
            }
        }
        // WebUI receives the POSTS_INFO address with a symbol query selecting the disclaimer text,
        // plus a title for its bar.
        findViewById<LinearLayout>(R.id.ll_mianze).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            startActivity(Intent(this@UserSettingUI,WebUI::class.java).putExtra(Constants.EXTRA_DATA,NetInfo.POSTS_INFO+"?symbol=mianze").putExtra(Constants.TITLE,"免责声明"))
        }
        // This row is hidden when companyMode is empty, so this handler only runs in the non-empty
        // case.
        findViewById<LinearLayout>(R.id.ll_pay).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            startActivity(Intent(this@UserSettingUI,WebUI::class.java).putExtra(Constants.EXTRA_DATA,NetInfo.POSTS_INFO+"?symbol=zhifu").putExtra(Constants.TITLE,"支付帮助"))
        }
        findViewById<LinearLayout>(R.id.ll_version).setOnClickListener {
            if (isFastClick) return@setOnClickListener
            startActivity(Intent(this@UserSettingUI, AboutInfoUI::class.java))
        }
    }


    /**
     * Nothing is refreshed on resume. Preference changes made on other screens appear here only
     * after the activity is created again.
     */
    override fun onResume() {
        super.onResume()
    }
}
