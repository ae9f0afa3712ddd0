/*
 * A settings screen that manages two items: the size of the app's cache directory and a stored
 * chat size level from 1 to 3. The cache row is filled in from a background measurement, and a
 * confirmation dialog then deletes the cache and shows the new size. The chat size row reads its
 * level from SpManager. A menu dialog lets the user pick a new level, which is saved and shown on
 * the row.
 */
package com.melmetor.wanchang.business.user

import android.os.Bundle
import com.melmetor.androidfilemanage.utils.FileUtil
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MFileUtils
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import kotlinx.android.synthetic.main.activity_safe_use.*
import kotlin.concurrent.thread

class UserSettingUseUI : BaseUI() {
    /**
     * setContentView must run before tb_use or initView touches any synthetic view, because those
     * lookups resolve against the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_use)
        tb_use.setLeftLayoutClickListener { this@UserSettingUseUI.finish() }
        initView()
    }

    private fun initView() {
        // Cache size is measured off the main thread, then shown on the view's thread
        thread {
            val cache = cacheDir
            val size = MFileUtils.getFolderSize(cache)
            tv_clear.post {
                tv_clear.text = FileUtil.FormetFileSize(size)
                // The clear listener is attached only after the first size is posted back, so the
                // row does nothing until a size has been shown.
                ll_clear.setOnClickListener { v ->
                    QMUIDialog.MessageDialogBuilder(this@UserSettingUseUI)
                            .setTitle("温馨提示")
                            .setMessage("清除缓存不会影响聊天消息，请放心清理。确定清除？")
                            .addAction("否") { dialog, index -> dialog.dismiss() }
                            .addAction("是") { dialog, index ->
                                if (MFileUtils.deleteDir(cache)) {
                                    // This branch runs only when deleteDir returns true. If it
                                    // returns false, no toast appears, the old size stays and the
                                    // dialog stays open. The new size is measured on the main
                                    // thread here.
                                    ts("清除缓存成功")
                                    val newSize = MFileUtils.getFolderSize(cacheDir)
                                    tv_clear.text = FileUtil.FormetFileSize(newSize)
                                    dialog.dismiss()
                                }
                            }
                            .create().show()
                }
            }
        }

        // A stored 2 or 3 gets its own label. Any other value, 1 included, shows the default
        // label.
        when (SpManager.getInstance().chatSize) {
            2 -> tv_size.text = "偏大"
            3 -> tv_size.text = "超大"
            else -> tv_size.text = "默认"
        }
        ll_size.setOnClickListener {
            val builder = QMUIDialog.MenuDialogBuilder(this)
            val curitem1 = QMUIDialogMenuItemView.TextItemView(this)
            val curitem2 = QMUIDialogMenuItemView.TextItemView(this)
            val curitem3 = QMUIDialogMenuItemView.TextItemView(this)
            curitem1.text = "默认"
            curitem2.text = "偏大"
            curitem3.text = "超大"
            // The menu is rebuilt on every click, so this marker follows the latest saved level. A
            // value outside 1–3 marks no item.
            when (SpManager.getInstance().chatSize) {
                1 -> {
                    curitem1.text = "默认（当前选择）"
                }
                2 -> {
                    curitem2.text = "偏大（当前选择）"
                }
                3 -> {
                    curitem3.text = "超大（当前选择）"
                }
            }
            // Each item saves its fixed level and sets tv_size directly, for example picking the
            // third item stores 3 and shows its label without reading SpManager again.
            builder.addItem(
                    curitem1
            ) { dialog, position ->
                SpManager.getInstance().chatSize = 1
                tv_size.text = "默认"
                dialog.dismiss()
            }
            builder.addItem(
                    curitem2
            ) { dialog, position ->
                SpManager.getInstance().chatSize = 2
                tv_size.text = "偏大"
                dialog.dismiss()
            }
            builder.addItem(
                    curitem3
            ) { dialog, position ->
                SpManager.getInstance().chatSize = 3
                tv_size.text = "超大"
                dialog.dismiss()
            }
            builder.create().show()
        }
    }
}
