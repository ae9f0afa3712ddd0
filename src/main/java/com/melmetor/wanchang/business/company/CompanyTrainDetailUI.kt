/*
 * Shows one order's details, looked up by the order_sn extra, and lets the user cancel the order
 * while its status is still "0". onCreate reads order_sn and then calls loadData. loadData GETs
 * the order, parses the response into OrderDetail with gson, and parses its attribute text as JSON
 * to fill the views. The order status decides whether the cancel-reason row appears and what the
 * button does. A confirmed cancel POSTs the same order_sn, sets RESULT_OK and closes the screen.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.os.Bundle
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_train_detail.*
import org.json.JSONObject

class CompanyTrainDetailUI : BaseUI() {

    /**
     * Both the detail request and the cancel request send this value, so it must be set before
     * loadData runs.
     */
    var order_sn = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_detail)

        tb_meet.setLeftLayoutClickListener {
            finish()
        }

        // This assignment comes before loadData because the request reads order_sn when it is
        // built.
        order_sn = intent.getStringExtra("order_sn")
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.ORDER_VIEW).params("order_sn", order_sn).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val detail = gson.fromJson(data, OrderDetail::class.java)
                tb_meet.setTitle(detail.product_title)
                // attribute holds JSON as a string inside the response, and optString returns an
                // empty string for a missing key, so absent fields show as blank text.
                val attribute = JSONObject(detail.attribute)
                tv_date.text = attribute.optString("date")
                // A time of "0" picks the first fixed range; any other value, including a missing
                // one, picks the second.
                tv_time.text = if(attribute.optString("time") == "0") "上午9:30-11:30" else "下午14:30-16:30"
                tv_address.text = attribute.optString("address")
                tv_reason.text = attribute.optString("train_people")
                tv_content.text = attribute.optString("train_content")
                tv_phone.text = attribute.optString("train_contact_mobile")
                // Status "4" is the only case that shows the reason row, filled from the remark
                // key.
                if (detail.order_status == "4") {
                    show(ll_cancel)
                    tv_cancel_reason.text = attribute.optString("remark")
                } else {
                    hide(ll_cancel)
                }
                // Only status "0" can still be cancelled; other statuses just show a label
                if (detail.order_status == "0") {
                    show(btn_cancel)
                    btn_cancel.setOnClickListener {
                        // Only the second action sends the cancel request; the first one just
                        // closes the dialog.
                        QMUIDialog.MessageDialogBuilder(this@CompanyTrainDetailUI).setTitle("温馨提示").setMessage("确认取消预约订单？").addAction("否") { dialog, _ -> dialog.dismiss() }.addAction("是") { dialog, _ ->
                            dialog.dismiss()
                            OkGo.post<String>(NetInfo.COMPANY_INLINE_CANCEL).params("order_sn", order_sn).execute(object : DataStringCallback() {
                                override fun getData(data: String) {
                                    ts("取消预约成功")
                                    // RESULT_OK lets the activity that opened this screen know the
                                    // order changed.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            })
                        }.create().show()
                    }
                } else if (detail.order_status == "4") {
                    show(btn_cancel)
                    btn_cancel.text = "已取消预约"
                    // The empty listener leaves the label button tappable but doing nothing.
                    btn_cancel.setOnClickListener { }
                } else {
                    show(btn_cancel)
                    btn_cancel.text = "已确认预约"
                    btn_cancel.setOnClickListener { }
                }
            }
        })
    }
}
