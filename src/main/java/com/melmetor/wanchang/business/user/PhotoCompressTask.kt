/*
 * Size-gates the picked photo, then starts Luban with PhotoCompressPredicate and
 * PhotoCompressListener. The dialog passed in is closed in both branches.
 */
package com.melmetor.wanchang.business.user

import android.app.Dialog
import com.melmetor.wanchang.other.ts
import top.zibin.luban.Luban
import java.io.File

/** Runs on a worker thread: compresses a picked photo of up to 20 MB for upload as the avatar. */
class PhotoCompressTask(val ui: UserInfoUI, val path: String, val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        // The limit is 20,971,520 bytes, and files of 100 KB or less are left uncompressed. A
        // missing file has length 0, so it passes this check.
        if (File(path).length() <= 20 * 1024 * 1024) {
            Luban.with(ui).load(path).ignoreBy(100).filter(PhotoCompressPredicate)
                    .setCompressListener(PhotoCompressListener(ui)).launch()
        } else {
            ui.runOnUiThread { ts("仅支持20M以内图片") }
        }
        // Dismissed once launch returns, not when the upload finishes.
        dialog.dismiss()
    }
}
