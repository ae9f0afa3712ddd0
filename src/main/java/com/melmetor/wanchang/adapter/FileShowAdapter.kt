/*
 * Lists files attached to a record and lets the user download one by tapping its row. Each row
 * reuses the file-choose layout with the file block shown and the add text hidden, so no add slot
 * exists here. A tap that isFastClick does not reject opens a QMUI dialog asking the user to
 * confirm the download of the named file. Choosing yes passes the path and name to
 * OssUtil.getFile, with the adapter's context as the Activity, and only a failure gives visible
 * feedback, through a toast.
 */
package com.melmetor.wanchang.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.androidfilemanage.utils.FileUtil
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class FileShowAdapter(data: List<FileSimple>?) : BaseQuickAdapter<FileSimple, BaseViewHolder>(R.layout.item_file_choose, data) {

    override fun convert(helper: BaseViewHolder, item: FileSimple) {

        helper.setGone(R.id.ll_file, true)
        helper.setGone(R.id.tv_add, false)
        val iconId = FileUtil.getFileTypeImageId(item.file_name)
        PictureUtil.loadCenterImg(iconId, helper.getView<ImageView>(R.id.iv_file_avatar))
        helper.setText(R.id.tv_file_name, item.file_name)

        // The listener is set again on every bind, so a recycled row replaces the previous item's
        // listener and a tap always acts on the item bound last.
        helper.setOnClickListener(R.id.ll_file,object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (isFastClick()) return
                QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("确认下载文件："+item.file_name)
                        .addAction("否") { dialog, _ -> dialog.dismiss() }
                        .addAction("是") { dialog, _ ->
                            dialog.dismiss()
                            OssUtil.getFile(item.file_path, item.file_name,mContext as Activity,object :OssUtil.UploadListener{
                                override fun onSuccess(objectName: String?) {
                                }

                                override fun onFailure() {
                                    ts("文件下载失败")
                                }

                                override fun onProgress(progress: Int, max: Long) {

                                }

                            })

                        }.create().show()
            }
        })
    }
}
