/*
 * Shows a document's thumbnail from the PostsList.DataBean passed as EXTRA_DATA and sends that
 * document to an email address. The address field is prefilled from the user info cached in APP.
 * Each send tap first reloads user info from the server and stores it in APP and SpManager. It
 * then blocks non-members with a dialog leading to a company or personal VIP screen. Otherwise it
 * validates the address and posts the address and document id under a dialog-style callback.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.company.CompanyVipUI
import com.melmetor.wanchang.business.user.UserVipUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_document_download.*

class DocumentDownloadUI : BaseUI() {

    lateinit var data: PostsList.DataBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_download)
        tb_document_download.setLeftLayoutClickListener {
            finish()
        }

        // The cast assumes the caller put a PostsList.DataBean under EXTRA_DATA. Its thumb feeds
        // the image, and its id is used by the send request.
        data = intent.getSerializableExtra(Constants.EXTRA_DATA) as PostsList.DataBean



        tb_document_download.setRightTextClickListener {

        }

        PictureUtil.loadImg(data.thumb, iv_show)
        // Prefills only when user info is cached; otherwise the field keeps its layout contents.
        if (APP.getInstance().userInfo != null) {
            et_email.setText(APP.getInstance().userInfo!!.email)
        }












        // Every tap refetches user info, so the VIP check uses server state rather than the cached
        // copy.
        btn_send_email.setOnClickListener {
            OkGo.get<String>(NetInfo.USER_INFO).execute(object : DataStringCallback() {
                override fun getData(result: String) {
                    val userInfo = gson.fromJson<UserInfo>(result, UserInfo::class.java)
                    APP.getInstance().userInfo = userInfo
                    // Persists the fresh info as JSON, along with the avatar, so the stored copy
                    // matches what APP now holds.
                    SpManager.getInstance().userInfo = gson.toJson(userInfo)
                    SpManager.getInstance().avatar = userInfo.getAvatar()
                    if (APP.getInstance().userInfo != null) {
                        // Only a vip value of exactly "0" blocks sending; any other value falls
                        // through to the email checks.
                        if (APP.getInstance().userInfo!!.vip == "0") {
                            QMUIDialog.MessageDialogBuilder(this@DocumentDownloadUI)
                                    .setTitle("提示")
                                    .setMessage("请开通会员")
                                    .addAction("取消", QMUIDialogAction.ActionListener { dialog, index ->
                                        dialog.dismiss()
                                    })
                                    .addAction("前往开通", QMUIDialogAction.ActionListener { dialog, index ->
                                        dialog.dismiss()
                                        // Uses the same non-empty companyMode test as elsewhere to
                                        // choose the company or personal VIP screen.
                                        if (SpManager.getInstance().companyMode != "") {
                                            startActivity(Intent(this@DocumentDownloadUI, CompanyVipUI::class.java))
                                        } else {
                                            startActivity(Intent(this@DocumentDownloadUI, UserVipUI::class.java))
                                        }
                                    })
                                    .create().show()
                            // Returns from getData only, so no email request is made while the
                            // dialog is open.
                            return
                        }
                    }
                    // Checks run in order: empty first, then format through MyUtil.isEmail. Each
                    // failure shows a toast and stops.
                    if (et_email.isEmp()) {
                        "请输入邮箱地址".ts()
                        return
                    }

                    if (!MyUtil.isEmail(et_email.text.toString())) {
                        "请输入正确邮箱地址".ts()
                        return
                    }
                    // Here data.id is the activity's DataBean field. The inner getData parameter
                    // also named data shadows it only inside that success callback.
                    OkGo.post<String>(NetInfo.PUB_EMAIL_SEND).params("email", et_email.text.toString()).params("id", data.id).execute(object : DialogStringCallback(localClassName, this@DocumentDownloadUI) {
                        override fun getData(data: String) {
                            "邮件发送成功".ts()
                        }
                    })
                }
            })
        }
    }
}
