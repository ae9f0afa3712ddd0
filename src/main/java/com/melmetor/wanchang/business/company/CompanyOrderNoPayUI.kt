/*
 * Shows one unpaid order, looked up by its order number, and lets the user either confirm a bank
 * transfer or cancel the order. onCreate reads the order number and starts loadData. loadData
 * fetches the order detail and fills the header, image grid and file list. Only after that
 * succeeds does it fetch the transfer details and set up the action buttons, because the buttons
 * depend on the order status from the first response. Confirming and cancelling both post the
 * order number, and on success they set RESULT_OK and finish.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.FileShowAdapter
import com.melmetor.wanchang.adapter.SimImgAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.model.TransferInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.time
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.widget.BoundImageView
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.json.JSONObject

class CompanyOrderNoPayUI : BaseUI() {
    /**
     * Set once in onCreate before loadData runs; the detail, cancel and confirm requests all send
     * it as "order_sn".
     */
    var orderSn=""
    /**
     * Holds the image URLs taken from the order's comma-separated images field; the image adapter
     * is built on this same list.
     */
    val datas=ArrayList<String>()
    /**
     * Assigned only when the order has images, so it stays uninitialized for orders without them.
     */
    lateinit var adapter:SimImgAdapter
    /**
     * Holds the file entries parsed from the "files" key of the order's attribute JSON; the file
     * adapter is built on this list.
     */
    val fileinfos=ArrayList<FileSimple>()
    /**
     * Like the image adapter, this is assigned only when the attribute JSON yields a non-empty
     * "files" value.
     */
    lateinit var fileAdapter: FileShowAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_no_pay)
        // The caller must put an "orderSn" extra in the intent, because the field is a non-null
        // String.
        orderSn=intent.getStringExtra("orderSn")
        findViewById<TitleBar>(R.id.tb_order_detail).setLeftLayoutClickListener { finish() }
        loadData()
    }
    private fun loadData(){
        // This is the first of two chained requests; the transfer-info request is issued only from
        // inside this callback.
        OkGo.get<String>(NetInfo.ORDER_VIEW)
                .params("order_sn",orderSn)
                .execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        val orderDetail=gson.fromJson(data,OrderDetail::class.java)
                        PictureUtil.loadAvatar(orderDetail.avatar,findViewById<BoundImageView>(R.id.iv_avatar))
                        // The amount is inserted exactly as the server sends it, between the
                        // currency sign and the unit text.
                        findViewById<TextView>(R.id.tv_title).text="待支付金额：￥${orderDetail.amount}元"
                        findViewById<TitleBar>(R.id.tb_order_detail).setTitle(orderDetail.product_title)
                        findViewById<TextView>(R.id.tv_time).text=time(orderDetail.created_at)
                        findViewById<TextView>(R.id.tv_content).text=orderDetail.description
                        findViewById<TextView>(R.id.tv_code).text=orderDetail.pay_code
                        findViewById<TextView>(R.id.tv_code_tips).text=orderDetail.pay_tips
                        // The image grid is set up only when there are images, so orders without
                        // images leave the grid with no adapter.
                        if(!isEmp(orderDetail.images)){
                            // Clearing first means a repeated load replaces the list instead of
                            // appending to it.
                            datas.clear()
                            // split keeps empty pieces, so "a.jpg,b.jpg" gives two entries, while
                            // "a.jpg," gives "a.jpg" plus one empty string.
                            for(f in orderDetail.images.split(",")){
                                datas.add(f)
                            }
                            adapter= SimImgAdapter(this@CompanyOrderNoPayUI,datas)
                            findViewById<RecyclerView>(R.id.rv_img).adapter=adapter
                            // This lays the images out three per row.
                            findViewById<RecyclerView>(R.id.rv_img).layoutManager=GridLayoutManager(this@CompanyOrderNoPayUI,3)
                            // Nested scrolling is turned off so the grid scrolls with the outer
                            // page instead of on its own.
                            findViewById<RecyclerView>(R.id.rv_img).isNestedScrollingEnabled=false
                        }
                        if (!isEmp(orderDetail.attribute)){
                            // The attribute string must parse as a JSON object, or JSONObject
                            // throws. optString returns an empty string when "files" is absent.
                            val json= JSONObject(orderDetail.attribute).optString("files")
                            if(!isEmp(json)){
                                // The TypeToken keeps the generic List type at runtime, so Gson
                                // builds FileSimple elements rather than maps.
                                val fileinfoTemp: List<FileSimple> = gson.fromJson(
                                        json,
                                        object : TypeToken<List<FileSimple?>?>() {}.type
                                )
                                fileinfos.clear()
                                fileinfos.addAll(fileinfoTemp)
                                // A new adapter is built on each load, wrapping the same fileinfos
                                // list.
                                fileAdapter= FileShowAdapter(fileinfos)
                                findViewById<RecyclerView>(R.id.rv_file).adapter=fileAdapter
                                findViewById<RecyclerView>(R.id.rv_file).layoutManager=LinearLayoutManager(this@CompanyOrderNoPayUI)
                                findViewById<RecyclerView>(R.id.rv_file).isNestedScrollingEnabled=false
                            }
                        }
                        // This request is nested here so orderDetail.order_status is still in
                        // scope when the buttons are chosen below.
                        OkGo.get<String>(NetInfo.COMPANY_TRANSFER_INFO)
                                .execute(object :DataStringCallback(){
                                    override fun getData(data: String) {
                                        val transferInfo=gson.fromJson(data,TransferInfo::class.java)
                                        findViewById<TextView>(R.id.tv_tips).text=transferInfo.tips
                                        findViewById<TextView>(R.id.tv_name).text=transferInfo.name
                                        findViewById<TextView>(R.id.tv_bank).text=transferInfo.bank
                                        findViewById<TextView>(R.id.tv_account).text=transferInfo.account
                                        findViewById<TextView>(R.id.tv_sn).text=transferInfo.number
                                        // Status "5" shows the "payment confirmed" label. The
                                        // cancel button is hidden and the main button gets an
                                        // empty click listener, so tapping it does nothing.
                                        if(orderDetail.order_status=="5"){
                                            findViewById<Button>(R.id.btn_go).text="已确认付款"
                                            findViewById<Button>(R.id.btn_go).show()
                                            findViewById<Button>(R.id.btn_cancel).hide()
                                            findViewById<Button>(R.id.btn_go).setOnClickListener {  }
                                        }else{
                                            // In every other status, both buttons are shown and
                                            // each one asks for confirmation before posting.
                                            findViewById<Button>(R.id.btn_go).text="确认支付"
                                            findViewById<Button>(R.id.btn_cancel).show()
                                            findViewById<Button>(R.id.btn_go).show()
                                            // Answering "no" only closes the dialog. Answering
                                            // "yes" closes it and then posts the cancel request.
                                            findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                                                QMUIDialog.MessageDialogBuilder(this@CompanyOrderNoPayUI)
                                                        .setTitle("温馨提示")
                                                        .setMessage("确认取消订单？")
                                                        .addAction("否"){dialog, index ->
                                                            dialog.dismiss()
                                                        }
                                                        .addAction("是"){dialog, index ->
                                                            dialog.dismiss()
                                                            // Success is handled only in getData; nothing here
                                                            // reacts when the request fails.
                                                            OkGo.post<String>(NetInfo.ORDER_CANCEL)
                                                                    .params("order_sn",orderSn)
                                                                    .execute(object :DataStringCallback(){
                                                                        override fun getData(data: String) {
                                                                            ts("订单取消成功")
                                                                            // RESULT_OK lets the screen that started this one
                                                                            // know the order changed, so it can refresh.
                                                                            setResult(Activity.RESULT_OK)
                                                                            finish()
                                                                        }
                                                                    })
                                                        }
                                                        .create().show()
                                            }
                                            // This confirms that the user has already made the
                                            // transfer; it does not carry out any payment itself.
                                            findViewById<Button>(R.id.btn_go).setOnClickListener {
                                                QMUIDialog.MessageDialogBuilder(this@CompanyOrderNoPayUI)
                                                        .setTitle("温馨提示")
                                                        .setMessage("确认已经付款？")
                                                        .addAction("否"){dialog, index ->
                                                            dialog.dismiss()
                                                        }
                                                        .addAction("是"){dialog, index ->
                                                            dialog.dismiss()
                                                            // The confirm request sends only the order number,
                                                            // the same way the cancel request does.
                                                            OkGo.post<String>(NetInfo.ORDER_CONFIRM)
                                                                    .params("order_sn",orderSn)
                                                                    .execute(object :DataStringCallback(){
                                                                        override fun getData(data: String) {
                                                                            ts("付款确认成功")
                                                                            // Confirming also returns RESULT_OK and closes the
                                                                            // screen, the same as a successful cancel.
                                                                            setResult(Activity.RESULT_OK)
                                                                            finish()
                                                                        }
                                                                    })
                                                        }
                                                        .create().show()
                                            }
                                        }
                                    }
                                })
                    }
                })
    }
}
