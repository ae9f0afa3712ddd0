/*
 * Shows the details of one company meeting order, identified by the "order_sn" intent extra.
 * onCreate wires the title bar's back action and then calls loadData, which fetches the order,
 * reads its attribute JSON into the date, time slot, reason and contact views, and then makes a
 * second request to find the chosen lawyer. The order_status picks how the cancel section and
 * cancel button look. Only status "0" lets the user cancel, which posts to the cancel endpoint and
 * then finishes with RESULT_OK.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.LawyerList
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.widget.BoundImageView
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.json.JSONObject

class CompanyMeetDetailUI : BaseUI(){
    /**
     * Set in onCreate before loadData runs; both the order request and the cancel post send it as
     * "order_sn".
     */
    var order_sn:String = ""
    /**
     * Filled from the order's "choose_lawyer" attribute just before the lawyer list request; that
     * request's callback matches list entries against it.
     */
    var lawyerId:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meet_detail)

        findViewById<TitleBar>(R.id.tb_meet).setLeftLayoutClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        // Must be assigned before loadData, because the request params read order_sn when the
        // request is built.
        order_sn=intent.getStringExtra("order_sn")

        loadData()

    }

    private fun loadData(){
        OkGo.get<String>(NetInfo.ORDER_VIEW).params("order_sn",order_sn).execute(object :DataStringCallback(){
            override fun getData(data: String) {
                var result=gson.fromJson(data, OrderDetail::class.java)
                findViewById<TitleBar>(R.id.tb_meet).setTitle(result.product_title)

                // The attribute field holds a JSON string; optString gives "" for a missing key,
                // so absent fields show as blank text.
                var attr= JSONObject(result.attribute)
                findViewById<TextView>(R.id.tv_date).text=attr.optString("date")
                // Only "0" maps to the morning slot; any other value, including a missing "time",
                // shows the afternoon slot.
                findViewById<TextView>(R.id.tv_time).text=if(attr.optString("time")=="0")
                    "上午9:30-11:30" else "下午14:30-16:30"
                findViewById<TextView>(R.id.tv_address).text="示例企业"
                var reason=attr.optString("reason")
                findViewById<TextView>(R.id.tv_reason).text=reason
                var vis="约见人数："+attr.optString("meet_people")+"\n"+
                        "联系人："+attr.optString("meet_contact_name")+"\n"+
                        "联系电话："+attr.optString("meet_contact_mobile")
                findViewById<TextView>(R.id.tv_vis).text=vis

                // Status "4" is the cancelled state: the cancel section is shown with the "remark"
                // attribute as the reason.
                if(result.order_status=="4"){
                    findViewById<LinearLayout>(R.id.ll_cancel).show()
                    findViewById<TextView>(R.id.tv_cancel_reason).text=attr.optString("remark")
                }else{
                    findViewById<LinearLayout>(R.id.ll_cancel).hide()
                }

                lawyerId=attr.optString("choose_lawyer")
                // Nested inside the order callback so that lawyerId is already set when this
                // response arrives.
                OkGo.get<String>(NetInfo.SERVICES_INLINE_LAWYER_LIST).execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        var result=gson.fromJson<List<LawyerList>>(data, object : TypeToken<List<LawyerList>>() {}.type)
                        for(l in result){
                            // Entries are matched by id against lawyerId; if none match, the
                            // lawyer views keep their layout defaults.
                            if(l.id!=lawyerId)continue

                            PictureUtil.loadAvatar(l.avatar,findViewById<BoundImageView>(R.id.iv_avatar))
                            findViewById<TextView>(R.id.tv_lawyer_name).text=l.name+"     执业"+l.work_year+"年"
                            findViewById<TextView>(R.id.tv_lawyer_content).text=l.description
                            break
                        }
                    }
                })

                // Only status "0" gets a working button, which asks for confirmation before
                // cancelling.
                if(result.order_status=="0"){
                    findViewById<Button>(R.id.btn_cancel).show()
                    findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                        QMUIDialog.MessageDialogBuilder(this@CompanyMeetDetailUI)
                            .setTitle("温馨提示")
                            .setMessage("确认取消预约订单？")
                            .addAction("否") { dialog, index -> dialog.dismiss() }
                            .addAction("是") { dialog, index ->
                                dialog.dismiss()
                                OkGo.post<String>(NetInfo.COMPANY_INLINE_CANCEL)
                                    .params("order_sn",order_sn)
                                    .execute(object :DataStringCallback(){
                                        override fun getData(data: String) {
                                            // Runs only when the cancel call reaches getData;
                                            // RESULT_OK tells the launching activity that the
                                            // order changed.
                                            ts("取消预约成功")
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                            }
                            .create().show()
                    }
                }else if(result.order_status=="4"){
                    // For a cancelled order the button is shown with a fixed label, and its empty
                    // listener makes taps do nothing.
                    findViewById<Button>(R.id.btn_cancel).show()
                    findViewById<Button>(R.id.btn_cancel).text="已取消预约"
                    findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                    }
                }else{
                    // Every status other than "0" and "4" is shown as confirmed, with an inert
                    // button.
                    findViewById<Button>(R.id.btn_cancel).show()
                    findViewById<Button>(R.id.btn_cancel).text="已确认预约"
                    findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                    }
                }
            }
        })
    }
}
