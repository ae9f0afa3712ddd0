package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.bean.ImageItem

/**
 * The subclass keeps the List<ImageItem> type that erasure would hide from Gson.
 */
class ImageItemListType: TypeToken<List<ImageItem>>()
