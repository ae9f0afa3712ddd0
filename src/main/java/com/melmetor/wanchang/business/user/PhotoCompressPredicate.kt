/*
 * Singleton of CompressionFilter that PhotoCompressTask hands to Luban; any non-empty path is
 * compressed.
 */
package com.melmetor.wanchang.business.user

object PhotoCompressPredicate : CompressionFilter()
