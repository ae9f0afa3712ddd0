/*
 * Drives one screen that switches between phone login and registration, and also starts
 * third-party logins through UMShareAPI. Two int fields hold the state: mode picks the login or
 * register layout, and loginMode picks password or SMS-code login. Every change to either field is
 * followed by refreshUI, which shows or hides the matching views. Clicks on btn_ok check the
 * visible inputs and then call registerApp or the no-argument loginApp. Each login path, phone or
 * third-party, shows the shared dialog, posts to the server, saves the returned token and optional
 * crypt key and iv into SpManager, and ends by requesting user info through loadInfo.
 */
package com.melmetor.wanchang.business.common

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.text.Html
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.BuildConfig
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.LoginData
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.TimeButton
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * @description 登录注册
 */
class LoginUI : BaseUI() {
    /**
     * This is read by refreshUI, by the btn_ok handler and by the SMS-code callback. refreshUI
     * handles only 0 and 1, so any other value leaves the views as they were.
     */
    var mode = 0//0登录界面  1注册界面
    /**
     * Both loginApp overloads share this progress dialog, and they are the only places that assign
     * it. Touching it before any login has started would throw
     * UninitializedPropertyAccessException. Each new login request replaces it with a fresh
     * dialog.
     */
    lateinit var dialog: QMUITipDialog
    /**
     * 0 means password login and 1 means SMS-code login. It only affects the screen while mode is
     * 0, and tv_sms_login flips it between the two values.
     */
    var loginMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, including the calls inside
        // initView and refreshUI.
        setContentView(R.layout.activity_login)
        SpManager.getInstance().companyMode = ""
        HideUtil.init(this)
        ViewCompat.setElevation(findViewById<LinearLayout>(R.id.ll_top), 10f)
        ViewCompat.setElevation(findViewById<TextView>(R.id.btn_ok), 10f)
        // initView runs before refreshUI, so the mobile field is already filled from
        // SpManager.editmobile when the first layout is applied. refreshUI then applies the
        // defaults, mode 0 with loginMode 0, which is password login.
        initUM()
        initView()
        refreshUI()
    }

    /**
     * This config is set on every creation, before any of the three start*Login methods can be
     * reached from a click, so their getPlatformInfo calls run with authorization on user info
     * enabled.
     */
    private fun initUM() {
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(applicationContext).setShareConfig(config)
    }

    /**
     * 刷新UI
     */
    private fun refreshUI() {
        // Each branch sets every toggled view explicitly instead of relying on the previous state.
        // The visible layout therefore depends only on mode and loginMode, however often refreshUI
        // is called. The active tab text gets 0xFFFA8707 and the other tab gets 0xFFF7C173.
        if (mode == 0) {//登录界面
            show(findViewById(R.id.iv_login_line))
            hide(findViewById(R.id.iv_register_line))
            findViewById<TextView>(R.id.tv_login).setTextColor(0xFFFA8707.toInt())
            findViewById<TextView>(R.id.tv_register).setTextColor(0xFFF7C173.toInt())
            hide(findViewById(R.id.tv_register_tips))
            show(findViewById(R.id.tv_forget_pwd))
            show(findViewById(R.id.tv_sms_login))
            // Password mode shows rl_pwd and hides rl_ver_login, and SMS mode does the reverse.
            // The toggle label always names the mode the user would switch to, not the current
            // one.
            if (loginMode == 0) {
                findViewById<TextView>(R.id.tv_sms_login).text = "切换验证码登录"
                show(findViewById(R.id.rl_pwd))
                hide(findViewById(R.id.rl_ver_login))
            } else {
                hide(findViewById(R.id.rl_pwd))
                show(findViewById(R.id.rl_ver_login))
                findViewById<TextView>(R.id.tv_sms_login).text = "切换密码登录"
            }
            hide(findViewById(R.id.rl_ver))
            show(findViewById(R.id.ll_third_login_tips))
            show(findViewById(R.id.ll_third_login))
            hide(findViewById(R.id.rl_pwd_register))
            hide(findViewById(R.id.rl_invite_register))
            findViewById<TextView>(R.id.btn_ok).text = "登录"
        } else if (mode == 1) {//注册界面
            hide(findViewById(R.id.iv_login_line))
            show(findViewById(R.id.iv_register_line))
            findViewById<TextView>(R.id.tv_login).setTextColor(0xFFF7C173.toInt())
            findViewById<TextView>(R.id.tv_register).setTextColor(0xFFFA8707.toInt())
            show(findViewById(R.id.tv_register_tips))
            hide(findViewById(R.id.tv_forget_pwd))
            hide(findViewById(R.id.tv_sms_login))
            show(findViewById(R.id.rl_ver))
            hide(findViewById(R.id.ll_third_login_tips))
            hide(findViewById(R.id.ll_third_login))
            hide(findViewById(R.id.rl_ver_login))
            hide(findViewById(R.id.rl_pwd))
            show(findViewById(R.id.rl_pwd_register))
            show(findViewById(R.id.rl_invite_register))
            findViewById<TextView>(R.id.btn_ok).text = "注册"
        }
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_login).setOnClickListener {
            mode = 0
            refreshUI()
        }
        findViewById<LinearLayout>(R.id.ll_register).setOnClickListener {
            mode = 1
            refreshUI()
        }
        // The watcher is attached before the saved number is put back, so it also receives that
        // restored text.
        findViewById<EditText>(R.id.et_mobile).addTextChangedListener(MobileTextWatcher())
        findViewById<EditText>(R.id.et_mobile).setText(SpManager.getInstance().editmobile)
        // Both code buttons call the same getSmsCode after checking only that the mobile field is
        // not empty. Which countdown starts is decided later, when the response arrives.
        findViewById<TimeButton>(R.id.tb_code).setOnClickListener {
            if (findViewById<EditText>(R.id.et_mobile).isEmp()) {
                ts("请输入手机号码")
                return@setOnClickListener
            }
            getSmsCode()
        }
        findViewById<TimeButton>(R.id.tb_code_login).setOnClickListener {
            if (findViewById<EditText>(R.id.et_mobile).isEmp()) {
                ts("请输入手机号码")
                return@setOnClickListener
            }
            getSmsCode()
        }
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            startActivity(Intent(this@LoginUI, ForgetPwdUI::class.java))
        }
        findViewById<TextView>(R.id.tv_register_tips).text =
                Html.fromHtml("<font color='#2b333e'>点击注册即表示同意</font><font color='#fa8707'>《用户使用协议》</font>")
        findViewById<TextView>(R.id.tv_register_tips).setOnClickListener {
            startActivity(
                Intent(this@LoginUI, WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, "agree")
                    .putExtra(Constants.TITLE, "用户协议")
            )
        }
        // Each listener is given this activity. startQQLogin, startWXLogin and startSinaLogin are
        // public, so code outside this class can start each flow.
        findViewById<ImageView>(R.id.iv_qq).setOnClickListener(QqClickListener(this))
        findViewById<ImageView>(R.id.iv_wechat).setOnClickListener(WechatClickListener(this))
        findViewById<ImageView>(R.id.iv_sina).setOnClickListener(SinaClickListener(this))
        findViewById<TextView>(R.id.tv_sms_login).setOnClickListener {
            // This flips between the two modes, for example (1 + 0) % 2 = 1 and (1 + 1) % 2 = 0.
            loginMode = (1 + loginMode) % 2
            refreshUI()
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The handler returns at once when isFastClick() reports true, before any check or
            // request.
            if (isFastClick()) return@setOnClickListener
            if (mode == 0) {//登录
                if (findViewById<EditText>(R.id.et_mobile).isEmp()) {
                    ts("请输入手机号")
                    return@setOnClickListener
                }
                if (loginMode == 0) {
                    if (findViewById<EditText>(R.id.et_pwd).isEmp()) {
                        ts("请输入密码")
                        return@setOnClickListener
                    }
                    // Length is counted in characters, and the accepted range is 8 to 20
                    // inclusive. A 7-character password is rejected, 8 and 20 pass, and 21 is
                    // rejected. The SMS branch below only checks that the code is not empty.
                    if (findViewById<EditText>(R.id.et_pwd).text.length < 8) {
                        ts("密码的长度不能小于8位")
                        return@setOnClickListener
                    }
                    if (findViewById<EditText>(R.id.et_pwd).text.length > 20) {
                        ts("密码的长度不能大于20位")
                        return@setOnClickListener
                    }
                } else {
                    if (findViewById<EditText>(R.id.et_sms_code_login).isEmp()) {
                        ts("请输入验证码")
                        return@setOnClickListener
                    }
                }
                // The no-argument overload reads loginMode again to pick the password or SMS
                // endpoint, which matches the checks just made.
                loginApp()
            } else {//注册
                if (findViewById<EditText>(R.id.et_mobile).isEmp()) {
                    ts("请输入手机号")
                    return@setOnClickListener
                }
                if (findViewById<EditText>(R.id.et_sms_code).isEmp()) {
                    ts("请输入验证码")
                    return@setOnClickListener
                }
                if (findViewById<EditText>(R.id.et_pwd_register).isEmp()) {
                    ts("请输入密码")
                    return@setOnClickListener
                }
                // Registration applies the same 8 to 20 range to et_pwd_register. The invite field
                // is never checked and is sent as typed, even when empty.
                if (findViewById<EditText>(R.id.et_pwd_register).text.length < 8) {
                    ts("密码的长度不能小于8位")
                    return@setOnClickListener
                }
                if (findViewById<EditText>(R.id.et_pwd_register).text.length > 20) {
                    ts("密码的长度不能大于20位")
                    return@setOnClickListener
                }
                registerApp()
            }
        }
    }

    /**
     * The four register fields are sent as typed. No token is stored here, because a successful
     * registration only returns the user to the login layout.
     */
    private fun registerApp() {
        OkGo.post<String>(NetInfo.PUB_REG)
            .params("mobile", findViewById<EditText>(R.id.et_mobile).text.toString())
            .params("password", findViewById<EditText>(R.id.et_pwd_register).text.toString())
            .params("code", findViewById<EditText>(R.id.et_sms_code).text.toString())
            .params("recommend_id", findViewById<EditText>(R.id.et_invite_register).text.toString())
            .execute(object : DialogStringCallback(localClassName, this) {
                override fun getData(data: String) {
                    ts("注册成功")
                    // This clears the login password field, not the register one, and then
                    // switches to mode 0. The mobile field keeps its text, so the number just
                    // registered is already filled in for login.
                    findViewById<EditText>(R.id.et_pwd).setText("")
                    mode = 0
                    refreshUI()
                }
            })
    }

    /**
     * The mobile number is sent exactly as typed. The click handlers only check that the field is
     * not empty.
     */
    private fun getSmsCode() {
        OkGo.get<String>(NetInfo.PUB_SMS_CODE)
            .params("mobile", findViewById<EditText>(R.id.et_mobile).text.toString())
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    // mode is read when the response arrives, not at click time. If the user
                    // switches tabs while the request is in flight, the other tab's button starts
                    // its countdown.
                    if (mode == 1) {
                        findViewById<TimeButton>(R.id.tb_code).startTimer()
                    } else {
                        findViewById<TimeButton>(R.id.tb_code_login).startTimer()
                    }
                    // When NetInfo.test is set, the raw response text is shown as a toast.
                    if (NetInfo.test) {
                        ts(data)
                    }
                }
            })
    }

    /**
     * Fetches the QQ profile and passes it to the OAuth overload of loginApp with type 1. On error
     * it only prints the stack trace, and cancel does nothing. No dialog exists yet at that point,
     * so neither path leaves one open.
     */
    fun startQQLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onComplete(
                platform: SHARE_MEDIA?,
                i: Int,
                map: Map<String, String>
            ) {
                // Only the exact value 男 maps to 1. Any other value, including a missing gender
                // key, maps to 2.
                val gender = if ("男" == map["gender"]) {
                    "1"
                } else {
                    "2"
                }
                // the map carries platform tokens, so it is only logged in debug builds
                if (BuildConfig.DEBUG) LogUtil.e("tag", map)
                // uid, iconurl and name come back null when the map lacks them, and they are
                // passed on unchanged as the auth_token, avatar and nickname params.
                loginApp("1", map["uid"], gender, map["iconurl"], map["name"])
            }

            override fun onError(share_media: SHARE_MEDIA?, i: Int, throwable: Throwable?) {
                throwable?.printStackTrace()
            }

            override fun onCancel(share_media: SHARE_MEDIA?, i: Int) {
            }

            override fun onStart(share_media: SHARE_MEDIA?) {
            }
        })
    }

    /**
     * type：1qq  2wechat  3sina
     */
    private fun loginApp(
        type: String,
        uid: String?,
        gender: String,
        avatar: String?,
        name: String?
    ) {
        // The app-wide login flag is set before the request is sent, and nothing here resets it
        // when the request fails.
        APP.getInstance().login = true
        dialog = WidgetUtil.getLoginDialog(this)
        dialog.show()
        //1qq  2wechat  3sina
        OkGo.post<String>(NetInfo.PUB_LOGIN_OAUTH)
            .params("auth_type", type)
            .params("auth_token", uid)
            .params("avatar", avatar)
            .params("nickname", name)
            .params("sex", gender)
            .execute(object : OtherCodeCallback(this) {
                override fun getData(data: String) {
                    // The token is stored every time. key and iv are only overwritten when crypt
                    // is present; otherwise any previously saved values stay in SpManager.
                    val loginData = gson.fromJson(data, LoginData::class.java)
                    SpManager.getInstance().token = loginData.token
                    // For a third-party login this stores whatever et_mobile holds at that moment,
                    // which may be empty.
                    SpManager.getInstance().userMobile = findViewById<EditText>(R.id.et_mobile).text.toString()
                    if (loginData.crypt != null) {
                        SpManager.getInstance().key = loginData.crypt.key
                        SpManager.getInstance().iv = loginData.crypt.iv
                    }
                    loadInfo()
                }

                // otherCode and onError both dismiss the dialog. On success nothing here dismisses
                // it, and control moves on to loadInfo.
                override fun otherCode() {
                    dialog.dismiss()
                }

                // super.onError runs first, so the base callback's own error handling happens
                // before the dialog is closed.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dialog.dismiss()
                }
            })
    }

    /**
     * Same flow as startQQLogin, but with SHARE_MEDIA.WEIXIN and type 2.
     */
    fun startWXLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(
                platform: SHARE_MEDIA?,
                i: Int,
                map: Map<String, String>
            ) {
                val gender = if ("男" == map["gender"]) {
                    "1"
                } else {
                    "2"
                }
                if (BuildConfig.DEBUG) LogUtil.e("tag", map)
                loginApp("2", map["uid"], gender, map["iconurl"], map["name"])
            }

            override fun onError(share_media: SHARE_MEDIA?, i: Int, throwable: Throwable?) {
                throwable?.printStackTrace()
            }

            override fun onCancel(share_media: SHARE_MEDIA?, i: Int) {
            }

            override fun onStart(share_media: SHARE_MEDIA?) {
            }
        })
    }

    /**
     * Same flow as startQQLogin, but with SHARE_MEDIA.SINA and type 3.
     */
    fun startSinaLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, object : UMAuthListener {
            override fun onComplete(
                platform: SHARE_MEDIA?,
                i: Int,
                map: Map<String, String>
            ) {
                val gender = if ("男" == map["gender"]) {
                    "1"
                } else {
                    "2"
                }
                if (BuildConfig.DEBUG) LogUtil.e("tag", map)
                loginApp("3", map["uid"], gender, map["iconurl"], map["name"])
            }

            override fun onError(share_media: SHARE_MEDIA?, i: Int, throwable: Throwable?) {
                throwable?.printStackTrace()
            }

            override fun onCancel(share_media: SHARE_MEDIA?, i: Int) {
            }

            override fun onStart(share_media: SHARE_MEDIA?) {
            }
        })
    }

    /**
     * Phone login has two branches that share the same success, otherCode and error handling. They
     * differ only in the endpoint and in sending the password or the SMS code.
     */
    private fun loginApp() {
        APP.getInstance().login = true
        dialog = WidgetUtil.getLoginDialog(this)
        dialog.show()
        // loginMode is read again here rather than passed in. Changing it between the btn_ok
        // checks and this call would send the other field, but both happen in the same click
        // handler.
        if (loginMode == 0) {
            OkGo.post<String>(NetInfo.PUB_LOGIN)
                .params("mobile", findViewById<EditText>(R.id.et_mobile).text.toString())
                .params("password", findViewById<EditText>(R.id.et_pwd).text.toString())
                .execute(object : OtherCodeCallback(this) {
                    override fun getData(data: String) {
                        val loginData = gson.fromJson(data, LoginData::class.java)
                        SpManager.getInstance().token = loginData.token
                        SpManager.getInstance().userMobile = findViewById<EditText>(R.id.et_mobile).text.toString()
                        if (loginData.crypt != null) {
                            SpManager.getInstance().key = loginData.crypt.key
                            SpManager.getInstance().iv = loginData.crypt.iv
                        }
                        loadInfo()
                    }

                    override fun otherCode() {
                        dialog.dismiss()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dialog.dismiss()
                    }
                })
        } else {
            // The SMS code is read from et_sms_code_login, the field shown in login mode, not from
            // the et_sms_code field used for registration.
            OkGo.post<String>(NetInfo.PUB_LOGIN_SMS)
                .params("mobile", findViewById<EditText>(R.id.et_mobile).text.toString())
                .params("code", findViewById<EditText>(R.id.et_sms_code_login).text.toString())
                .execute(object : OtherCodeCallback(this) {
                    override fun getData(data: String) {
                        val loginData = gson.fromJson(data, LoginData::class.java)
                        SpManager.getInstance().token = loginData.token
                        SpManager.getInstance().userMobile = findViewById<EditText>(R.id.et_mobile).text.toString()
                        if (loginData.crypt != null) {
                            SpManager.getInstance().key = loginData.crypt.key
                            SpManager.getInstance().iv = loginData.crypt.iv
                        }
                        loadInfo()
                    }

                    override fun otherCode() {
                        dialog.dismiss()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dialog.dismiss()
                    }
                })
        }
    }

    /**
     * Every login path calls this only after the token, and any key and iv, have been written to
     * SpManager. The user-info request is therefore sent after those writes. UserInfoCallback
     * receives this activity as both of its arguments.
     */
    private fun loadInfo() {
        OkGo.get<String>(NetInfo.USER_INFO)
            .execute(UserInfoCallback(this, this))
    }

    /**
     * This is public. It reads datas[index].order_sn before any request is built, so an index
     * outside datas throws IndexOutOfBoundsException there. The callback is given the index and
     * the whole list.
     */
    fun refreshMsgList(index: Int, datas: List<ChatList.DataBean>) {
        OkGo.get<String>(NetInfo.CHAT_MSG)
            .params("order_sn", datas[index].order_sn)
            .execute(RefreshMsgListCallback(this, index, datas, this))
    }

    override fun onDestroy() {
        // Releases UMShareAPI and stops the tb_code and tb_code_login countdowns before the
        // activity is destroyed.
        UMShareAPI.get(applicationContext).release()
        // Both TimeButtons are stopped, whichever layout is showing, because a countdown may have
        // been started on either one.
        findViewById<TimeButton>(R.id.tb_code).onDestroy()
        findViewById<TimeButton>(R.id.tb_code_login).onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to UMShareAPI so that the getPlatformInfo flows
        // started here can deliver their UMAuthListener callbacks.
        UMShareAPI.get(applicationContext).onActivityResult(requestCode, resultCode, data)
    }
}
