/*
 * A purchase screen for one paid service (detail id 1): it shows the price, discounted by the
 * user's VIP level, then takes payment through WeChat Pay or Alipay and asks the server to confirm
 * it. onResume calls loadData, which fetches the service detail and then the VIP list to fill in
 * the price, and it also wires the pay button. A tap checks the profile, fetches the VIP list
 * again, opens PayDialog and creates an order whose number is kept in order_sn. The WeChat result
 * comes back as a broadcast to PayRecevier and the Alipay result as a message to mHandler, and
 * both lead to checkPayOk, which only acts once order_sn holds an order.
 */
package com.melmetor.wanchang.business.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import com.alipay.sdk.app.PayTask
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.callback.OkPayListener
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.PayWxPay
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.isOk
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.other.two
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.util.alipay.PayResult
import com.melmetor.wanchang.widget.PayDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_user_buy_question.*

class UserBuyQuestionUI : BaseUI() {
    // Created and registered once in initView, and unregistered in onDestroy only when it is
    // non-null.
    private var payRecevier: PayRecevier? = null
    // Matched against the request code in onRequestPermissionsResult.
    private val PERMISSIONS_REQUEST_CODE = 1002
    // The order number from order creation. It stays empty until an order exists, so checkPayOk
    // does nothing before then, and it is cleared again after a confirmed payment.
    var order_sn = ""
    var tipsDialog: QMUITipDialog? = null
    // Tags the message the Alipay worker thread posts, so mHandler handles only that message.
    private val SDK_PAY_FLAG = 1
    // Inner class so that it can call the activity's checkPayOk. It reacts to any broadcast with
    // the action set in initView and ignores the intent's contents.
    inner class PayRecevier : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            checkPayOk()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_buy_question)
        // Built up front because checkPayOk shows and dismisses it with `!!`, which needs it to be
        // non-null.
        tipsDialog = WidgetUtil.getPayLoading(this@UserBuyQuestionUI)
        initView()
        requestPermission()
    }
    private fun initView(){
        tb_buy_question.setLeftLayoutClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        btn_vip.setOnClickListener{
            startActivity(Intent(this, UserVipUI::class.java))
        }
        iv_top.setOnClickListener {
            startActivity(Intent(this@UserBuyQuestionUI, UserVipUI::class.java))
        }
        iv_close.setOnClickListener {
            rl_top.hide()
        }
        //监听支付结果广播
        if(payRecevier == null){
            payRecevier = PayRecevier()
            val it = IntentFilter()//IntentFilter 为接收的广播设置过滤条件
            it.addAction("com.melmetor.wanchang.business.user.UserBuyQuestionUI.PayRecevier")
            registerReceiver(payRecevier,it)
        }
    }
    override fun onResume() {
        super.onResume()

        // Runs on each return to the screen, so the price is rebuilt after a visit to UserVipUI or
        // UserInfoUI changes the VIP level or profile.
        loadData()
    }
    fun loadData() {
        // The id 1 is appended to the detail path. The VIP list request is nested inside the
        // callback because the price needs detail.price and the discount list together.
        OkGo.get<String>(NetInfo.SERVICES_DETAIL + 1).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                var detail = gson.fromJson(data, ServicesDetail::class.java)

                tv_tips.text = detail.description

                OkGo.get<String>(NetInfo.VIP_LIST).execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        var list = gson.fromJson<MutableList<VipList>>(data, object : TypeToken<MutableList<VipList>>() {

                        }.type)
                        // Requires stored user info here; `!!` throws when there is none.
                        var userInfo = APP.instance.getUserInfo()!!
                        if (userInfo.vip == "0") {
                            // A vip value of "0" shows the undiscounted price, for example
                            // "100.0元".
                            tv_price.text = detail.price.toDouble().toString()+"元"
                        } else {
                            // Uses the entry whose id equals the user's vip level. With price 100
                            // and vip_discount 0.8, two is applied to 80.0 and the result is shown
                            // as "80.0元". If no entry matches, the earlier text stays; if several
                            // match, the last one wins.
                            for (listBean in list) {
                                if (listBean.id == userInfo.vip) {
                                    tv_price.text =
                                        two(detail.price.toDouble() * listBean.vip_discount.toDouble()).toDouble().toString()+"元"
                                }
                            }
                        }
                    }
                })
                // A fresh flag for each loadData call, because each call replaces the click
                // listener. It blocks a second tap while a dialog or request is pending.
                var isShow = false
                btn_pay.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if(isFastClick()){
                            return
                        }
                        if(isShow){
                            return
                        }
                        isShow = true
                        // If no user info is stored, the profile check is skipped and the flow
                        // goes on to the VIP list request.
                        if(APP.instance.getUserInfo() != null){
                            var userInfo = APP.instance.getUserInfo()!!
                            // When isOk is false, the user is asked to complete the profile first
                            // and no order is started. The flag is reset so that a later tap can
                            // try again.
                            if(!userInfo.isOk()){
                                QMUIDialog.MessageDialogBuilder(this@UserBuyQuestionUI)
                                    .setTitle("提示")
                                    .setMessage("请先完善个人资料")
                                    .addAction("取消",object : QMUIDialogAction.ActionListener {
                                        override fun onClick(dialog: QMUIDialog?, index: Int) {
                                            dialog!!.dismiss()
                                        }
                                    })
                                    .addAction("立即前往",object : QMUIDialogAction.ActionListener {
                                        override fun onClick(dialog: QMUIDialog?, index: Int) {
                                            dialog!!.dismiss()
                                            startActivity(
                                                Intent(
                                                    this@UserBuyQuestionUI,
                                                    UserInfoUI::class.java
                                                )
                                            )
                                        }
                                    })
                                    .create().show()
                                isShow = false
                                return
                            }
                        }

                        // The VIP list is fetched again when the button is tapped, so the dialog
                        // uses the discounts as they are now. The flag is reset in both onError
                        // and onSuccess, so the button works again however the request ends.
                        OkGo.get<String>(NetInfo.VIP_LIST).execute(object : DialogStringCallback(this@UserBuyQuestionUI.localClassName,this@UserBuyQuestionUI) {
                            override fun onError(response: Response<String>?) {
                                super.onError(response)
                                isShow = false
                            }
                            override fun onSuccess(response: Response<String>) {
                                super.onSuccess(response)
                                isShow = false
                            }
                            override fun getData(data: String) {
                                var list = gson.fromJson<MutableList<VipList>>(data, object : TypeToken<MutableList<VipList>>() {

                                }.type)
                                var userInfo = APP.instance.getUserInfo()

                                // The listener is set before show, and onFinish receives which
                                // channel the user picked.
                                var dialog = PayDialog(this@UserBuyQuestionUI)
                                dialog.setListener(object :OkPayListener{
                                    override fun onFinish(wxPay: Boolean) {
                                        // pay_type is 1 for WeChat and 2 for Alipay, and vip is
                                        // sent as 0. The response data is the order number, stored
                                        // in order_sn for the later check.
                                        OkGo.post<String>(NetInfo.VIP_ORDER_CREATE).params("vip",0).params("pay_type",if(wxPay) 1 else 2).execute(object : DataStringCallback() {
                                            override fun getData(data: String) {
                                                order_sn = data
                                                if(wxPay){
                                                    // order_type "2" must match the value that
                                                    // checkPayOk sends to PAY_CHECK for the same order.
                                                    OkGo.post<String>(NetInfo.PAY_WXPAY).params("order_sn",data).params("order_type","2").execute(object :DataStringCallback(){
                                                        override fun getData(data: String) {
                                                            var pay = gson.fromJson(data,PayWxPay::class.java)
                                                            // Fills a PayReq from the server-signed fields.
                                                            // sendReq hands control to WeChat, and no result
                                                            // returns here; completion arrives through the
                                                            // PayRecevier broadcast.
                                                            val iwxapi = WXAPIFactory.createWXAPI(this@UserBuyQuestionUI, null)
                                                            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
                                                            val req = PayReq()
                                                            //由微信平台分配的appid
                                                            req.appId = pay.appid
                                                            //商户号，由微信平台分配
                                                            req.partnerId = pay.mch_id
                                                            //微信返回的支付交易会话ID
                                                            req.prepayId =pay.prepay_id
                                                            //随机字符串
                                                            req.nonceStr = pay.nonce_str
                                                            //时间戳
                                                            req.timeStamp = pay.timestamp
                                                            //固定值Sign
                                                            req.packageValue = "Sign=WXPay"
                                                            //签名
                                                            req.sign = pay.sign
                                                            iwxapi.sendReq(req)
                                                            dialog.dismiss()
                                                        }
                                                    })
                                                }else{

                                                    // payV2 blocks until Alipay finishes, so it runs on
                                                    // its own thread and passes the result map back
                                                    // through mHandler to the main thread. The
                                                    // order-creation response string is passed in as the
                                                    // order info.
                                                    var runnable = object :Runnable{
                                                        override fun run() {
                                                            val alipay = PayTask(this@UserBuyQuestionUI)
                                                            val result = alipay.payV2(data, true)
                                                            LogUtil.e("tag",result.toString())
                                                            val msg = Message()
                                                            msg.what = SDK_PAY_FLAG
                                                            msg.obj = result
                                                            mHandler.sendMessage(msg)
                                                        }
                                                    }
                                                    val payThread = Thread(runnable)
                                                    payThread.start()
                                                    // Dismissed as soon as the thread starts, without
                                                    // waiting for the payment result.
                                                    dialog.dismiss()
                                                }
                                            }
                                        })
                                    }
                                })
                                // Shows either the single full price or the full price together
                                // with the discounted one, using the same matching rule as in the
                                // price label above.
                                if (userInfo!!.vip == "0") {
                                    dialog.show(detail.price.toDouble())
                                } else {
                                    for (listBean in list) {
                                        if (listBean.id == userInfo.vip) {
                                            dialog.show(detail.price.toDouble(), two(detail.price.toDouble() * listBean.vip_discount.toDouble()).toDouble())

                                        }
                                    }
                                }
                            }

                        })
                    }
                })
            }

        })
    }

    // The no-argument Handler binds to the thread that builds the activity, which is the main
    // thread, so handleMessage can touch the UI. checkPayOk also uses it for its delayed query.
    @SuppressLint("HandlerLeak")
    val mHandler:Handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            if(msg.what == SDK_PAY_FLAG){
                // msg.obj is the map returned by payV2. Any status other than "9000" is treated as
                // a failed payment.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultStatus = payResult.getResultStatus()
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    checkPayOk()
                } else {
                    ts("支付失败")
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the single registerReceiver in initView.
        if (payRecevier != null) { //取消监听支付广播
            unregisterReceiver(payRecevier);
        }
    }

    // If either the phone-state or the storage permission is missing, both are requested together
    // under PERMISSIONS_REQUEST_CODE.
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // 这里申请必要权限，这里申请了存储权限和电话权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }
    // It returns early on an empty result or on any denial, and otherwise does nothing more, so
    // the outcome changes nothing on this screen.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == PERMISSIONS_REQUEST_CODE){
            if (grantResults.isEmpty()) {
                return
            }
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return
                }
            }
        }
    }
    // The shared end point of both payment channels. It waits 1000 ms before asking PAY_CHECK
    // about order_sn. On success it clears order_sn, so repeated broadcasts are ignored, and
    // reloads the price. On otherCode or an error it only hides the dialog and keeps order_sn, so
    // a later call can check again.
    fun checkPayOk(){
        if(order_sn == ""){
            return
        }
        tipsDialog!!.show()
        mHandler.postDelayed(object :Runnable{
            override fun run() {
                OkGo.get<String>(NetInfo.PAY_CHECK).params("order_sn",order_sn)
                    .params("order_type","2").execute(object : OtherCodeCallback(this@UserBuyQuestionUI) {
                        override fun otherCode() {
                            tipsDialog!!.dismiss()
                        }
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            tipsDialog!!.dismiss()
                        }
                        override fun getData(data: String) {
                            // Moves the dialog, the toast and the reload onto the main thread.
                            runOnUiThread {
                                tipsDialog!!.dismiss()

                                ts("支付成功")
                                order_sn = ""
                                loadData()
                            }
                        }
                    })
            }

        },1000)
    }
}
