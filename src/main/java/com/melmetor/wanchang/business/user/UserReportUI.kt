/*
 * Feedback screen. The user enters text and a phone number and picks up to three pictures in a
 * grid. Submit validates the text, shows the loading dialog, and either posts at once or starts
 * compressing pictures from index 0, with UploadImgCompressListener moving from one index to the
 * next. Picker and preview results come back through onActivityResult and replace or extend
 * selImageList, which the adapter then redraws.
 */
package com.melmetor.wanchang.business.user

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.ImagePickerAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.WidgetUtil

import kotlinx.android.synthetic.main.activity_user_report.*
import top.zibin.luban.Luban

/**
 * 意见反馈：内容、最多3张图片、联系电话；图片逐张压缩上传（UploadImgCompressListener），最后一张传完后提交
 */
class UserReportUI : BaseUI(), ImagePickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Shown from the start of submit until the post succeeds or fails.
     */
    lateinit var loadingDialog: Dialog
    lateinit var adapter: ImagePickerAdapter
    /**
     * Pictures chosen so far. The adapter and the upload chain both index into this list.
     */
    val selImageList = ArrayList<ImageItem>()
    /**
     * Cap on attached pictures. The picker's limit is this number minus the pictures already
     * chosen.
     */
    val maxImgCount = 3
    /**
     * Comma-joined names of uploaded pictures.
     */
    var uploads = ""
    /**
     * Sent as the feedback type and always "1" here.
     */
    var productId = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_report)
        tb_report.setLeftLayoutClickListener(View.OnClickListener { finish() })
        loadingDialog = WidgetUtil.getLoadingDialog(this)
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter.setOnItemClickListener(this)
        // Three thumbnails per row, matching the cap of three pictures.
        rv_img.layoutManager = GridLayoutManager(this, 3)
        rv_img.adapter = adapter
        btn_submit.setOnClickListener {
            if (isFastClick()) return@setOnClickListener
            if (isEmp(et_content)) {
                ts("请输入反馈内容")
                return@setOnClickListener
            }
            loadingDialog.show()
            // Cleared before every attempt, since an earlier failed run may have left names
            // behind.
            uploads = ""
            // With no pictures the post happens at once; otherwise the chain starts at index 0.
            if (selImageList.isEmpty()) submit() else uploadImg(0)
        }
    }

    fun uploadImg(index: Int) {
        // Compressed copies go to the external cache dir, and the listener gets index so it knows
        // which picture finished.
        Luban.with(this).load(selImageList[index].path)
                .setTargetDir(externalCacheDir.absolutePath)
                .setCompressListener(UploadImgCompressListener(this, index))
                .launch()
    }

    private fun submit() {
        OkGo.post<String>(NetInfo.USER_FEEDBACK)
                .params("content", et_content.text.toString())
                .params("type", productId)
                .params("images", "")
                .params("mobile", et_mobile.text.toString())
                .execute(object : DataStringCallback() {
                    // The loading dialog closes before super handles the reply, so it is gone
                    // whether or not getData runs.
                    override fun onSuccess(response: Response<String>) {
                        loadingDialog.dismiss()
                        super.onSuccess(response)
                    }

                    override fun getData(data: String) {
                        ts("提交成功")
                        finish()
                    }

                    // On error the dialog closes after the base handling, and the screen stays
                    // open for another try.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        loadingDialog.dismiss()
                    }
                })
    }

    override fun onItemClick(view: View, position: Int) {
        if (position == -1) {
            // Position -1 is the add cell. For example, with 1 picture chosen, the picker allows 3
            // - 1 = 2 more.
            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList.size
            startActivityForResult(Intent(this, ImageGridActivity::class.java), 100)
        } else {
            // The preview gets the adapter's current list and starting position, and returns the
            // edited list under request 101.
            startActivityForResult(Intent(this, ImagePreviewDelActivity::class.java)
                    .putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter.images as ArrayList<ImageItem>)
                    .putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
                    .putExtra(ImagePicker.EXTRA_FROM_ITEMS, true), 101)
        }
    }

    override fun onItemLongClick(holder: android.support.v7.widget.RecyclerView.ViewHolder, position: Int): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No data leaves the selection as it is.
        if (data == null) return
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100) {
            // New picks are appended to the ones already chosen.
            selImageList.addAll(data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>)
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK && requestCode == 101) {
            // The preview returns the whole remaining list, so it replaces the selection instead
            // of merging with it.
            selImageList.clear()
            selImageList.addAll(data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>)
        } else return
        // Reached only after one of the two branches changed the list.
        adapter.setImages(selImageList)
    }
}
