/*
 * Runs a consultation form where the user writes a question, attaches up to nine images and up to
 * nine files, and submits it as an order. On submit, images are compressed and uploaded, then
 * files go to object storage, and finally payByAmount posts the order. The callback and listener
 * classes handed `this` carry that chain on and fill uploads and fileUploadLists between steps.
 * The files list always ends with a blank FileInfo that acts as the "add file" row. The draft is
 * saved to and restored from the local database under the key pid.
 */
package com.melmetor.wanchang.business.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View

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
import com.melmetor.wanchang.business.user.UserBuyQuestionUI
import com.melmetor.wanchang.business.user.UserVipUI
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_consult.*

import top.zibin.luban.Luban

class ConsultUI : BaseUI(), ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Backs the image grid and shares selImageList with it, so the list must be re-passed through
     * setImages after each change.
     */
    lateinit var adapter: ImagePickerAdapter
    lateinit var dialog: QMUIDialog
    var dialogIsShow = false
    lateinit var fileAdapter: FileChooseAdapter
    lateinit var loadingDialog: QMUITipDialog
    /**
     * Assigned outside this file, presumably by the load callback, so btn_show reads it only once
     * price is no longer empty.
     */
    lateinit var temp: ServicesDetail

    lateinit var tipsDialog: QMUIDialog

    val selImageList = ArrayList<ImageItem>()            //当前选择的所有图片
    val maxImgCount = 9
    var images = arrayListOf<ImageItem>()

    val REQUEST_CODE_SELECT_FILE = 12
    /**
     * Picked files plus one trailing blank FileInfo used as the add row; size 1 means no real file
     * is attached.
     */
    val files = arrayListOf<FileInfo>()
    var fileUploadLists = arrayListOf<FileSimple>()

    /**
     * Collects uploaded image results; payByAmount removes its last character before sending.
     */
    var uploads = ""
    var price = ""
    /**
     * Key of the cached draft row and the pid sent with the order.
     */
    var pid = "2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult)
        HideUtil.init(this, sv)
        initView()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        // Appends 2 to the detail URL, the same value pid holds, and runs on every resume so the
        // service details stay current.
        OkGo.get<String>(NetInfo.SERVICES_DETAIL + 2)
                .execute(LoadDataCallback(this, localClassName, this))
    }

    private fun initView() {
        tb_custom_detail.setLeftLayoutClickListener { onBackPressed() }
        tb_custom_detail.setTitle("我要咨询")

        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter.setOnItemClickListener(this)
        rv_img.layoutManager = GridLayoutManager(this, 3)
        rv_img.adapter = adapter
        rv_img.isNestedScrollingEnabled = false

        btn_show.setOnClickListener {
            if (!price.isEmp()) {
                startActivity(Intent(this, WebUI::class.java)
                        .putExtra(Constants.EXTRA_DATA, "help")
                        .putExtra("help", temp.content)
                        .putExtra(Constants.TITLE, "操作流程"))
            }
        }

        //file相关
        files.add(FileInfo())
        fileAdapter = FileChooseAdapter(files)
        rv_file.adapter = fileAdapter
        rv_file.layoutManager = LinearLayoutManager(this)
        rv_file.isNestedScrollingEnabled = false
        fileAdapter.setOnItemClickListener { _, _, position ->
            if (position == files.size - 1)
                startActivityForResult(Intent(this, MainFragmentActivity::class.java), REQUEST_CODE_SELECT_FILE)
        }

        // 解决EditText和ScrollView的滑动冲突
        et_content.setOnTouchListener { v, event ->
            if (findViewById<View>(R.id.et_content).hasFocus()) {
                // While the editor has focus, the ScrollView is stopped from taking the touches,
                // so the text scrolls itself; a mouse scroll hands control back and is consumed.
                // Returning false lets the EditText keep its normal touch handling.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        btn_submit.setOnClickListener(SubmitClickListener(this))

        tipsDialog = QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确认提交")
                .addAction("否", CancelAction)
                .addAction("是") { _, _ ->
                    if (selImageList.isEmpty() && files.size == 1)
                        payByAmount()
                    else {
                        tipsDialog.dismiss()
                        loadingDialog.show()
                        uploads = ""
                        uploadImg(0)
                    }
                }.create()
        loadingDialog = WidgetUtil.getUploading(this)
        loadingDialog.setCanceledOnTouchOutside(false)
        //加载缓存
        val list = APP.getInstance().getDaoInstance().userInputContentDao
                .queryBuilder().where(UserInputContentDao.Properties.Id.eq(pid)).list()
        if (list.isNotEmpty()) {
            val userInputContent = list[0]
            et_content.setText(userInputContent.content)
            if (!userInputContent.image.isEmp()) {
                val imageList = gson.fromJson<ArrayList<ImageItem>>(userInputContent.image,
                        ImageListTypeToken().type)
                selImageList.clear()
                selImageList.addAll(imageList)
                adapter.setImages(selImageList)
            }
            if (!userInputContent.files.isEmp()) {
                val fileList = gson.fromJson<ArrayList<FileInfo>>(userInputContent.files,
                        FileListTypeToken().type)
                files.clear()
                files.addAll(fileList)
                fileAdapter.notifyDataSetChanged()
            }
        }

        // Offers exit, buying a question, or opening a membership; the shown code only builds this
        // dialog and does not show it.
        dialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("不好意思，请先开通会员或购买问题，我们将及时为您服务")
                .addAction("退出") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .addAction("购买问题") { dialog, _ ->
                    dialog.dismiss()
                    startActivity(Intent(this, UserBuyQuestionUI::class.java))
                }
                .addAction("开通会员") { dialog, _ ->
                    dialog.dismiss()
                    startActivity(Intent(this, UserVipUI::class.java))
                }
                .create()
    }

    /**
     * 上传图片
     */
    fun uploadImg(index: Int) {
        // Skips straight to the file step when there are no images; the compress listener receives
        // index to move through the rest.
        if (selImageList.isEmpty()) {
            uploadFile(0)
            return
        }

        // Luban writes the compressed copy into the external cache directory, and
        // UploadImgPredicate decides which paths get compressed.
        Luban.with(this).load(selImageList[index].path)
                .setTargetDir(externalCacheDir.absolutePath)
                .filter(UploadImgPredicate)
                .setCompressListener(UploadImgCompressListener(this, index))
                .launch()
    }

    fun uploadFile(index: Int) {
        // Index 0 starts a new run, so file results from an earlier submit are dropped before the
        // first upload.
        if (index == 0) fileUploadLists.clear()
        val filePath = files[index].filePath
        val fileName = files[index].fileName
        val fileSize = files[index].fileSize
        // Uploads the file under the consult prefix and gives the listener the name, size and
        // index, so it can record a FileSimple and move on.
        OssUtil.ossUpload(Constants.UPLOADS_CONSULT, filePath,
                UploadFileListener(this, fileName, fileSize, index))
    }

    /**
     * 金额支付
     */
    fun payByAmount() {
        val params = OkGo.post<String>(NetInfo.ORDER_CREATE)
                .params("problem", et_content.text.toString()).params("pid", pid)
                .params("images", if (uploads.isEmp()) "" else uploads.substring(0, uploads.length - 1))
                .params("pay_type", "3").params("order_type", "1")
        // Above 1 means at least one real file besides the add row, and only then is attribute
        // sent as JSON of the form {"files": [...]}.
        if (files.size > 1) {
            val attr = HashMap<String, Any?>()
            attr.put("files", fileUploadLists)
            params.params("attribute", gson.toJson(attr))
        }
        params.execute(PayCallback(this, localClassName, this))
    }

    override fun onItemClick(view: View, position: Int) {
        when (position) {
            IMAGE_ITEM_ADD -> {
                //打开选择,本次允许选择的数量
                val imagePicker = ImagePicker.getInstance()!!
                // Only the remaining slots can be picked: with 4 images already chosen, the limit
                // is 9 - 4 = 5.
                imagePicker.selectLimit = maxImgCount - selImageList.size
                val intent = Intent(this, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
            else -> {
                //打开预览
                val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
                // Preview gets the adapter's full list so deletions made there come back in the
                // result.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.images as ArrayList<ImageItem>)
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
            }
        }
    }

    override fun onItemLongClick(view: RecyclerView.ViewHolder, position: Int): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == REQUEST_CODE_SELECT) {//添加图片返回
            if (data != null) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // A new pick is appended to the current images.
                selImageList.addAll(images)
                adapter.setImages(selImageList)
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK && requestCode == REQUEST_CODE_PREVIEW) {//预览图片返回
            if (data != null) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                // Preview returns the whole surviving set, so it replaces the list instead of
                // appending.
                selImageList.clear()
                selImageList.addAll(images)
                adapter.setImages(selImageList)
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                //查询选择的文件信息
                val fileList = FileDaoUtil.queryAll()
                // Over nine files, the pick is rejected and the store is cleared, and the current
                // files list is left as it was.
                if (fileList.size > 9) {
                    ts("最多只能选择9个文件")
                    FileDaoUtil.deleteAll1()
                    return
                }
                files.clear()
                for (f in fileList) {
                    // Skips any file above 30 * 1024 * 1024 = 31,457,280 bytes with a toast but
                    // keeps the others.
                    if (f.fileSize > 30 * 1024 * 1024) {
                        ts("文件不能大于30M")
                        continue
                    }
                    files.add(f)
                }
                FileDaoUtil.deleteAll1()
                // Re-adds the add row after the list is rebuilt.
                files.add(FileInfo())
                fileAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        // Leaves without asking only when both the text and the images are empty; attached files
        // alone do not cause the prompt.
        if (et_content.isEmp() && selImageList.isEmpty())
            super.onBackPressed()
        else {
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("提示").setMessage("保留此次编辑？")
                    .addAction("不保留") { dialog, _ ->
                        dialog.dismiss()
                        // "Don't keep" blanks out the existing row, or inserts a blank one, so the
                        // next onCreate restores nothing.
                        val userInputContentDao = APP.getInstance().getDaoInstance().userInputContentDao
                        val list = userInputContentDao.queryBuilder()
                                .where(UserInputContentDao.Properties.Id.eq(pid)).list()
                        if (list.isNotEmpty()) {
                            val userInputContent = list.get(0)
                            userInputContent.content = ""
                            userInputContent.image = ""
                            userInputContent.files = ""
                            userInputContentDao.update(userInputContent)
                        } else {
                            val userInputContent = UserInputContent()
                            userInputContent.id = pid
                            userInputContent.content = ""
                            userInputContent.files = ""
                            userInputContent.image = ""
                            userInputContentDao.insert(userInputContent)
                        }
                        super.onBackPressed()
                    }
                    .addAction("保留") { dialog, _ ->
                        dialog.dismiss()
                        // "Keep" saves the text and the image and file lists, including the add
                        // row, as JSON that initView reads back with the matching type tokens.
                        val userInputContentDao = APP.getInstance().getDaoInstance().userInputContentDao
                        val list = userInputContentDao.queryBuilder()
                                .where(UserInputContentDao.Properties.Id.eq(pid)).list()
                        var userInputContent: UserInputContent
                        if (list.isNotEmpty()) {
                            userInputContent = list.get(0)
                            userInputContent.content = et_content.text.toString()
                            userInputContent.image = gson.toJson(selImageList)
                            userInputContent.files = gson.toJson(files)
                            userInputContentDao.update(userInputContent)
                        } else {
                            userInputContent = UserInputContent()
                            userInputContent.id = pid
                            userInputContent.content = et_content.text.toString()
                            userInputContent.image = gson.toJson(selImageList)
                            userInputContent.files = gson.toJson(files)
                            userInputContentDao.insert(userInputContent)
                        }
                        super.onBackPressed()
                    }
                    .create().show()
        }
    }

    companion object {
        /**
         * Position value the image adapter uses for its add tile; onItemClick treats any other
         * position as an image to preview.
         */
        var IMAGE_ITEM_ADD = -1
        var REQUEST_CODE_SELECT = 100  // 选择相应的请求码
        var REQUEST_CODE_PREVIEW = 101
    }
}
