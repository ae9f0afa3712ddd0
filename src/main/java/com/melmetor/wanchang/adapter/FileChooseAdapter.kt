/*
 * Shows the chosen files followed by one trailing entry that acts as an add control, so the data
 * is expected to end with one extra item standing for that slot.
 */
package com.melmetor.wanchang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.androidfilemanage.bean.FileInfo
import com.melmetor.androidfilemanage.utils.FileUtil
import com.melmetor.wanchang.R
import com.melmetor.wanchang.util.PictureUtil

class FileChooseAdapter(data: List<FileInfo>?) : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_file_choose, data) {

    override fun convert(helper: BaseViewHolder, item: FileInfo) {
        // the last entry is the "add" button, every other entry shows a file
        if(data.indexOf(item)!=data.size-1){
            // setGone with true makes the view visible and false hides it, so file rows show the
            // file block and hide the add text.
            helper.setGone(R.id.ll_file,true)
            helper.setGone(R.id.tv_add,false)
            val iconId = FileUtil.getFileTypeImageId(item.fileName)
            PictureUtil.loadCenterImg(iconId,helper.getView<ImageView>(R.id.iv_file_avatar))
            helper.setText(R.id.tv_file_name,item.fileName)
        }else{
            helper.setGone(R.id.ll_file,false)
            helper.setGone(R.id.tv_add,true)
        }

    }
}
