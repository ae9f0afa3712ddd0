/*
 * Shows one company service and lets the user describe a need, attach up to 9 images and 9 files,
 * and submit it as an order. onCreate builds the adapters through initView, fills the screen from
 * the ServicesDetail passed in the intent, and restores any saved draft keyed by the service id.
 * onResume fetches the company's remaining submission count. Submitting opens a confirm dialog;
 * the upload chain then runs uploadImg, then uploadFile, then payByAmount or payByMoney. Payment
 * completion comes back through a broadcast or a handler message, and either one leads to
 * checkPayOk.
 */
package com.melmetor.wanchang.business.company

import android.Manifest
import android.annotation.SuppressLint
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
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.widget.Button

import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.melmetor.wanchang.business.home.ConsultUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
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
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.sina.helper.MD5

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_company_custom_detail.*
import top.zibin.luban.Luban

/**
 * Acts as the click listener for the image grid: position IMAGE_ITEM_ADD opens the picker, and any
 * other position opens a preview where images can be deleted.
 */
class CompanyCustomDetailUI : BaseUI(), ImagePickerAdapter.OnRecyclerViewItemClickListener {

    override fun onItemClick(view: View?, position: Int) {
        when (position) {
            IMAGE_ITEM_ADD -> {
                val imagePicker = ImagePicker.getInstance()
                // The picker may only add what is left of the 9 slots; with 4 images already
                // chosen, selectLimit becomes 5.
                imagePicker.selectLimit = maxImgCount - selImageList.size
                val intent = Intent(this, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
            else -> {
                val intent = Intent(this, ImagePreviewDelActivity::class.java)
                // The preview gets the adapter's current list, and its result replaces
                // selImageList in onActivityResult, so deletions made there are kept.
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.images as ArrayList<ImageItem>)
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            }

        }
    }

    override fun onItemLongClick(view: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_custom_detail)
        // initView must run before the draft restore below, because the restore writes to the
        // lateinit adapter and fileAdapter.
        initView()
        HideUtil.init(this, findViewById(R.id.sv))
        findViewById<TitleBar>(R.id.tb_custom_detail).setLeftLayoutClickListener { this.onBackPressed() }
        // The extra must be a ServicesDetail; the cast throws if it is missing. Its id becomes
        // localId, the key for the draft row.
        custom = intent.getSerializableExtra(Constants.EXTRA_DATA) as ServicesDetail
        localId = custom.id
        nowPrice = custom.price.toDouble()
        findViewById<TitleBar>(R.id.tb_custom_detail).setTitle(custom.title)
        tv_content_title.text = "说明"
        tv_content_title_tips.text = custom.sub_title
        tv_tips.text = custom.description
        tv_tips_price.text = custom.information
        requestPermission()
        // The receiver is registered only once and is unregistered in onDestroy; any broadcast
        // with this action runs checkPayOk.
        if (payRecevier == null) {
            payRecevier = PayRecevier()
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.melmetor.wanchang.business.home.CustomDetailUI.PayRecevier")
            registerReceiver(payRecevier, intentFilter)
        }
        findViewById<Button>(R.id.btn_show).setOnClickListener {
            if (isEmp(localId)) {
                return@setOnClickListener
            }
            startActivity(Intent(this@CompanyCustomDetailUI, WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, "help")
                    .putExtra("help", custom.content)
                    .putExtra(Constants.TITLE, "快速入门"))
        }
        PictureUtil.loadImg(custom.image, iv_title_img)
        btn_submit.setOnClickListener {
            if (isFastClick()) return@setOnClickListener
            // When checkLogin returns true, the click is dropped.
            if (checkLogin(this@CompanyCustomDetailUI)) return@setOnClickListener
            if (isEmp(et_content)) {
                ts("请输入内容")
                return@setOnClickListener
            }
            // Only an account whose uid differs from the company uid is blocked at zero uses. The
            // company's own account goes on to the confirm dialog even when number is 0.
            if (companyUid != SpManager.instance.currentUid) {
                if (number == 0) {
                    ts("当前可用次数不足，请联系母账号购买")
                    return@setOnClickListener
                }
            }
            tipsDialog.setTitle("当前免费次数：${number}")
            tipsDialog.show()
        }
        val dao = APP.instance.daoInstance.userInputContentDao
        // Looks up a saved draft for this service. Blank image or file strings, as written by the
        // discard path in onBackPressed, are skipped, so the empty state from initView stays.
        val list = dao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
        if (list.isNotEmpty()) {
            val item = list[0]
            et_content.setText(item.content)
            if (!isEmp(item.image)) {
                LogUtil.e("tag", item.image)
                val savedImages = gson.fromJson<List<ImageItem>>(item.image, ImageListTypeToken().type)
                selImageList.clear()
                selImageList.addAll(savedImages)
                adapter.images = selImageList
            }
            if (!isEmp(item.files)) {
                val savedFiles = gson.fromJson<List<FileInfo>>(item.files, FileListTypeToken().type)
                files.clear()
                // The saved file list was serialized with its trailing empty FileInfo, so after
                // this restore the add entry is still last.
                files.addAll(savedFiles)
                fileAdapter.notifyDataSetChanged()
            }
        }
        et_content.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // While the text box has focus, the parent ScrollView is told not to intercept
                // touches, so long text scrolls inside the box. ACTION_SCROLL gives interception
                // back and consumes the event.
                if (et_content.hasFocus()) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action.and(MotionEvent.ACTION_MASK)) {
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Sets up the 800-character input, the 3-column image grid and the file list, then builds the
     * confirm and loading dialogs once so later code can reuse them.
     */
    private fun initView() {
        et_content.hint = "请简单描述您的服务需求（800字以内）"
        et_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(800))
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter.setOnItemClickListener(this)
        rv_img.layoutManager = GridLayoutManager(this, 3)
        rv_img.adapter = adapter
        rv_img.isNestedScrollingEnabled = false

        // files always ends with one empty FileInfo that acts as the add entry. Tapping the last
        // row opens the file chooser, and files.size > 1 means at least one real file is attached.
        files.add(FileInfo())
        fileAdapter = FileChooseAdapter(files)
        rv_file.adapter = fileAdapter
        rv_file.layoutManager = LinearLayoutManager(this)
        rv_file.isNestedScrollingEnabled = false
        fileAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (position == files.size - 1) {
                    startActivityForResult(Intent(this@CompanyCustomDetailUI, MainFragmentActivity::class.java), REQUEST_CODE_SELECT_FILE)
                }
            }
        })
        // The cancel and confirm handlers are separate objects; ConfirmSubmitAction is given this
        // activity.
        tipsDialog = QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确认提交")
                .addAction("否", CancelSubmitAction)
                .addAction("是", ConfirmSubmitAction(this))
                .create()
        loadingDialog = WidgetUtil.getUploading(this)
        loadingDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Re-fetched on every resume, so the count and the button label reflect changes made while the
     * screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val data = gson.fromJson(data, CompanyInfo::class.java)
                // Service ids 8–11 and 13 take the company's file_number, and id 12 is forced to
                // 0. Any other id leaves number at its previous value.
                when (custom.id) {
                    "8", "9", "10", "11", "13" -> {
                        number = data.file_number.toInt()
                    }
                    "12" -> {
                        number = 0
                    }
                }
                companyUid = data.uid
                // For example, file_number "-1" labels the button as unlimited, "0" as needing
                // purchase, and "3" as 3 uses left.
                when (number) {
                    -1 -> btn_submit.text = "提交(不限次数)"
                    0 -> btn_submit.text = "提交(需要购买)"
                    else -> btn_submit.text = "提交(剩余${number}次)"
                }
            }
        })
    }

    /**
     * Creates the order from the typed problem text, the uploaded image list and, when present,
     * the uploaded file records. PayByAmountCallback, which receives this activity, handles the
     * response.
     */
    internal fun payByAmount() {
        val paramPb = OkGo.post<String>(NetInfo.ORDER_CREATE)
                .params("pid", custom.id)
                .params("problem", et_content.text.toString())
                .params("images", if (isEmp(uploads)) {
                    ""
                } else {
                    // Drops the last character of the accumulated uploads string; if uploads were
                    // "a,b,", then "a,b" would be sent.
                    uploads.subSequence(0, uploads.length - 1).toString()
                })
                .params("order_type", "2")
                .params("pay_type", "3")
        // Sends attribute only when a real file exists beyond the trailing add entry. It is
        // serialized as {"files": fileUploadLists}.
        if (files.size > 1) {
            val map: MutableMap<String, Any> = HashMap()
            map["files"] = fileUploadLists
            paramPb.params("attribute", gson.toJson(map))
        }
        paramPb.execute(PayByAmountCallback(this))
    }

    internal fun payByMoney() {
        // PayByMoneyTask runs on the main thread because it may touch views and dialogs.
        runOnUiThread(PayByMoneyTask(this))
    }

    var payRecevier: PayRecevier? = null

    /**
     * Handles three results: images picked (appended), preview closed (list replaced), and files
     * chosen from the file manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == ConsultUI.REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                selImageList.addAll(images)
                adapter.images = selImageList
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == ConsultUI.REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                selImageList.clear()
                selImageList.addAll(images)
                adapter.images = selImageList
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                val result = FileDaoUtil.queryAll()
                // More than 9 picks rejects the whole selection and clears the stored picks, so
                // the earlier file list stays unchanged.
                if (result.size > 9) {
                    ts("最多只能选择9个文件")
                    FileDaoUtil.deleteAll1()
                    return
                }
                files.clear()
                // Files over the size limit are skipped with a toast, while the other files are
                // still added.
                for (file in result) {
                    // 30M
                    if (file.fileSize > 31457280) {
                        ts("文件不能大于30M")
                        continue
                    }
                    files.add(file)
                }
                // The stored picks are cleared after reading, so the next chooser session starts
                // empty. The empty add entry is then appended again.
                FileDaoUtil.deleteAll1()
                files.add(FileInfo())
                fileAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Maximum number of images; also passed to ImagePickerAdapter as its slot count.
     */
    val maxImgCount: Int = 9
    val selImageList = ArrayList<ImageItem>()
    lateinit var custom: ServicesDetail
    var nowPrice: Double = 0.0
    /**
     * Remaining submissions from the server: -1 means unlimited and 0 means none left.
     */
    var number: Int = 0
    lateinit var adapter: ImagePickerAdapter
    lateinit var loadingDialog: QMUITipDialog
    lateinit var tipsDialog: QMUIDialog

    /**
     * Holds the last list returned by the picker or the preview before it is merged into
     * selImageList.
     */
    var images = ArrayList<ImageItem>()

    val REQUEST_CODE_SELECT_FILE = 12
    val files = ArrayList<FileInfo>()
    lateinit var fileAdapter: FileChooseAdapter
    /**
     * Results of the file uploads. It is cleared when uploadFile starts at index 0, so a retry
     * does not collect duplicates.
     */
    var fileUploadLists = ArrayList<FileSimple>()

    private fun requestPermission() {
        // If either permission is missing, both are requested together under
        // PERMISSIONS_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                // An empty result, for example from a cancelled request, or the first denied entry
                // ends handling early.
                if (grantResults.isEmpty()) return
                grantResults.forEach {
                    if (it == PackageManager.PERMISSION_DENIED) {
                        return
                    }
                }
            }
        }
    }

    inner class PayRecevier : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkPayOk()
        }
    }

    /**
     * Compresses the image at index with Luban and hands the result to UploadImgCompressListener
     * along with this activity and the index. With no images, it goes straight to uploadFile(0).
     */
    internal fun uploadImg(index: Int) {
        if (selImageList.isEmpty()) {
            uploadFile(0)
            return
        }
        Luban.with(this)
                .load(selImageList[index].path)
                .setTargetDir(externalCacheDir.absolutePath)
                .filter(UploadImgPredicate)
                .setCompressListener(UploadImgCompressListener(this, index))
                .launch()
    }

    private val PERMISSIONS_REQUEST_CODE = 1002

    /**
     * Uploads files[index] to the consult folder through OssUtil. The listener gets the file's
     * name, size and index.
     */
    internal fun uploadFile(index: Int) {
        if (index == 0) {
            fileUploadLists.clear()
        }
        OssUtil.ossUpload(Constants.UPLOADS_CONSULT, files[index].filePath, UploadFileListener(this, files[index].fileName, files[index].fileSize, index))
    }

    override fun onBackPressed() {
        // With empty text, the screen closes and any stored draft is left as it was. Otherwise the
        // user chooses whether to keep the draft.
        if (!isEmp(et_content)) {
            QMUIDialog.MessageDialogBuilder(this).setTitle("提示")
                    .setMessage("保留此次编辑？")
                    .addAction("不保留") { dialog, _ ->
                        dialog.dismiss()
                        val dao = APP.instance.daoInstance.userInputContentDao
                        val list = dao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
                        if (list.isNotEmpty()) {
                            val item = list[0]
                            // Discarding writes blank strings instead of deleting the row; the
                            // restore in onCreate skips blank fields.
                            item.content = ""
                            item.image = ""
                            item.files = ""
                            dao.update(item)
                        } else {
                            val item = UserInputContent()
                            item.id = localId
                            item.content = ""
                            item.image = ""
                            item.files = ""
                            dao.insert(item)
                        }
                        super.onBackPressed()
                    }
                    .addAction("保留") { dialog, _ ->
                        dialog.dismiss()
                        val dao = APP.instance.daoInstance.userInputContentDao
                        val list = dao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
                        if (list.isNotEmpty()) {
                            val item = list[0]
                            item.content = et_content.text.toString()
                            // Images and files are stored as JSON, and the restore in onCreate
                            // reads them back with matching list type tokens.
                            item.image = gson.toJson(selImageList)
                            item.files = gson.toJson(files)
                            dao.update(item)
                        } else {
                            val item = UserInputContent()
                            item.id = localId
                            item.content = et_content.text.toString()
                            item.image = gson.toJson(selImageList)
                            item.files = gson.toJson(files)
                            dao.insert(item)
                        }
                        super.onBackPressed()
                    }
                    .create()
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Message code that CheckPayHandler maps to checkPayOk.
     */
    internal val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    internal val mHandler = CheckPayHandler(this)

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    class CheckPayHandler(context: CompanyCustomDetailUI) : Handler() {
        private val weakReference = WeakReference(context)
        override fun handleMessage(msg: Message?) {
            val context = weakReference.get()
            when (msg!!.what) {
                context!!.SDK_PAY_FLAG -> context!!.checkPayOk()
            }
        }
    }

    /**
     * Builds the WeChat Pay app signature: the fields are joined in ascending key order as
     * key=value pairs with "&", the key is appended, and the MD5 hex digest is upper-cased.
     */
    internal fun genAppSign(paywx: PayWxPay): String {
        val s = "appid=" + paywx.appid +
                "&noncestr=" + paywx.nonce_str +
                "&package=Sign=WXPay" +
                "&partnerid=" + paywx.mch_id +
                "&prepayid=" + paywx.prepay_id +
                "&timestamp=" + paywx.timestamp +
                "&key=YOUR_WXPAY_API_KEY"
        val toUpperCase = MD5.hexdigest(s).toUpperCase()
        LogUtil.e("tag", toUpperCase)
        return toUpperCase
    }

    override fun onDestroy() {
        super.onDestroy()
        if (payRecevier != null) {
            unregisterReceiver(payRecevier)
        }
    }

    /**
     * Shows a payment loading dialog, then runs CheckPayOkTask one second later on mHandler. The
     * task receives the dialog, so it can close it.
     */
    internal fun checkPayOk() {
        val payLoading = WidgetUtil.getPayLoading(this)
        payLoading.show()
        mHandler.postDelayed(CheckPayOkTask(this, payLoading), 1000)
    }

    companion object {
        /**
         * Position value that onItemClick treats as the add tile.
         */
        val IMAGE_ITEM_ADD = -1
        /**
         * 请求选择图片
         */
        val REQUEST_CODE_SELECT = 100

        /**
         * 请求预览图片
         */
        val REQUEST_CODE_PREVIEW = 101
    }

    /**
     * Order number kept on the activity for the payment steps.
     */
    var order_sn = ""
    /**
     * Accumulated image upload result; payByAmount sends it without its final character.
     */
    var uploads = ""
    /**
     * Uid of the company owner from COMPANY_INFO, compared with the current uid to decide whether
     * zero uses blocks submission.
     */
    var companyUid = ""
    /**
     * Service id used as the primary key of the saved draft row.
     */
    var localId = ""

}
