package com.melmetor.wanchang.util;

import com.lzy.imagepicker.util.ToastU;

/** The image picker's shared Toast (ToastU.makeText). */
public class ToastUtil extends ToastU {
}
