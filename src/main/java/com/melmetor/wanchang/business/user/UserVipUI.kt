/*
 * Shows the personal membership page and runs the purchase of a membership tier. Each time the
 * screen resumes, it loads the page content and the tier list and refreshes the stored user info.
 * It then wires the main button to a tier dialog, which passes the chosen tier id and price to a
 * pay dialog. Choosing WeChat or Alipay creates an order on the server, fetches the payment
 * parameters and hands them to the matching SDK. The Alipay result reaches checkPayOk through
 * mHandler, and PayRecevier also calls checkPayOk on any broadcast with its action. order_sn holds
 * the pending order from its creation until a successful server check clears it.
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
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.company.CompanyVipUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.callback.OkPayListener
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.callback.ParamStringCallBack
import com.melmetor.wanchang.model.PayWxPay
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.model.UserVipData
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isOk
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.util.alipay.PayResult
import com.melmetor.wanchang.widget.PayDialog
import com.melmetor.wanchang.widget.TitleBar
import com.melmetor.wanchang.widget.VipDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class UserVipUI:BaseUI(){
    /**
     * Created in initView, so it stays uninitialized when onCreate takes the company-mode
     * redirect.
     */
    lateinit var payDialog:PayDialog
    /**
     * Registered once in initView and unregistered in onDestroy; it stays null on the company-mode
     * path, which is why onDestroy checks it.
     */
    var payRecevier: PayRecevier? = null
    /**
     * Loading dialog shown during the payment check; it is assigned only after initView, and
     * checkPayOk dereferences it with !!.
     */
    var tipsDialog: QMUITipDialog?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any non-empty company mode opens CompanyVipUI instead; returning before setContentView
        // means this instance sets up no views, receiver or dialogs.
        if(SpManager.getInstance().companyMode!="") {
            startActivity(Intent(this, CompanyVipUI::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_vip)
        findViewById<TitleBar>(R.id.tb_vip).setRightLayoutVisibility(View.INVISIBLE)
        requestPermission()
        initView()
        tipsDialog= WidgetUtil.getPayLoading(this)
    }

    /**
     * Runs on every return to the screen, so the button label and tier dialog follow the user's
     * latest level, for example after paying.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun initView(){
        // Fallback tier text; the server's vip post overwrites it when loadData succeeds.
        findViewById<TextView>(R.id.tv_3_content).text = "·钻石会员288/年：免费咨询法律事件1次，即省230元;\n" +
                "·星耀会员488/年：免费咨询法律事件2次，即省548元;\n" +
                "·荣耀会员698/年：免费咨询法律事件3次，即省856元"

        var userInfo= APP.getInstance().userInfo
        if(userInfo!=null){
            // Level "0" shows the open-membership label and any other level shows the upgrade
            // label; level "3" then replaces the label and disables the button.
            findViewById<Button>(R.id.btn_vip).text=if(userInfo.vip=="0")"开通会员" else "升级会员"
            if(userInfo.vip=="3"){
                findViewById<Button>(R.id.btn_vip).text="最高等级"
                findViewById<Button>(R.id.btn_vip).isEnabled=false
            }
        }
        // The guard keeps the receiver from being registered twice.
        if(payRecevier==null) {
            payRecevier = PayRecevier()
            val filter = IntentFilter()
            // Any broadcast with this action runs checkPayOk, which does nothing unless an order
            // number is pending.
            filter.addAction("com.melmetor.wanchang.business.user.UserVipUI.PayRecevier")
            registerReceiver(payRecevier, filter)
        }

        findViewById<TitleBar>(R.id.tb_vip).setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        payDialog= PayDialog(this)
        // Called once a payment method is picked; mType must already hold the tier chosen in the
        // VIP dialog, because it becomes the order's vip parameter.
        payDialog.setListener(object :OkPayListener{
            override fun onFinish(wxPay: Boolean) {
                // pay_type is 1 for WeChat and 2 for Alipay.
                OkGo.post<String>(NetInfo.VIP_ORDER_CREATE)
                    .params("vip",mType)
                    .params("pay_type",if(wxPay) 1 else 2)
                    .execute(object :DataStringCallback(){
                        override fun getData(result: String) {
                            // Stored before payment starts so that checkPayOk can later verify
                            // this exact order.
                            order_sn=result
                            if(wxPay){
                                // order_type "2" is the same value that the later PAY_CHECK
                                // request sends.
                                OkGo.post<String>(NetInfo.PAY_WXPAY)
                                    .params("order_sn",result)
                                    .params("order_type","2")
                                    .execute(object :DataStringCallback(){
                                        override fun getData(result: String) {
                                            // The server's signed fields are copied into PayReq
                                            // unchanged; packageValue is the fixed string that the
                                            // WeChat SDK takes for app payment.
                                            var map=gson.fromJson(result,PayWxPay::class.java)
                                            val msgApi = WXAPIFactory.createWXAPI(this@UserVipUI, null)
                                            msgApi.registerApp("YOUR_WX_APP_ID")
                                            val request = PayReq()
                                            request.appId=map.appid
                                            request.partnerId=map.mch_id
                                            request.prepayId=map.prepay_id
                                            request.nonceStr=map.nonce_str
                                            request.timeStamp=map.timestamp
                                            request.packageValue = "Sign=WXPay"
                                            request.sign=map.sign
                                            msgApi.sendReq(request)

                                            // The dialog closes as soon as the request is handed
                                            // off; this method never sees the payment outcome.
                                            payDialog.dismiss()
                                        }

                                    })
                            }else{
                                OkGo.post<String>(NetInfo.PAY_ALIPAY)
                                    .params("order_sn",result)
                                    .params("order_type","2")
                                    .execute(object :DataStringCallback(){
                                        override fun getData(result: String) {
                                            // payV2 is a blocking call, so it runs on a new
                                            // thread; its result map returns to mHandler as an
                                            // SDK_PAY_FLAG message.
                                            val payRunnable = Runnable {
                                                val alipay = PayTask(this@UserVipUI)
                                                val payMap = alipay.payV2(result, true)
                                                LogUtil.e("tag",payMap.toString())
                                                val msg = Message()
                                                msg.what = SDK_PAY_FLAG
                                                msg.obj = payMap
                                                mHandler.sendMessage(msg)
                                            }

                                            val payThread = Thread(payRunnable)
                                            payThread.start()
                                            // Dismissed right after the thread starts, without
                                            // waiting for payV2.
                                            payDialog.dismiss()
                                        }

                                    })
                            }
                        }
                    })
            }

        })
    }

    /**
     * Starts separate requests whose callbacks fill the page in whatever order they finish; only
     * the tier list and the user info are chained, because the tier dialog needs both.
     */
    internal fun loadData(){

        OkGo.get<String>(NetInfo.POSTS_INFO)
            .params("symbol","member_icon")
            .execute(object : ParamStringCallBack(){
                override fun onSuccess(response: Response<String>) {
                    try{
                        var te =PictureUtil.getImgSrc(response.body())
                        LogUtil.e("member_icon","te : "+te)
                        // Only the first image source is used; a null or empty result leaves the
                        // top image unchanged.
                        if(te!=null&&te.isNotEmpty()){
                            PictureUtil.loadImg(te[0], findViewById(R.id.iv_top))
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })

        OkGo.get<String>(NetInfo.POSTS_INFO)
            .params("symbol","vip")
            .execute(object :ParamStringCallBack(){
                override fun onSuccess(response: Response<String>) {
                    try{
                        var te=response.body()
                        // The marker `<div class="content">` is 21 characters long, so adding 21
                        // skips it; if either marker is missing, lastIndexOf gives -1, substring
                        // throws, and the catch leaves the views as they were.
                        te=te.substring(te.lastIndexOf("<div class=\"content\">")+21,te.lastIndexOf("</div>"))
                        LogUtil.e("tag","te : "+te)
                        // Html.fromHtml turns escaped HTML entities back into plain characters
                        // before Gson parses the JSON.
                        var te1=Html.fromHtml(te).toString()
                        var data=gson.fromJson(te1,UserVipData::class.java)

                        findViewById<TextView>(R.id.tv_1_title).text=data.question.title
                        findViewById<TextView>(R.id.tv_1_content).text=data.question.content
                        findViewById<TextView>(R.id.tv_2_title).text=data.template.title
                        findViewById<TextView>(R.id.tv_2_content).text=data.template.content
                        findViewById<TextView>(R.id.tv_3_title).text=data.vip.title
                        findViewById<TextView>(R.id.tv_3_content).text=data.vip.content
                        findViewById<TextView>(R.id.tv_4).text=data.vip.info
                        findViewById<TextView>(R.id.tv_tips_title).text=data.rights.title
                        findViewById<TextView>(R.id.tv_tips).text=data.rights.content
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })

        OkGo.get<String>(NetInfo.POSTS_INFO)
            .params("symbol","vip")
            .execute(object :ParamStringCallBack(){
                override fun onSuccess(response: Response<String>) {
                    try{
                        var te=response.body()
                        te=te.substring(te.lastIndexOf("<div class=\"content\">")+21,te.lastIndexOf("</div>"))
                        LogUtil.e("tag","te : "+te)
                        var te1=Html.fromHtml(te).toString()
                        var data=gson.fromJson(te1,UserVipData::class.java)

                        findViewById<TextView>(R.id.tv_1_title).text=data.question.title
                        findViewById<TextView>(R.id.tv_1_content).text=data.question.content
                        findViewById<TextView>(R.id.tv_2_title).text=data.template.title
                        findViewById<TextView>(R.id.tv_2_content).text=data.template.content
                        findViewById<TextView>(R.id.tv_3_title).text=data.vip.title
                        findViewById<TextView>(R.id.tv_3_content).text=data.vip.content
                        findViewById<TextView>(R.id.tv_4).text=data.vip.info
                        findViewById<TextView>(R.id.tv_tips_title).text=data.rights.title
                        findViewById<TextView>(R.id.tv_tips).text=data.rights.content
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })

        OkGo.get<String>(NetInfo.VIP_LIST)
            .execute(object :DataStringCallback(){
                override fun getData(result: String) {
                    // Parsed once and used below both for clickability and for price lookup.
                    var temp:List<VipList> = gson.fromJson(result,object :TypeToken<List<VipList>>(){}.type)
                    OkGo.get<String>(NetInfo.USER_INFO)
                        .execute(object :DataStringCallback(){
                            override fun getData(result: String) {
                                var data= gson.fromJson(result, UserInfo::class.java)
                                // Overwrites the app-wide user info, so the button's profile check
                                // below reads this fresh copy.
                                APP.getInstance().userInfo=data

                                var userInfo=APP.getInstance().userInfo
                                if(userInfo!=null){
                                    findViewById<Button>(R.id.btn_vip).text=if(userInfo.vip=="0")"开通会员" else "升级会员"
                                    if(userInfo.vip=="3"){
                                        findViewById<Button>(R.id.btn_vip).text="最高等级"
                                        findViewById<Button>(R.id.btn_vip).isEnabled=false
                                    }
                                }

                                // A new dialog is built each time loadData runs, replacing the one
                                // bound on an earlier resume.
                                var dialog:VipDialog
                                if(userInfo!=null){
                                    var list=ArrayList<VipList>()
                                    for (i in temp){
                                        // Only tiers above the current level can be picked; for
                                        // example, with level "1", tiers 2 and 3 are clickable and
                                        // tier 1 is not.
                                        if(i.id.toInt()>userInfo.vip.toInt()){
                                            i.setClickable(true)

                                        }else{
                                            i.setClickable(false)
                                        }
                                        list.add(i)
                                    }
                                    dialog= VipDialog(this@UserVipUI,list)
                                }else{
                                    // With no user info, every tier keeps whatever clickable state
                                    // it was parsed with.
                                    dialog= VipDialog(this@UserVipUI,temp)
                                }
                                dialog.setListener(object :OkIListener{
                                    override fun onFinish(p: Int) {
                                        // This must be set before payDialog opens, because the
                                        // order request reads mType.
                                        mType=p
                                        dialog.dismiss()

                                        // The price stays 0.0 if no tier id equals p; if several
                                        // match, the last one wins.
                                        var mPrice=0.0
                                        for (i in temp){
                                            if(i.id.toInt()==p){
                                                mPrice=i.discount_price.toDouble()
                                            }
                                        }
                                        payDialog.show(mPrice)
                                    }

                                })

                                // The click listener is attached only after both requests succeed,
                                // and each later loadData replaces it with one bound to the new
                                // dialog.
                                findViewById<Button>(R.id.btn_vip).setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        // A stored but incomplete profile sends the user to
                                        // UserInfoUI first; without any stored user info, the tier
                                        // dialog opens directly.
                                        if(APP.getInstance().userInfo!=null&&!APP.getInstance().userInfo!!.isOk()){
                                            QMUIDialog.MessageDialogBuilder(this@UserVipUI)
                                                .setTitle("提示")
                                                .setMessage("请先完善个人资料")
                                                .addAction("取消",
                                                    QMUIDialogAction.ActionListener { dialog, index -> dialog.dismiss() })
                                                .addAction("立即前往",
                                                    QMUIDialogAction.ActionListener { dialog, index ->
                                                        dialog.dismiss()
                                                        startActivity(Intent(this@UserVipUI,UserInfoUI::class.java))
                                                    })
                                                .create().show()
                                        }else{
                                            dialog.show()
                                        }

                                    }

                                })
                            }

                        })
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when onCreate redirected, since no receiver was registered then.
        if(payRecevier!=null)
            unregisterReceiver(payRecevier)
    }

    /**
     * Matched in onRequestPermissionsResult to pick out this screen's request.
     */
    private val PERMISSIONS_REQUEST_CODE = 1002

    private fun requestPermission(){//动态申请权限
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
            ||ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                PERMISSIONS_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.size == 0) {
                return
            }
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) { //用户不同意权限

                    return
                }
            }
            //用户已经同意该权限

        }
    }

    /**
     * Inner class so that it can call checkPayOk on this activity instance.
     */
    inner class PayRecevier: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            checkPayOk()
        }
    }

    /**
     * Shows the loader, then asks the server one second later whether order_sn is paid; an empty
     * order_sn means nothing is pending, so it returns before showing anything.
     */
    internal fun checkPayOk(){
        if(order_sn=="") return
        tipsDialog!!.show()
        // Posted through mHandler, so the delayed request starts from the thread that created the
        // activity.
        mHandler.postDelayed(object :Runnable{
            override fun run() {
                OkGo.get<String>(NetInfo.PAY_CHECK)
                    .params("order_sn",order_sn)
                    .params("order_type","2")
                    .execute(object :OtherCodeCallback(this@UserVipUI){
                        // A non-success code only closes the loader; order_sn is kept, so a later
                        // broadcast can check the same order again.
                        override fun otherCode() {
                            tipsDialog!!.dismiss()
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            tipsDialog!!.dismiss()
                        }

                        override fun getData(result: String) {
                            // Switches to the UI thread before touching the dialog, the toast and
                            // the views.
                            runOnUiThread(object :Runnable{
                                override fun run() {
                                    tipsDialog!!.dismiss()
                                    ts("支付成功")
                                    // Clearing the order makes any repeated broadcast a no-op, and
                                    // loadData then shows the new level.
                                    order_sn=""
                                    loadData()
                                }

                            })

                        }
                    })
            }

        },1000)

    }

    /**
     * Defaults to tier 1 until the VIP dialog sets it.
     */
    var mType=1
    var order_sn=""

    internal val SDK_PAY_FLAG = 1
    @SuppressLint("HandlerLeak")
    internal val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val map = msg.obj as Map<String, String>
                    val payResult = PayResult(map)
                    val resultStatus = payResult.getResultStatus()
                    // Only result status "9000" leads to the server check; any other status shows
                    // the failure toast, and order_sn stays set.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayOk()
                    } else {
                        ts("支付失败")
                    }
                }
            }
        }
    }
}
