package com.melmetor.wanchang.business.home

import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.bean.ImageItem

/**
 * The subclass keeps the generic list type at runtime for Gson.
 */
internal class ImageListType : TypeToken<List<ImageItem>>() {}
