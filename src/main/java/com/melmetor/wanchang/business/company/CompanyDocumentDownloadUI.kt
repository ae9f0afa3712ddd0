/*
 * Shows a document's thumbnail and e-mails the document to an address the user enters. The
 * document arrives as a serialized PostsList.DataBean in the launching intent and is kept in
 * `data`. Each send tap runs a chain: fetchPrice loads a service detail and then the company info.
 * Non-members get a dialog. Members reach sendEmail, which checks the address and posts it with
 * the document id.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_document_download.*

class CompanyDocumentDownloadUI : BaseUI() {
    // Set in onCreate from the intent extra; reading it earlier throws because it is lateinit.
    // sendEmail reads its id.
    lateinit var data: PostsList.DataBean
    // Written from the service detail response in fetchPrice; stays 0.0 until that request
    // succeeds.
    var price = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_download)
        initView()
        tb_document_download.setLeftLayoutClickListener { finish() }
        // The cast throws if the extra is missing or of another type, so the screen needs the
        // extra; loadImg below reads `data`.
        data=intent.getSerializableExtra(Constants.EXTRA_DATA) as PostsList.DataBean
        tb_document_download.setRightTextClickListener { }
        PictureUtil.loadImg(data.thumb,iv_show)
        // Prefills the address only when user info is present; the user can still edit it before
        // sending.
        if (APP.instance.getUserInfo()!=null){
            et_email.setText(APP.instance.getUserInfo()!!.email)
        }
        btn_send_email.setOnClickListener {
            // Ignores rapid repeat taps so one tap starts one request chain.
            if (isFastClick()){
                return@setOnClickListener
            }
            fetchPrice()
        }
    }

    // Loads the service price, then checks company membership before sending the e-mail
    private fun fetchPrice() {
        OkGo.get<String>(NetInfo.SERVICES_DETAIL+"15").execute(object :DialogStringCallback(localClassName, this){
            override fun getData(data: String) {
                val servicesDetail= gson.fromJson(data,ServicesDetail::class.java)
                price=servicesDetail.price.toDouble()
                // Runs only after the service detail succeeds, so the membership check always
                // follows a parsed price.
                OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        val companyInfo=gson.fromJson(data,CompanyInfo::class.java)
                        // Empty or "0" counts as non-member; for example vip "1" goes straight to
                        // sendEmail.
                        if (isEmp(companyInfo.vip)||companyInfo.vip=="0")
                        {
                            // The account whose uid matches the company uid is offered a button to
                            // CompanyVipUI; any other account is only told to ask the main account
                            // to open membership.
                            if (companyInfo.uid==SpManager.getInstance().currentUid){
                                QMUIDialog.MessageDialogBuilder(this@CompanyDocumentDownloadUI)
                                        .setTitle("提示")
                                        .setMessage("请开通会员")
                                        .addAction("取消") { dialog, _ -> dialog.dismiss()
                                        }
                                        .addAction("前往开通"  ){ dialog, _ -> dialog.dismiss()
                                            startActivity(Intent(this@CompanyDocumentDownloadUI,CompanyVipUI::class.java))}
                                        .create().show()
                            }else{
                                QMUIDialog.MessageDialogBuilder(this@CompanyDocumentDownloadUI)
                                        .setTitle("提示")
                                        .setMessage("当前账号未开通会员，请联系母账号开通会员后再进行使用")
                                        .addAction("取消") { dialog, _ -> dialog.dismiss()
                                        }
                                        .addAction("确定") { dialog, _ -> dialog.dismiss() }
                                        .create().show()
                            }
                        }else{
                            sendEmail()
                        }
                    }
                })
            }
        })
    }

    // Checks for an empty field before the format check, so an empty field gets its own message.
    fun sendEmail(){
        if (isEmp(et_email)){
            ts("请输入邮箱地址")
            return
        }
        if (!MyUtil.isEmail(et_email.text.toString())){
            ts("请输入正确邮箱地址")
            return
        }
        OkGo.post<String>(NetInfo.PUB_EMAIL_SEND).params("email",et_email.text.toString()).params("id",data.id).execute(object :DialogStringCallback(
            localClassName,this
        ){
            // This `data` is the response string and shadows the DataBean field; on success it
            // only shows a toast.
            override fun getData(data: String) {
                ts("邮件发送成功")
            }
        })
    }

    private fun initView() {

    }

}
