/*
 * Compresses only non-empty paths that do not end in .gif, ignoring case, so "a.GIF" is skipped
 * too.
 */
package com.melmetor.wanchang.business.company

import top.zibin.luban.CompressionPredicate

/**
 * Luban filter: empty paths and GIFs are not compressed (a GIF is uploaded as it is).
 */
object UploadImgPredicate : CompressionPredicate {
    override fun apply(path: String) = !(path.isEmpty() || path.toLowerCase().endsWith(".gif"))
}
