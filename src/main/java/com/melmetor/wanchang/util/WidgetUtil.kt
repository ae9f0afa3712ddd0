/*
 * Builds QMUI loading dialogs, each with a fixed word, and shows the bottom SelectDialog.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import android.content.Context
import com.melmetor.wanchang.widget.SelectDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

object WidgetUtil {
    /**
     * create() only builds the dialog; the caller shows and dismisses it.
     */
    private fun tip(ctx: Context, word: String): QMUITipDialog =
        QMUITipDialog.Builder(ctx).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(word).create()

    fun getLoadingDialog(ctx: Context) = tip(ctx, "加载中")
    fun getLoginDialog(ctx: Context) = tip(ctx, "登录中")
    fun getPayLoading(ctx: Context) = tip(ctx, "支付中")
    fun getUploading(ctx: Context) = tip(ctx, "上传中")

    /** A bottom list of [names]; a tap calls [listener]. */
    fun showDialog(act: Activity, listener: SelectDialog.SelectDialogListener, names: List<String>) {
        // A finishing Activity gets no dialog, so the listener is never called in that case.
        if (!act.isFinishing) SelectDialog(act, listener, names).show()
    }
}
