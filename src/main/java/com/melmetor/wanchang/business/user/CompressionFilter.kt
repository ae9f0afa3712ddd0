/*
 * Open so PhotoCompressPredicate can reuse it. Unlike ImageCompressPredicate, it compresses GIFs
 * too.
 */
package com.melmetor.wanchang.business.user

import top.zibin.luban.CompressionPredicate

/** Compresses any non-empty path. */
open class CompressionFilter : CompressionPredicate {
    override fun apply(path: String) = !path.isEmpty()
}
