/*
 * A security-centre screen with a back button and a hidden account-deletion entry. The deletion
 * row counts only the clicks for which isFastClick() returns true. On the tenth such click it
 * resets the count and shows a confirmation dialog. Choosing "是" posts NetInfo.USER_DESTROY. On
 * success, the code clears SpManager storage and starts ChooseRoleUI in a fresh task.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class UserSettingSafeUI : BaseUI() {

    /**
     * Number of clicks on the deletion row counted so far. Clicks that do not count leave it
     * unchanged. Only reaching 10 resets it.
     */
    var flag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_safe_center)
        findViewById<TitleBar>(R.id.tb_safe).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })


        findViewById<LinearLayout>(R.id.ll_destroy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isFastClick()) {
                    flag++
                }
                // The count rises by one and resets at 10, so it can never pass 10 unseen. For
                // example, the ninth counted click returns here and the tenth opens the dialog.
                if (flag != 10) {
                    return
                }
                flag = 0
                val destroyDialog = QMUIDialog.MessageDialogBuilder(this@UserSettingSafeUI).setMessage("注销账号后将无法使用该账号登陆，确认是否注销账号？")
                        .addAction("否") { dialog, index -> dialog.dismiss() }
                        .addAction("是") { dialog, index ->
                            OkGo.post<String>(NetInfo.USER_DESTROY)
                                    .execute(object : DataStringCallback() {
                                        override fun getData(data: String) {
                                            SpManager.getInstance().clean()
                                            // Started from the application context, so
                                            // FLAG_ACTIVITY_NEW_TASK is required.
                                            // FLAG_ACTIVITY_CLEAR_TASK removes the existing
                                            // activities, this one included, so Back cannot return
                                            // to the deleted account.
                                            APP.getInstance().applicationContext.startActivity(Intent(APP.getInstance().applicationContext, ChooseRoleUI::class.java)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                        }
                                    })

                        }
                        .create()
                // The dialog closes only through its two buttons, not by a touch outside it.
                destroyDialog.setCanceledOnTouchOutside(false)
                destroyDialog.show()
            }
        })
    }


}
