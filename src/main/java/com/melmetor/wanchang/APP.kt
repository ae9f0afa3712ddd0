/*
 * Application subclass that publishes itself as a process-wide singleton and, only in the main
 * process, sets up the app's libraries. onCreate stores the instance first, then runs
 * image-picker, database, SDK and utility/HTTP setup in that order, and finally starts the HMS
 * agent on Huawei or Honor devices. Other code shares the public fields (socket flags, order
 * number, user info, upload tasks) through APP.instance. In any other process setup is skipped,
 * and daoSession stays null.
 */
package com.melmetor.wanchang

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.support.multidex.MultiDex

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.google.gson.Gson
import com.huawei.android.hms.agent.HMSAgent
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.view.CropImageView
import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.melmetor.androidfilemanage.bean.FileDaoUtil
import com.melmetor.wanchang.model.DaoMaster
import com.melmetor.wanchang.model.DaoSession
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.GlideImageLoader
import com.melmetor.wanchang.util.Helper
import com.melmetor.wanchang.util.MsgUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeCalibrationInterceptor
import com.tencent.bugly.Bugly
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import java.util.logging.Level

import okhttp3.OkHttpClient

class APP : Application() {
    var socketTID = 0
    var isOpen = false
    var flagBack = true
    var hasPong = true
    var order_sn = "1"
    var companyuids = ArrayList<String>()
    var flagServiceIsStart = false
    private var daoSession: DaoSession? = null
    /**
     * Uses !!, so it throws NullPointerException if setupDatabase has not run, as in any process
     * where onCreate returned early.
     */
    fun getDaoInstance(): DaoSession = daoSession!!
    /**
     * Each JvmName gives a property getter its own JVM name; the default names would clash with
     * the explicit functions beside them.
     */
    val daoInstance: DaoSession @JvmName("daoInstance") get() = getDaoInstance()
    var userInfo: UserInfo? = null
        @JvmName("userInfo") get() {
            // The first read parses the JSON stored by SpManager and caches it. If that gives
            // null, the next read parses again. SpManager.init must have run first.
            if (field == null) field = Gson().fromJson(SpManager.getInstance().userInfo, UserInfo::class.java)
            return field
        }
    fun getUserInfo() = userInfo
    var login: Boolean = false
    @get:JvmName("childAccount") var isChildAccount: Boolean = false
    fun isChildAccount() = isChildAccount
    var isSocketRunning: Boolean = false
    var taskMap: HashMap<String, OSSAsyncTask<*>>? = null

    companion object {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException; the
         * private setter makes APP its only writer.
         */
        @get:JvmName("instance") lateinit var instance: APP
            private set
        @JvmStatic fun getInstance() = instance
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned before the process check, so getInstance works in every process;
        // processes other than the main one stop here.
        instance = this
        if (this.shouldInit())
            BGASwipeBackHelper.init(this, null)
        else
            return
        initImagePick()
        setupDatabase()
        initNet()
        initUtil()
        // HMS agent only on Huawei and Honor devices
        if (isHuawei()) {
            HMSAgent.init(this)
        }
    }


    /**
     * 检测手机是否是华为机
     *
     * @return 是否是华为机
     */
    fun isHuawei(): Boolean {
        val brand = Build.BRAND
        // The brand is lowercased, and a xiaomi brand returns false before the Huawei test; e.g.
        // "HONOR" becomes "honor" and gives true.
        return if (brand.toLowerCase().contains("xiaomi")
                || brand.toLowerCase().contains("xiaomi")) {
            false
        } else (
                brand.toLowerCase().contains("huawei")
                        || brand.toLowerCase().contains("honor")
                        || brand.toLowerCase().contains("huawei")
                        || brand.toLowerCase().contains("honor"))
    }

    private fun initUtil() {
        OssUtil.init()
        MsgUtil.init(this)
        SpManager.init(this)
        FileDaoUtil.init()
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor("Tag")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        loggingInterceptor.setColorLevel(Level.INFO)
        // Body logging is added only when NetInfo.test is set; time calibration is added in every
        // build and, being added later, runs after logging.
        if (NetInfo.test) {
            builder.addInterceptor(loggingInterceptor)
        }
        builder.addInterceptor(TimeCalibrationInterceptor())
        // The Authorization header holds the token read now, after SpManager.init above, and OkGo
        // sends it with every request.
        OkGo.getInstance().init(APP.instance).setOkHttpClient(builder.build()).addCommonHeaders(HttpHeaders("Authorization", SpManager.getInstance().token))
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // once onCreate touches the SDKs.
        MultiDex.install(base)
    }

    private fun initNet() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")


        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://www.baidu.com")
        UMConfigure.setLogEnabled(true)
        try {
            // An exception from Bugly setup is printed and swallowed, so startup continues.
            Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupDatabase() {
        // writableDatabase opens or creates olzchat.db; getDaoInstance returns the session built
        // from it.
        val helper = Helper(this, "olzchat.db", null)
        val db = helper.writableDatabase
        // 注意：该数据库连接属于DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoSession = DaoMaster(db).newSession()
    }

    private fun initImagePick() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader() //设置图片加载器
        imagePicker.isShowCamera = true //显示拍照按钮
        imagePicker.isCrop = false        //允许裁剪（单选才有效）
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        imagePicker.selectLimit = 9      //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800    //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800   //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000       //保存文件的宽度。单位像素
        imagePicker.outPutY = 1000       //保存文件的高度。单位像素
    }

    // True only when running in the main application process
    private fun shouldInit(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.getRunningAppProcesses()
        val mainProcessName = packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            // Main process only: the pid must match and the process name must equal the package
            // name.
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

}
