/*
 * Shows one service's details and lets the user write a request, attach up to nine images and up
 * to nine files, then confirm, upload and pay. On confirmation, images are compressed one by one
 * with Luban (uploadImg), files go through OssUtil.ossUpload (uploadFile), and payment is launched
 * by payByMoney. The outcome of payment comes back through a broadcast to PayRecevier, which
 * schedules CheckPayTask on mHandler. Text, images and files are kept per service id (localId) in
 * the UserInputContent table: onBackPressed writes them, and onCreate reads them back. The files
 * list always ends with one empty FileInfo that serves as the "add file" row.
 */
package com.melmetor.wanchang.business.home

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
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
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.sina.helper.MD5

import top.zibin.luban.Luban

/**
 * *
 * 咨询编辑页面
 * **
 */
class CustomDetailUI : BaseUI(), ImagePickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * The adapter reports IMAGE_ITEM_ADD for the add cell; any other position is an existing image
     * to preview.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            val imagePicker = ImagePicker.getInstance()
            // Only the remaining slots may be picked. For example, with 4 images already chosen
            // the limit is 9 - 4 = 5.
            imagePicker.selectLimit = maxImgCount - selImageList.size
            val intent = Intent(this@CustomDetailUI, ImageGridActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_SELECT)
        } else {
            // The preview screen gets the whole image list and the tapped index, and it may delete
            // items. Its result arrives as RESULT_CODE_BACK and replaces selImageList in
            // onActivityResult.
            val intent = Intent(this@CustomDetailUI, ImagePreviewDelActivity::class.java)
            intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter!!.images as ArrayList<ImageItem>)
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intent, REQUEST_CODE_PREVIEW)
        }
    }


    override fun onItemLongClick(view: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    lateinit var loadingDialog: QMUITipDialog
    lateinit var tipsDialog: QMUIDialog

    /**图片adapter**/
    lateinit var adapter: ImagePickerAdapter

    /**图片数据**/
    val selImageList = ArrayList<ImageItem>()

    /**用算显示的图片张数**/
    val maxImgCount = 9
    /**
     * Holds the last list returned by the picker or the preview; selImageList is the list that is
     * uploaded and saved.
     */
    var images = ArrayList<ImageItem>()
    /**服务详情**/
    lateinit var custom: ServicesDetail
    /**选择文件**/
    val REQUEST_CODE_SELECT_FILE = 12
    /**文件选择adapter**/
    lateinit var fileAdapter: FileChooseAdapter
    /**传递的文件数据**/
    val files = ArrayList<FileInfo>()
    /**
     * Filled by UploadCallback as files finish uploading, and cleared when uploadFile starts again
     * at index 0.
     */
    var fileUploadLists: ArrayList<FileSimple> = ArrayList()
    var uploads: String = ""
    /**
     * Copied from custom.id in onCreate; it is the key for the saved draft and gates the help
     * button.
     */
    var localId: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_detail)
        // HideUtil is set up with the page's ScrollView.
        HideUtil.init(this, findViewById<ScrollView>(R.id.sv))
        requestPermission()

        val tb = findViewById<TitleBar>(R.id.tb_custom_detail)
        tb.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // The activity expects a ServicesDetail under EXTRA_DATA; the cast throws if it is missing
        // or of another type.
        custom = intent.getSerializableExtra(Constants.EXTRA_DATA) as ServicesDetail
        localId = custom.id
        tb.setTitle(custom.title)
        findViewById<TextView>(R.id.tv_content_title).text = "说明"
        findViewById<TextView>(R.id.tv_content_title_tips).text = custom.sub_title
        findViewById<TextView>(R.id.tv_tips).text = custom.description
        findViewById<TextView>(R.id.tv_tips_price).text = custom.information
        findViewById<Button>(R.id.btn_show).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no service id there is no help content to show.
                if (localId.isEmp()) {
                    return
                }
                startActivity(Intent(this@CustomDetailUI, WebUI::class.java).putExtra(Constants.EXTRA_DATA, "help").putExtra("help", custom.content).putExtra(Constants.TITLE, "快速入门"))
            }
        })

        // The null guard means the receiver is registered once. onDestroy unregisters it when it
        // is non-null.
        if (payRecevier == null) {
            payRecevier = PayRecevier()
            val filter = IntentFilter()
            filter.addAction("com.melmetor.wanchang.business.home.CustomDetailUI.PayRecevier")
            registerReceiver(payRecevier, filter)
        }
        PictureUtil.loadImg(custom.image, findViewById<ImageView>(R.id.iv_title_img))
        findViewById<Button>(R.id.btn_submit).setOnClickListener(SubmitClickListener(this@CustomDetailUI))
        // While the content field has focus, the parent is told not to intercept touches, so
        // dragging scrolls the text and not the ScrollView. A scroll action hands interception
        // back. Returning false otherwise lets the EditText handle the event normally.
        findViewById<EditText>(R.id.et_content).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (findViewById<EditText>(R.id.et_content).hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            v.getParent().requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })

        /**图片设置**/
        adapter = ImagePickerAdapter(this@CustomDetailUI, selImageList, maxImgCount)
        adapter!!.setOnItemClickListener(this@CustomDetailUI)
        findViewById<RecyclerView>(R.id.rv_img).layoutManager = GridLayoutManager(this@CustomDetailUI, 3)
        findViewById<RecyclerView>(R.id.rv_img).adapter = adapter
        // Nested scrolling is disabled so this grid, and the file list below, move with the outer
        // ScrollView.
        findViewById<RecyclerView>(R.id.rv_img).isNestedScrollingEnabled = false

        // Seeds the trailing empty entry. Only a click on that last row opens the file chooser.
        files.add(FileInfo())
        fileAdapter = FileChooseAdapter(files)
        findViewById<RecyclerView>(R.id.rv_file).adapter = fileAdapter
        findViewById<RecyclerView>(R.id.rv_file).layoutManager = LinearLayoutManager(this@CustomDetailUI)
        findViewById<RecyclerView>(R.id.rv_file).isNestedScrollingEnabled = false

        /**文件选择事件**/
        fileAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (position == files.size - 1) {
                    startActivityForResult(Intent(this@CustomDetailUI, MainFragmentActivity::class.java), REQUEST_CODE_SELECT_FILE)
                }
            }
        })
        tipsDialog = QMUIDialog.MessageDialogBuilder(this@CustomDetailUI).setMessage("确认提交").addAction("否", CancelAction)
                .addAction("是", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        // files.size == 1 means only the trailing placeholder is present. For
                        // example, with 0 images and 1 entry it goes straight to payment, while 2
                        // images start the upload chain at index 0 with uploads reset.
                        if (selImageList.isEmpty() && files.size == 1) {
                            tipsDialog.dismiss()
                            payByMoney()
                        } else {
                            tipsDialog.dismiss()
                            loadingDialog.show()
                            uploads = ""
                            uploadImg(0)
                        }
                    }
                }).create()
        // loadingDialog is assigned after tipsDialog is built. This works because it is only read
        // when the "是" action runs.
        loadingDialog = WidgetUtil.getUploading(this@CustomDetailUI)
        loadingDialog.setCanceledOnTouchOutside(false)

        // Restores a draft saved by onBackPressed for this service. Image and file lists are
        // stored as Gson JSON and decoded with their type tokens. Blank fields, as written by
        // "不保留", are skipped by the isEmp checks.
        val list = APP.getInstance().getDaoInstance().getUserInputContentDao().queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
        if (list.isNotEmpty()) {
            val inputContent = list.get(0)
            findViewById<EditText>(R.id.et_content).setText(inputContent.content)
            if (!inputContent.image.isEmp()) {
                val imagesList = gson.fromJson<List<ImageItem>>(inputContent.image, ImageListTypeToken().getType())
                selImageList.clear()
                selImageList.addAll(imagesList)
                adapter.images = selImageList
            }
            if (!inputContent.files.isEmp()) {
                val filesList = gson.fromJson<List<FileInfo>>(inputContent.files, FileListTypeToken().getType())
                files.clear()
                files.addAll(filesList)
                // Restored files replace the seeded list, including its placeholder; the saved
                // JSON already ends with the empty entry because files is serialized whole.
                fileAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     *
     * 开始上传图片
     * */

    fun uploadImg(i: Int) {
        // With no images the chain goes straight to uploading files.
        if (selImageList.isEmpty()) {
            uploadFile(0)
            return
        }
        // Compresses the image at index i into the external cache directory, filtering through
        // UploadImgPredicate. CompressListener receives this activity and the index.
        Luban.with(this@CustomDetailUI).load(selImageList.get(i).path).setTargetDir(externalCacheDir
                .absolutePath).filter(UploadImgPredicate).setCompressListener(CompressListener(this, i)).launch()
    }

    fun uploadFile(i: Int) {
        // Index 0 marks a fresh upload pass, so results from a previous attempt are dropped.
        if (i == 0) {
            fileUploadLists.clear()
        }
        val path = files.get(i).filePath
        val name = files.get(i).fileName
        val size = files.get(i).fileSize
        // Uploads to the UPLOADS_CONSULT target. The name, size and index travel with the
        // callback.
        OssUtil.ossUpload(Constants.UPLOADS_CONSULT, path, UploadCallback(this, name, size, i))
    }

    var payRecevier: PayRecevier? = null

    /**
     *
     * 跳支付
     * */
    fun payByMoney() {
        // Posting to the UI thread lets this be called from upload callbacks that may run on other
        // threads.
        runOnUiThread(PayByMoneyTask(this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are dispatched by result code first. The image cases compare against ConsultUI's
        // request codes, not this class's companion values.
        when (resultCode) {
            ImagePicker.RESULT_CODE_ITEMS -> {
                if (data != null && requestCode == ConsultUI.REQUEST_CODE_SELECT) {
                    images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                    selImageList.addAll(images)
                    adapter!!.images = selImageList
                }
            }
            ImagePicker.RESULT_CODE_BACK -> {
                if (data != null && requestCode == ConsultUI.REQUEST_CODE_PREVIEW) {
                    images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                    selImageList.clear()
                    selImageList.addAll(images)
                    adapter!!.images = selImageList
                }
            }
            Activity.RESULT_OK -> {
                if (requestCode == REQUEST_CODE_SELECT_FILE) {
                    val datas = FileDaoUtil.queryAll()
                    // More than nine chosen files rejects the whole selection, and the chooser's
                    // stored list is cleared so the next pick starts empty.
                    if (datas.size > 9) {
                        ts("最多只能选择9个文件")
                        FileDaoUtil.deleteAll1()
                        return
                    }
                    files.clear()
                    for (fileInfo in datas) {
                        // The limit is 30 * 1024 * 1024 = 31,457,280 bytes; larger files are
                        // skipped with a toast and the rest are kept.
                        if (fileInfo.fileSize > 30 * 1024 * 1024) {
                            ts("文件不能大于30M")
                            continue
                        }
                        files.add(fileInfo)
                    }
                    FileDaoUtil.deleteAll1()
                    // Re-adds the trailing placeholder after the real files, which keeps the add
                    // row last.
                    files.add(FileInfo())
                    fileAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private val PERMISSIONS_REQUEST_CODE = 1002//权限请求


    private fun requestPermission() {
        // Asks for both permissions together if either one is missing.
        if (ContextCompat.checkSelfPermission(this@CustomDetailUI, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                (ContextCompat.checkSelfPermission(this@CustomDetailUI, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this@CustomDetailUI, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // An empty result array or any single denial returns at once.
            PERMISSIONS_REQUEST_CODE ->
                if (grantResults.isEmpty()) {
                    return
                } else {
                    for (element in grantResults) {
                        if (element == PackageManager.PERMISSION_DENIED) {
                            return
                        }
                    }
                }
        }
    }


    val SDK_PAY_FLAG = 1
    /**
     * The handler is created with this activity at construction time; checkPayOk posts delayed
     * work to it.
     */
    val mHandler = PayHandler(this@CustomDetailUI)


    fun genAppSign(paywx: PayWxPay): String {
        val stringBuffer = StringBuffer()
        // Concatenates the fields in ascending key order (appid, noncestr, package, partnerid,
        // prepayid, timestamp) and then appends the key parameter.
        stringBuffer.append("appid=").append(paywx.appid).append("&noncestr=").append(paywx.nonce_str).append("&package=Sign=WXPay&partnerid=").append(paywx.mch_id).append("&prepayid=" + paywx.prepay_id).append("&timestamp=" + paywx.timestamp)
                    .append("&key=YOUR_WXPAY_API_KEY")
        // The signature is the MD5 hex digest of that string, uppercased, and it is also logged.
        val appSign = MD5.hexdigest(stringBuffer.toString())
        val sign = appSign.toUpperCase()
        LogUtil.e("tag", sign)
        return sign
    }

    var order_sn = ""


    override fun onBackPressed() {

        // An empty content field leaves at once with nothing saved, even if images or files were
        // chosen.
        if (findViewById<EditText>(R.id.et_content).isEmp()) {
            super.onBackPressed()
            return
        }
        (QMUIDialog.MessageDialogBuilder(this).setTitle("提示").setMessage("保留此次编辑？").addAction("不保留", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                val userInputContentDao = APP.getInstance().getDaoInstance().getUserInputContentDao()
                // At most one row is expected per id, so only the first match is updated; with no
                // match a new row is inserted.
                val userInputContents = userInputContentDao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
                if (userInputContents.isNotEmpty()) {
                    // Discarding blanks the stored fields instead of deleting the row, so the next
                    // visit restores nothing.
                    userInputContents.get(0).content = ""
                    userInputContents.get(0).image = ""
                    userInputContents.get(0).files = ""
                    userInputContentDao.update(userInputContents.get(0))
                } else {
                    val content = UserInputContent()
                    content.id = localId
                    content.content = ""
                    content.image = ""
                    content.files = ""
                    userInputContentDao.insert(content)
                }
                super@CustomDetailUI.onBackPressed()
            }
        }).addAction("保留", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                val userInputContentDao = APP.getInstance().getDaoInstance().getUserInputContentDao()
                val userInputContents = userInputContentDao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
                if (userInputContents.isNotEmpty()) {
                    userInputContents.get(0).content = findViewById<EditText>(R.id.et_content).text.toString()
                    // selImageList and files, including the placeholder entry, are stored as JSON
                    // for the restore in onCreate.
                    userInputContents.get(0).image = gson.toJson(selImageList)
                    userInputContents.get(0).files = gson.toJson(files)
                    userInputContentDao.update(userInputContents.get(0))
                } else {
                    val content = UserInputContent()
                    content.id = localId
                    content.content = findViewById<EditText>(R.id.et_content).text.toString()
                    content.image = gson.toJson(selImageList)
                    content.files = gson.toJson(files)
                    userInputContentDao.insert(content)
                }
                super@CustomDetailUI.onBackPressed()
            }

        }).create().show())
    }


    override fun onDestroy() {
        super.onDestroy()
        if (payRecevier != null)
            unregisterReceiver(payRecevier)
    }

    inner class PayRecevier : BroadcastReceiver() {
        /**
         * Each broadcast starts a new payment check.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            /**再次检测是否支付成功**/
            checkPayOk()
        }
    }

    fun checkPayOk() {
        /**根据订单号查询支付结果**/
        val payLoading = WidgetUtil.getPayLoading(this@CustomDetailUI)
        payLoading.show()
        // The check runs after 1000 ms on mHandler. CheckPayTask receives the loading dialog it is
        // shown with.
        mHandler.postDelayed(CheckPayTask(this, payLoading), 1000)

    }

    companion object {
        /**
         * The adapter's position value for the add-image cell, compared in onItemClick.
         */
        var IMAGE_ITEM_ADD = -1
        var REQUEST_CODE_SELECT = 100
        var REQUEST_CODE_PREVIEW = 101


    }


}
