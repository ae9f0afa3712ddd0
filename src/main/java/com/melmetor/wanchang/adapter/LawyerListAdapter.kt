/*
 * Lists lawyers with avatar, name, years of practice, description, average rating and booking
 * count, and gates the meet button on company membership. A tap on the meet button fetches company
 * info from NetInfo.COMPANY_INFO. When the response has no vip value or vip is "0", a dialog
 * appears whose content depends on whether the company uid equals the current user's uid. The
 * owner is offered the VIP screen, and other accounts are told to ask the main account. Members go
 * straight to CompanyMeetUI, with the lawyer id passed under Constants.EXTRA_DATA.
 */
package com.melmetor.wanchang.adapter

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.company.CompanyMeetUI
import com.melmetor.wanchang.business.company.CompanyVipUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.LawyerList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.one
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class LawyerListAdapter(data: List<LawyerList>?) : BaseQuickAdapter<LawyerList, BaseViewHolder>(R.layout.item_lawyer, data) {

    override fun convert(helper: BaseViewHolder, item: LawyerList) {

        PictureUtil.loadAvatar(item.avatar,helper.getView(R.id.iv_pic))

        helper.setText(R.id.tv_name,item.name+"     执业"+item.work_year+"年")
        // The average rating is total stars divided by the number of ratings, so 45 over 10 gives
        // 4.5. It stays 0.0 when either value is empty or zero, which also keeps the division from
        // running with a zero divisor.
        var star=0.0
        if(item.order_star_all != "" && item.order_star_all.toDouble() != 0.0
                && item.order_star_num != "" && item.order_star_num.toDouble() != 0.0){
            star=item.order_star_all.toDouble()/item.order_star_num.toDouble()
        }

        helper.setText(R.id.tv_info,item.description+"\n评分："+one(star)+"分   预约量："+item.subscribe_count)

        helper.setOnClickListener(R.id.tv_go_meet,object :View.OnClickListener{
            override fun onClick(p0: View?) {
               //判断会员

                OkGo.get<String>(NetInfo.COMPANY_INFO)
                        .execute(object :DataStringCallback(){
                            override fun getData(data: String) {
                                val info = Gson().fromJson(data, CompanyInfo::class.java)

                                if (isEmp(info.vip)||info.vip=="0"){
                                    // Comparing the company uid with the stored current uid
                                    // separates the account that owns the company from
                                    // sub-accounts, which cannot open membership themselves.
                                    if (info.uid == SpManager.instance.currentUid) {
                                        QMUIDialog.MessageDialogBuilder(mContext).setTitle("提示")
                                                .setMessage("尊敬的用户您好！律师约见/企业培训功能只有会员可以使用。")
                                                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                                                .addAction("前往开通") { dialog, _ ->
                                                    dialog.dismiss()
                                                    mContext.startActivity(Intent(mContext, CompanyVipUI::class.java))
                                                }.create().show()
                                    } else {

                                        QMUIDialog.MessageDialogBuilder(mContext).setTitle("提示")
                                                .setMessage("当前账号未开通会员，请联系母账号开通会员后再进行使用")
                                                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                                                .addAction("确定") { dialog, _ -> dialog.dismiss()
                                                }.create().show()
                                    }

                                }else{
                                    mContext.startActivity(Intent(mContext,CompanyMeetUI::class.java)
                                            .putExtra(Constants.EXTRA_DATA,item.id))
                                }
                            }
                        })

            }
        })
    }
}
