/*
 * Callback with two events that take no arguments, onVip and onPay.
 */
package com.melmetor.wanchang.callback

interface PriceListener {
    fun onVip()
    fun onPay()
}
