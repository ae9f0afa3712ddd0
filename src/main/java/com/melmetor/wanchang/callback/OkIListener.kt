package com.melmetor.wanchang.callback

interface OkIListener {
    fun onFinish(type: Int)
}
