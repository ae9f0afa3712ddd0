/*
 * A second name for CompressCompleteListener, so PhotoCompressTask's avatar upload uses the same
 * flow.
 */
package com.melmetor.wanchang.business.user

typealias PhotoCompressListener = CompressCompleteListener
