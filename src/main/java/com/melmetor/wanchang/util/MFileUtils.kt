/*
 * Opens, measures and deletes files in the app's folders.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import java.io.File

object MFileUtils {
    /** Opens the file in an app that views its type. */
    @JvmStatic fun openFile(file: File, act: Activity) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "*/*"
        // The authority must match the FileProvider declared for the app, and the file must lie in
        // a path it shares, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(act, "com.melmetor.wanchang.fileprovider", file)
        act.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * Adds up file lengths at every depth; folders themselves add nothing.
     */
    @JvmStatic fun getFolderSize(dir: File): Long = dir.walk().filter { it.isFile }.sumOf { it.length() }

    @JvmStatic fun deleteDir(dir: File) = dir.deleteRecursively()
}
