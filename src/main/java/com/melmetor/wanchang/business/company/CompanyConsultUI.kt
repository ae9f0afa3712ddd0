/*
 * Runs a company consultation form: the user types a question, attaches up to 9 images and up to 9
 * files, and submits it as a paid order. onCreate requests permissions, registers a payment
 * broadcast receiver and wires the views, and onResume reloads the service detail each time. The
 * image and file lists are shared by the pickers, the local draft store and the upload chain, and
 * files is kept ending with an empty FileInfo that acts as the add button. Submitting goes from
 * the confirm dialog to ConsultSubmitListener, and the order itself is posted by payByAmount using
 * the collected upload results.
 */
package com.melmetor.wanchang.business.company

import android.Manifest
import android.app.Activity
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
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.lzy.okgo.OkGo
import com.melmetor.androidfilemanage.activity.MainFragmentActivity
import com.melmetor.androidfilemanage.bean.FileDaoUtil
import com.melmetor.androidfilemanage.bean.FileInfo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.FileChooseAdapter
import com.melmetor.wanchang.adapter.ImagePickerAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.model.PayWxPay
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.sina.helper.MD5
import kotlinx.android.synthetic.main.activity_company_consult.*
import top.zibin.luban.Luban

class CompanyConsultUI : BaseUI(), ImagePickerAdapter.OnRecyclerViewItemClickListener {




    /**
     * Set in initView and shared with the image picker results, which push new lists through
     * setImages.
     */
    lateinit var adapter: ImagePickerAdapter
    val selImageList = ArrayList<ImageItem>()
    val maxImgCount = 9               //允许选择图片最大数
    /**
     * Holds the last list returned by the picker or the preview page before it is merged into
     * selImageList.
     */
    var images: ArrayList<ImageItem> = arrayListOf()

    lateinit var fileAdapter: FileChooseAdapter
    /**
     * Kept distinct from REQUEST_CODE_SELECT (100) and REQUEST_CODE_PREVIEW (101) so
     * onActivityResult can tell the three result sources apart.
     */
    val REQUEST_CODE_SELECT_FILE = 12
    val files = ArrayList<FileInfo>()
    /**
     * Cleared when uploadFile starts at index 0, and sent to the server as the "files" entry of
     * the attribute JSON.
     */
    var fileUploadLists = arrayListOf<FileSimple>()
    /**
     * Created at the end of initView, after the submit listener that shows it; this works because
     * no tap can arrive before initView returns.
     */
    lateinit var tipsDialog: QMUIDialog
    lateinit var loadingDialog: QMUITipDialog

    /**
     * btn_show ignores taps while this is empty, which guards its read of temp.
     */
    var price = ""

    var old_price = ""

    /**
     * Used both as the order's pid parameter and as the primary key of the saved draft row.
     */
    var pid = "14"

    /**
     * payByAmount drops the last character before sending, so a value of "a,b," would go out as
     * "a,b".
     */
    var uploads = ""
    /**
     * Compared with the logged-in uid; a mismatch marks the user as a sub-account, which cannot
     * buy membership and depends on number.
     */
    var companyUid = ""

    var order_sn = ""

    /**
     * For a sub-account, a value of 0 blocks submission.
     */
    var number = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_consult)
        HideUtil.init(this,sv)

        // Runs on every creation; the result handler below takes no action, so denial does not
        // stop the screen.
        requestPermission()

        // The null check keeps the receiver from being registered twice on this instance;
        // onDestroy unregisters it.
        if (payRecevier == null) {
            payRecevier = PayRecevier()
            val payfilter = IntentFilter()
            payfilter.addAction("com.melmetor.wanchang.business.home.CustomDetailUI.PayRecevier")
            registerReceiver(payRecevier, payfilter)
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes the detail after returning from pages such as
        // CompanyVipUI or the pickers.
        loadData()
    }

    private fun loadData() {
        // The service id is the literal "14" here rather than pid, so the two must be changed
        // together.
        OkGo.get<String>(NetInfo.SERVICES_DETAIL + "14")
            .execute(LoadDataCallback(this, localClassName, this))
    }

    /**
     * Only btn_show reads this; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var temp : ServicesDetail
    fun initView() {
        tb_custom_detail.setLeftLayoutClickListener {
            onBackPressed()
        }
        tb_custom_detail.title = "企业咨询"
        btn_vip.setOnClickListener {

            if (isFastClick()) {
                return@setOnClickListener
            }
            // A true result stops the click here and in the submit handler.
            if(checkLogin()){
                return@setOnClickListener
            }
            if (companyUid != SpManager.instance.currentUid) {
                ts("子账号无法开通会员")
            } else
                startActivity(Intent(this, CompanyVipUI::class.java))
        }
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter.onItemClickListener = this
        rv_img.layoutManager = GridLayoutManager(this, 3)
        rv_img.adapter = adapter
        // Turning off nested scrolling lets the grid scroll with the surrounding sv instead of on
        // its own.
        rv_img.isNestedScrollingEnabled = false

        btn_show.setOnClickListener {
            if (isEmp(price))
                return@setOnClickListener
            startActivity(Intent(this,WebUI::class.java).putExtra(Constants.EXTRA_DATA,"help")
                .putExtra("help",temp.content).putExtra(Constants.TITLE,"操作流程"))
        }
        // 附件
        files.add(FileInfo())
        fileAdapter = FileChooseAdapter(files)
        rv_file.adapter = fileAdapter
        rv_file.layoutManager = LinearLayoutManager(this)
        rv_file.isNestedScrollingEnabled = false
        fileAdapter.setOnItemClickListener { _, _, i ->
            when (i) {
                // Only the last row, the placeholder, opens the file chooser; taps on real files
                // do nothing.
                files.size - 1 -> startActivityForResult(
                    Intent(this@CompanyConsultUI, MainFragmentActivity::class.java),
                    REQUEST_CODE_SELECT_FILE
                )
            }
        }

        // While the text field has focus, the parent is told not to intercept touches, so dragging
        // scrolls the field's text rather than the page. A scroll action hands control back to the
        // parent and is consumed; every other event returns false so the field still handles it.
        et_content.setOnTouchListener { v, event ->
            if (et_content.hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            return@setOnTouchListener false
        }

        btn_submit.setOnClickListener {
            if(checkLogin()){
                return@setOnClickListener
            }
            // Only a sub-account with no remaining uses is blocked; the main account always passes
            // this check.
            if (companyUid != SpManager.instance.currentUid && number == 0) {
                ts("当前可用次数不足，请联系母账号购买")
                return@setOnClickListener
            }
            if (isEmp(et_content)) {
                ts("请输入内容")
                return@setOnClickListener
            }
            tipsDialog.show()
        }

        tipsDialog = QMUIDialog.MessageDialogBuilder(this).setMessage("确认提交")
            .addAction("否") { dialog, _ -> dialog?.dismiss() }
            .addAction("是", ConsultSubmitListener(this))
            .create()
        loadingDialog = WidgetUtil.getUploading(this)
        loadingDialog.setCanceledOnTouchOutside(false)

        // Restores a saved draft keyed by pid; only the first matching row is used.
        val list = APP.instance.daoInstance.userInputContentDao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(pid)).list()
        if (!list.isEmpty()) {
            val entity = list[0]
            et_content.setText(entity.content)
            if (!isEmp(entity.image))
            {
                LogUtil.e("tag",entity.image)
                // The TypeToken keeps the generic element type so Gson rebuilds ImageItem objects
                // instead of maps.
                val savedImages: List<ImageItem> = getGson().fromJson(entity.image,object : TypeToken<ArrayList<ImageItem>>() {}.type)
                selImageList.clear()
                selImageList.addAll(savedImages)
                adapter.setImages(selImageList)
            }
            if (!isEmp(entity.files))
            {
                val savedFiles: List<FileInfo> = getGson().fromJson(entity.files,object : TypeToken<ArrayList<FileInfo>>() {}.type)
                // The saved list already ends with the placeholder row, because onBackPressed
                // stores files as it stands.
                files.clear()
                files.addAll(savedFiles)
                fileAdapter.notifyDataSetChanged()
            }

        }
    }

    //余额支付
    fun payByMoney(){
        // The work is posted to the UI thread, so this may be called from a callback thread.
        runOnUiThread(PayByMoneyTask(this))
    }


    fun payByAmount() {
        OkGo.post<String>(NetInfo.ORDER_CREATE)
            .params("problem", et_content.text.toString())
            .params("pid", pid)
            .params("images",if(isEmp(uploads)) "" else uploads.substring(0,uploads.length - 1))
            .params("pay_type", "3")
            .params("order_type", "2")
            .apply {
                // A size above 1 means at least one real file besides the placeholder, e.g. 3 rows
                // is 2 attachments; otherwise attribute is not sent.
                if (files.size > 1) {
                    val hashMap = HashMap<String,Any>()
                    hashMap["files"] = fileUploadLists
                    val json = getGson().toJson(hashMap)
                    params("attribute",json)
                }
            }
            .execute(PayByAmountCallback(this, localClassName, this))
    }

    // 文件上传

    fun uploadFile(i: Int) {
        // Starting at index 0 clears earlier results, so a repeated submit does not send
        // duplicates.
        if (i == 0)
            fileUploadLists.clear()
        // i must be a valid index into files.
        val model = files[i]

        OssUtil.ossUpload(
            Constants.UPLOADS_CONSULT,
            model.filePath,
            UploadFileCallback(this, model.fileName, model.fileSize, i)
        )
    }

    //图片上传
    fun uploadImg(i: Int) {
        // With no images, the chain skips compression and goes straight to the first file upload.
        if(selImageList.isEmpty())
        {
            uploadFile(0)
            return
        }
        // Compresses image i into the external cache directory, and UploadImgListener receives the
        // index to track progress through the list.
        Luban.with(this)
                .load(selImageList[i].path)
                .setTargetDir(externalCacheDir.absolutePath)
                .filter(UploadImgPredicate)
                .setCompressListener(UploadImgListener(this, i)).launch()    //启动压缩

    }

    override fun onItemClick(view: View, position: Int) {
        // The adapter reports the add tile as position -1; any other position is an existing
        // image.
        if (position == IMAGE_ITEM_ADD) {
            /*启动图片选择器*/
            val imagePicker = ImagePicker.getInstance()
            // Limits the picker to the remaining slots, e.g. with 4 images chosen only 9 - 4 = 5
            // more can be picked.
            imagePicker.selectLimit = maxImgCount - selImageList.size

            val intent = Intent(this, ImageGridActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_SELECT)
        } else {
            /*查看大图*/
            val intent = Intent(this, ImagePreviewDelActivity::class.java)
            intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.images as ArrayList<ImageItem>)
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intent, REQUEST_CODE_PREVIEW)
        }
    }

    /**
     * 处理图片选择、图片预览及文件选择页返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's own result codes are checked before the request code, and the file chooser
        // is matched on RESULT_OK.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                selImageList.addAll(images)    //选择的全部容纳到当前选择的容器
                adapter.setImages(selImageList)
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {    //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                // 以预览页返回的图片替换已选的图片
                selImageList.clear()
                selImageList.addAll(images)

                adapter.setImages(selImageList)
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == Activity.RESULT_OK
        ) {
            val list = FileDaoUtil.queryAll()
            // More than 9 files rejects the whole selection and empties the chooser's table.
            if (list.size > 9) {
                ts("最多只能选择9个文件")
                FileDaoUtil.deleteAll1()
                return
            }
            files.clear()
            for (fileInfo in list) {
                // Each file must be at most 30 * 1024 * 1024 = 31457280 bytes; larger ones are
                // skipped with a toast and the rest are kept.
                if (fileInfo.fileSize > 30 * 1024 * 1024) {   // 单个文件最大30M
                    ts("文件不能大于30M")
                    continue
                }
                files.add(fileInfo)
            }
            // Clearing the table means the next pick starts from an empty selection instead of
            // adding to this one.
            FileDaoUtil.deleteAll1()
            files.add(FileInfo())// 最后一条为添加按钮
            fileAdapter.notifyDataSetChanged()
        }
    }


    override fun onItemLongClick(view: RecyclerView.ViewHolder, position: Int): Boolean {
        // Returning false leaves long clicks unhandled.
        return false
    }


    override fun onBackPressed() {
        // Leaves without a prompt when the text and images are empty; attached files alone do not
        // trigger the prompt.
        if (isEmp(et_content) && selImageList.isEmpty()) {
            super.onBackPressed()
        } else
            QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("保留此次编辑？")
                .addAction("不保留") { dialog, index ->
                    dialog.dismiss()

                    // Discarding writes empty fields rather than deleting the row, so the isEmp
                    // checks in initView skip restoring next time.
                    val dao = APP.instance.daoInstance.userInputContentDao
                    val list = dao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(pid)).list()
                    if (!list.isEmpty()) {
                        val entity = list[0]
                        entity.content = ""
                        entity.image = ""
                        entity.files = ""
                        dao.update(entity)
                    } else {
                        val entity = UserInputContent()
                        entity.id = pid
                        entity.content = ""
                        entity.image = ""
                        entity.files = ""
                        dao.insert(entity)
                    }
                    super.onBackPressed()
                }
                .addAction("保留") { dialog, index ->
                    dialog.dismiss()
                    val dao = APP.instance.daoInstance.userInputContentDao
                    val list = dao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(pid)).list()
                    if (!list.isEmpty()) {
                        val entity = list[0]
                        entity.content = et_content.text.toString()
                        // Stored as JSON that initView reads back with matching TypeTokens; files
                        // is saved including its placeholder row.
                        entity.image = getGson().toJson(selImageList)
                        entity.files = getGson().toJson(files)

                        dao.update(entity)
                    } else{
                        val entity = UserInputContent()
                        entity.id = pid
                        entity.content = et_content.text.toString()
                        entity.image = getGson().toJson(selImageList)
                        entity.files = getGson().toJson(files)
                        dao.insert(entity)
                    }
                    super.onBackPressed()
                }
                .create()
                .show()

    }

    private val PERMISSIONS_REQUEST_CODE = 1002

    private fun requestPermission() {


        // Asks for both permissions together if either one is missing.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {


            ActivityCompat
                .requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSIONS_REQUEST_CODE
                )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Returns on an empty result or any denial and does nothing otherwise, so the outcome has
        // no effect.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.isEmpty()) {
                return
            }
            for (ret in grantResults) {
                if (ret == PackageManager.PERMISSION_DENIED) {
                    return
                }
            }
        }
    }

    /**
     * Builds the app signature by joining the prepay fields as key=value pairs in ascending key
     * order, hashing the string with MD5 and upper-casing the hex digest.
     */
    fun genAppSign(paywx: PayWxPay): String {


        val stringA =
            "appid=" + paywx.appid + "&noncestr=" + paywx.nonce_str + "&package=Sign=WXPay&partnerid=" + paywx.mch_id + "&prepayid=" + paywx.prepay_id + "&timestamp=" + paywx.timestamp + "&key=YOUR_WXPAY_API_KEY"
        var appSign = MD5.hexdigest(stringA)
        appSign = appSign!!.toUpperCase()

        LogUtil.e("tag", appSign)
        return appSign
    }

    var payRecevier : PayRecevier? = null
    /**
     * Any broadcast with the registered action triggers a payment check; the intent contents are
     * ignored.
     */
    inner class PayRecevier : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?) {

            checkPayOk()


        }
    }

    val SDK_PAY_FLAG = 1

    /**
     * Created on the main thread, so its messages and delayed runnables run there.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // 支付结果中的 resultStatus 为 9000 表示支付成功
                    val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The screen closes only on success; any other status shows a failure
                        // toast and stays open.
                        finish()
                    } else {
                        ts("支付失败")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (payRecevier != null)
            unregisterReceiver(payRecevier)
    }

    fun checkPayOk() {

        // The dialog is passed to PayCheckRunnable, which runs one second later on mHandler.
        val dia = WidgetUtil.getPayLoading(this)
        dia.show()


        mHandler.postDelayed(PayCheckRunnable(this, dia), 1000)

    }


    /**
     * The request codes here are static, while REQUEST_CODE_SELECT_FILE is an instance field; all
     * must stay unique.
     */
    companion object {
        //是否是添加按钮
        val IMAGE_ITEM_ADD = -1
        //选择图片的请求码
        val REQUEST_CODE_SELECT = 100

        //预览图片的请求码
        val REQUEST_CODE_PREVIEW = 101

    }


}
