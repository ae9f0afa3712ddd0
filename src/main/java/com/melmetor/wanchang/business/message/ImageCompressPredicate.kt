/*
 * Luban calls apply for each path. An empty path also returns false, and the extension check
 * ignores case, so "A.GIF" is skipped too.
 */
package com.melmetor.wanchang.business.message

import top.zibin.luban.CompressionPredicate

/** Compresses any picture but a gif (a gif is sent as it is). */
object ImageCompressPredicate : CompressionPredicate {
    override fun apply(path: String) = !path.isEmpty() && !path.toLowerCase().endsWith(".gif")
}
