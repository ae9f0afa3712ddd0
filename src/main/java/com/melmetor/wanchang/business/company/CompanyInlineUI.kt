/*
 * Shows two service entries for a company user. The lawyer-meeting entry opens
 * CompanyLawyerChooseUI right away. The training entry first fetches company info and checks the
 * vip field: any value that is not empty per isEmp and not "0" opens CompanyTrainUI. Otherwise a
 * dialog is shown, and its wording depends on whether the company uid matches the uid stored by
 * SpManager.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_inline_select.*

class CompanyInlineUI:BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inline_select)

        // The toolbar's left button only closes this screen.
        tb_title.setLeftLayoutClickListener {
            finish()
        }

        //与律师见面
        tv_meet.setOnClickListener {
            // Unlike training, meeting a lawyer is opened with no membership check here.
            startActivity(Intent(this@CompanyInlineUI,CompanyLawyerChooseUI::class.java))
        }

        //企业培训
        tv_train.setOnClickListener {
            //如果是快速双击返回
            if(isFastClick()){
                // When isFastClick reports true, the tap is dropped before any request is sent, so
                // a quick double tap does not fetch twice.
                return@setOnClickListener
            }
            // Company info is requested again on every accepted tap. The choice of screen or
            // dialog is made only inside getData, so nothing visible happens until the response is
            // handled.
            OkGo.get<String>(NetInfo.COMPANY_INFO)
                    .execute(object:DataStringCallback(){
                        override fun getData(data: String) {
                            // Only the vip and uid fields of the parsed CompanyInfo drive the
                            // branches below.
                            val companyInfo = Gson().fromJson(data,CompanyInfo::class.java)
                            //子账号登录检测
                            if(companyInfo.vip.isEmp() || companyInfo.vip == "0"){
                                // An equal uid is treated as the main account, which is offered
                                // the CompanyVipUI page. Any other uid is told to ask the main
                                // account to enable membership, and its dialog gives no way
                                // forward.
                                if(companyInfo.uid == SpManager.instance.getCurrentUid()){
                                    //主账号
                                    QMUIDialog.MessageDialogBuilder(this@CompanyInlineUI)
                                            .setTitle("提示")
                                            .setMessage("尊敬的用户您好！律师约见/企业培训功能只有会员可以使用。")
                                            .addAction("取消"){
                                                dialog,_ -> dialog.dismiss()
                                            }
                                            .addAction("前往开通"){ dialog,_ ->
                                                dialog.dismiss()
                                                // The dialog is dismissed before CompanyVipUI is
                                                // started.
                                                startActivity(Intent(this@CompanyInlineUI,CompanyVipUI::class.java))
                                            }
                                            .create().show()
                                }else{
                                    QMUIDialog.MessageDialogBuilder(this@CompanyInlineUI)
                                            .setTitle("提示")
                                            .setMessage("当前账号未开通会员，请联系母账号开通会员后再进行使用")
                                            .addAction("取消"){
                                                dialog,_ -> dialog.dismiss()
                                            }
                                            .addAction("确定"){dialog,_ -> dialog.dismiss()}
                                            .create().show()
                                }
                            }else{
                                // For example, a vip of "1" reaches this line and opens training.
                                startActivity(Intent(this@CompanyInlineUI,CompanyTrainUI::class.java))
                            }
                        }
                    })
        }
    }
}
