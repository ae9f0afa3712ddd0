/*
 * Runs the company membership purchase screen. It loads an icon, descriptive text and the
 * membership levels from the server, then lets the user pick a level and pay for it. Picking a
 * level in VipDialog stores mType, vipTitle and the price, then opens PayDialog2. The pay option
 * chosen there creates an order and either hands it to the WeChat or Alipay SDK or opens
 * CompanyVIPNoPayUI. The order number is kept in order_sn and verified by checkPayOk, which is
 * reached from the Alipay result through mHandler or from the broadcast caught by PayRecevier; a
 * confirmed payment clears order_sn and reloads the screen.
 */
package com.melmetor.wanchang.business.company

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
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.callback.OkPayListener2
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.callback.ParamStringCallBack
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.CompanyVipData
import com.melmetor.wanchang.model.PayWxPay
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.model.VipOrder
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.util.alipay.PayResult
import com.melmetor.wanchang.widget.PayDialog2
import com.melmetor.wanchang.widget.TitleBar
import com.melmetor.wanchang.widget.VipDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

@Suppress("PrivatePropertyName")
class CompanyVipUI : BaseUI() {

    /**
     * Created once in initView. Its listener reads mType and vipTitle at click time, so VipDialog
     * must set them before payDialog.show is called.
     */
    lateinit var payDialog: PayDialog2
    /**
     * Level id sent as the "vip" parameter when an order is created. It starts at 1 and is
     * replaced by the id chosen in VipDialog.
     */
    var mType = 1
    /**
     * Name of the chosen level, copied from the matching VipList entry and passed on to
     * CompanyVIPNoPayUI.
     */
    var vipTitle = ""

    private val PERMISSIONS_REQUEST_CODE = 1002

    var payRecevier: PayRecevier? = null
    /**
     * Loading dialog shown while a payment is being checked. It is created at the end of onCreate,
     * and checkPayOk dereferences it with !!.
     */
    var tipsDialog: QMUITipDialog ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        findViewById<TitleBar>(R.id.tb_vip).title = "企业会员"

        requestPermission()

        if (payRecevier == null) {
            payRecevier = PayRecevier()
            val filter = IntentFilter()
            // Registering for this action means any broadcast carrying it triggers a payment check
            // for the current order_sn. The receiver stays registered until onDestroy.
            filter.addAction("com.melmetor.wanchang.business.user.UserVipUI.PayRecevier")
            registerReceiver(payRecevier, filter)
        }

        initView()

        tipsDialog = WidgetUtil.getPayLoading(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the level data, the button label and the button's click
        // listener are rebuilt whenever the screen comes back, including after returning from a
        // payment app or CompanyVIPNoPayUI.
        loadData()
    }

    private fun initView() {
        findViewById<TitleBar>(R.id.tb_vip).setLeftLayoutClickListener { finish() }

        findViewById<Button>(R.id.btn_company_vip).show()
        findViewById<Button>(R.id.btn_vip).hide()

        // One dialog is shared by all pay routes. The wxPay value chosen in it decides the route:
        // 4 reuses or creates an order and opens CompanyVIPNoPayUI, 1 goes through WeChat, and 2
        // goes through Alipay.
        payDialog = PayDialog2(this)
        payDialog.setListener(object : OkPayListener2 {
            override fun onFinish(wxPay: Int) {
                if (wxPay == 4) {
                    payDialog.dismiss()
                    // Looks up the company's existing orders first; a new order is created only
                    // when none of them fits.
                    OkGo.get<String>(NetInfo.COMPANY_VIP_ORDER_LIST)
                            .execute(object : DataStringCallback() {
                                override fun getData(data: String) {
                                    // An empty body or the literal text "null" both count as
                                    // having no orders and lead straight to creating one.
                                    if (data.isEmp() || data == "null") {
                                        OkGo.post<String>(NetInfo.VIP_ORDER_CREATE)
                                                .params("vip", mType)
                                                .params("pay_type", "4")
                                                .params("order_type", "2")
                                                .execute(object : DataStringCallback() {
                                                    override fun getData(data: String) {
                                                        // Stored so a later broadcast can check this order.
                                                        // The existing-order path below passes
                                                        // findOne.order_sn instead and leaves order_sn
                                                        // unchanged.
                                                        order_sn = data
                                                        startActivity(Intent(this@CompanyVipUI, CompanyVIPNoPayUI::class.java)
                                                                .putExtra("orderSn", order_sn)
                                                                .putExtra("vipTitle", vipTitle)
                                                        )

                                                    }

                                                })
                                        return
                                    }


                                    val list = gson.fromJson<List<VipOrder>>(data, object : TypeToken<List<VipOrder>>() {}.type)

                                    // The whole list is scanned, so when several unpaid orders
                                    // match, the last one wins. Example: with mType 3 and orders
                                    // (vip 3, status "0", sn A), (vip 3, status "1", sn B) and
                                    // (vip 2, status "0", sn C), only A matches and is opened.
                                    var finded = false
                                    var findOne = VipOrder()
                                    list.forEach {
                                        // order_status and vip_id are compared as strings, so
                                        // mType is converted with toString.
                                        if (it.order_status == "0" && it.vip_id == mType.toString()) {
                                            finded = true
                                            findOne = it
                                        }
                                    }
                                    if (finded) {
                                        startActivity(Intent(this@CompanyVipUI, CompanyVIPNoPayUI::class.java)
                                                .putExtra("orderSn", findOne.order_sn)
                                                .putExtra("vipTitle", vipTitle)
                                        )
                                    } else {
                                        // No unpaid order of this level was found, so a fresh one
                                        // is created with the same parameters as in the empty-list
                                        // case.
                                        OkGo.post<String>(NetInfo.VIP_ORDER_CREATE)
                                                .params("vip", mType)
                                                .params("pay_type", "4")
                                                .params("order_type", "2")
                                                .execute(object : DataStringCallback() {
                                                    override fun getData(data: String) {
                                                        order_sn = data
                                                        startActivity(Intent(this@CompanyVipUI, CompanyVIPNoPayUI::class.java)
                                                                .putExtra("orderSn", order_sn)
                                                                .putExtra("vipTitle", vipTitle)
                                                        )
                                                    }

                                                })
                                    }

                                }
                            })
                } else if (wxPay == 1) {
                    // WeChat route: create the order, then ask the server for the signed prepay
                    // data for that order_sn.
                    OkGo.post<String>(NetInfo.VIP_ORDER_CREATE)
                            .params("vip", mType)
                            .params("pay_type", "1")
                            .params("order_type", "2")
                            .execute(object : DataStringCallback() {
                                override fun getData(data: String) {
                                    // Saved before the payment call so that checkPayOk, triggered
                                    // later by the broadcast, can verify this order.
                                    order_sn = data
                                    OkGo.post<String>(NetInfo.PAY_WXPAY)
                                            .params("order_sn", data)
                                            .params("order_type", "2")
                                            .execute(object : DataStringCallback() {
                                                override fun getData(data: String) {
                                                    // Every PayReq field except packageValue comes from
                                                    // the server's answer. packageValue is the fixed
                                                    // value the WeChat SDK expects for app payments.
                                                    val wxPay1 = gson.fromJson<PayWxPay>(data, PayWxPay::class.java)
                                                    val api = WXAPIFactory.createWXAPI(this@CompanyVipUI, null)
                                                    api.registerApp("WECHAT_APP_ID_PLACEHOLDER")

                                                    val req = PayReq()
                                                    req.appId = wxPay1.appid
                                                    req.partnerId = wxPay1.mch_id
                                                    req.prepayId = wxPay1.prepay_id
                                                    req.nonceStr = wxPay1.nonce_str
                                                    req.timeStamp = wxPay1.timestamp
                                                    req.packageValue = "Sign=WXPay"
                                                    req.sign = wxPay1.sign

                                                    // The result of sendReq is not read here; for this
                                                    // route, checkPayOk is reached only through
                                                    // PayRecevier.
                                                    api.sendReq(req)
                                                    payDialog.dismiss()

                                                }
                                            })

                                }
                            })


                } else if (wxPay == 2) {
                    // Alipay route: create the order, then fetch the order string that payV2
                    // takes.
                    OkGo.post<String>(NetInfo.VIP_ORDER_CREATE)
                            .params("vip", mType)
                            .params("pay_type", "2")
                            .params("order_type", "2")
                            .execute(object : DataStringCallback() {
                                override fun getData(data: String) {
                                    order_sn = data
                                    OkGo.post<String>(NetInfo.PAY_ALIPAY)
                                            .params("order_sn", data)
                                            .params("order_type", "2")
                                            .execute(object : DataStringCallback() {

                                                override fun getData(data: String) {
                                                    val payRunnable = Runnable {
                                                        val alipay = PayTask(this@CompanyVipUI)
                                                        // payV2 blocks until the Alipay flow ends and
                                                        // returns a map, which PayResult reads in mHandler.
                                                        val result = alipay.payV2(data, true)
                                                        LogUtil.e("tag", result.toString())

                                                        val msg = Message()
                                                        // 1 equals SDK_PAY_FLAG, the only message mHandler
                                                        // handles.
                                                        msg.what = 1
                                                        msg.obj = result
                                                        mHandler.sendMessage(msg)
                                                    }

                                                    // 必须异步调用
                                                    val payThread = Thread(payRunnable)
                                                    payThread.start()
                                                    // Dismissed right after the thread starts, without
                                                    // waiting for the payment outcome.
                                                    payDialog.dismiss()

                                                }
                                            })
                                }
                            })
                }
            }
        })

        findViewById<TitleBar>(R.id.tb_vip).setRightTextClickListener {
            startActivity(Intent(this,CompanyVipListUI::class.java))
        }

    }

    /**
     * Starts three independent requests. Only the last one wires up the purchase button, and it
     * nests the company-info request inside the level-list callback because both results are
     * needed together.
     */
    private fun loadData() {
        OkGo.get<String>(NetInfo.POSTS_INFO)
                .params("symbol", "company_member_icon")
                .execute(object : ParamStringCallBack() {
                    override fun onSuccess(response: Response<String>) {
                        try {
                            // Takes image sources out of the returned HTML. Only the first one is
                            // loaded into the top image; nothing changes when there is none.
                            val elements = PictureUtil.getImgSrc(response.body())
                            LogUtil.e("member_icon","te : " + elements)
                            if (elements != null && elements.isNotEmpty()) {
                                PictureUtil.loadImg(elements[0] as String, findViewById<ImageView>(R.id.iv_top))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

        OkGo.get<String>(NetInfo.POSTS_INFO)
                .params("symbol", "vipqy")
                .execute(object : ParamStringCallBack() {
                    override fun onSuccess(response: Response<String>) {
                        try {
                            var body = response.body()
                            // The JSON sits inside the last content div of the page. i1 points
                            // just past the 21-character opening tag and i2 at the last closing
                            // div. Any exception in this block, such as a bad range in substring
                            // or text that does not parse, is caught, and the views keep their
                            // previous text.
                            val i1 = (body.lastIndexOf("<div class=\"content\">") + "<div class=\"content\">".length)
                            val i2 = body.lastIndexOf("</div>")
                            val substring = body.substring(i1, i2)
                            LogUtil.e("tag","te : " + substring)

                            // Html.fromHtml turns the tags and entities in the extracted text into
                            // plain characters, so gson can parse the result as JSON.
                            var html = Html.fromHtml(substring)
                            body = html.toString()
                            LogUtil.e("tag","te : " + body)
                            Log.e("tag", "te : " + body)
                            val data = gson.fromJson(body, CompanyVipData::class.java)
                            findViewById<TextView>(R.id.tv_1_title).text = data.question.title
                            findViewById<TextView>(R.id.tv_1_content).text = data.question.content
                            findViewById<TextView>(R.id.tv_2_title).text = data.template.title
                            findViewById<TextView>(R.id.tv_2_content).text = data.template.content
                            findViewById<TextView>(R.id.tv_3_title).text = data.vip.title


                            var tv = ""
                            // Builds one bullet line per entry. Example: entries "A" and "B" give
                            // "• A\n• B\n", with a trailing newline.
                            for (bean in data.vip.content) {
                                tv = tv + "• " + bean.content + "\n"
                            }

                            findViewById<TextView>(R.id.tv_3_content).text = tv

                            findViewById<TextView>(R.id.tv_4).text = data.vip.info

                            findViewById<TextView>(R.id.tv_tips_title).text = data.rights.title
                            findViewById<TextView>(R.id.tv_tips).text = data.rights.content

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

        OkGo.get<String>(NetInfo.COMPANY_VIP)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // Level list, kept as temp so the dialog listener below can look up price
                        // and name by id.
                        val temp = gson.fromJson<List<VipList>>(data, object : TypeToken<List<VipList>>() {}.type)



                        OkGo.get<String>(NetInfo.COMPANY_INFO)
                                .execute(object : DataStringCallback() {
                                    override fun getData(data: String) {
                                        val companyInfo = gson.fromJson(data, CompanyInfo::class.java)

                                        // Shows the "activate membership" label when the company's
                                        // vip value is "0" and the "upgrade membership" label
                                        // otherwise.
                                        findViewById<Button>(R.id.btn_company_vip).text = if (companyInfo.vip == "0") "开通会员" else "升级会员"

                                        val newData = ArrayList<VipList>()
                                        temp.forEach {
                                            // Only levels above the current one can be chosen.
                                            // Example: with companyInfo.vip "2", levels 3 and 4
                                            // are clickable and levels 1 and 2 are not. Both ids
                                            // must be integer text, or toInt throws.
                                            it.clickable = it.id.toInt() > companyInfo.vip.toInt()
                                            newData.add(it)
                                        }
                                        // A new dialog is built on every loadData. The button
                                        // listener set below replaces the previous one, so the
                                        // button always opens the latest list.
                                        val dialog = VipDialog(this@CompanyVipUI, newData)
                                        dialog.setListener(object : OkIListener {
                                            override fun onFinish(type: Int) {
                                                // Level "4" is treated as the top level: the dialog
                                                // closes with a toast and no payment dialog opens.
                                                if (companyInfo.vip == "4") {
                                                    dialog.dismiss()
                                                    ts("已经是最高等级会员了")
                                                    return
                                                }
                                                mType = type
                                                dialog.dismiss()
                                                // Example: choosing type 3 whose discount_price is
                                                // "199.00" gives price 199.0 and
                                                // payDialog.show(199.0). If no entry has the chosen
                                                // id, price stays 0.0 and vipTitle keeps its
                                                // previous value.
                                                var price = 0.0
                                                temp.forEach {
                                                    if (it.id.toInt() == type) {
                                                        price = it.discount_price.toDouble()
                                                        vipTitle = it.vip_name
                                                    }
                                                }
                                                payDialog.show(price)
                                            }
                                        })
                                        findViewById<Button>(R.id.btn_company_vip).setOnClickListener {
                                            dialog.show()
                                        }
                                    }
                                })



                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate so the receiver is not left registered after
        // the activity is destroyed.
        if (payRecevier != null) {
            unregisterReceiver(payRecevier)
        }
    }


    /**
     * Requests both permissions in one call when either is still missing; nothing is asked when
     * both are granted.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            val permissionNum = grantResults.size
            if (permissionNum == 0) {
                return
            }
            grantResults.forEach {
                if (it == -1) return
            }

        }
    }

    /**
     * Declared inner so it can call checkPayOk on this activity. The intent's contents are
     * ignored.
     */
    inner class PayRecevier : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkPayOk()
        }
    }

    /**
     * Number of the order currently being paid. An empty value means there is nothing to check.
     */
    var order_sn = ""

    private fun checkPayOk() {
        // Stops broadcasts or results that arrive when no order is pending, including a second
        // notice after a successful check has already cleared order_sn.
        if (order_sn == "") {
            return
        }
        tipsDialog!!.show()
        // Delayed by 1000 ms and run through mHandler, so the PAY_CHECK request is started from
        // the main thread.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                OkGo.get<String>(NetInfo.PAY_CHECK)
                        .params("order_sn", order_sn)
                        .params("order_type", "2")
                        .execute(object : OtherCodeCallback(this@CompanyVipUI) {
                            // otherCode and onError both close the loading dialog without a toast.
                            // They leave order_sn set, so a later broadcast can check the same
                            // order again.
                            override fun otherCode() {
                                tipsDialog!!.dismiss()
                            }

                            override fun onError(response: Response<String>?) {
                                super.onError(response)
                                tipsDialog!!.dismiss()
                            }

                            override fun getData(data: String) {
                                this@CompanyVipUI.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        tipsDialog!!.dismiss()
                                        ts("支付成功")
                                        // Clearing order_sn stops further checks for the paid
                                        // order, and loadData refreshes the button label and the
                                        // clickable levels for the new level.
                                        order_sn = ""
                                        loadData()
                                    }
                                })

                            }
                        })
            }
        }, 1000)

    }

    @SuppressLint("HandlerLeak")
    internal val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    val resultStatus = payResult.resultStatus
                    // "9000" is the only status treated as success here. Any other status shows a
                    // failure toast and does not check the order.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayOk()
                    } else {
                        ts("支付失败")
                    }
                }
            }
        }
    }
    /**
     * Must match the msg.what set in the Alipay thread. It is read only when a message arrives,
     * which is after construction.
     */
    internal val SDK_PAY_FLAG = 1
}
