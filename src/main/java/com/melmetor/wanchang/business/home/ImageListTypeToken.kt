/*
 * Gson type token for reading a JSON array as List<ImageItem>.
 */
package com.melmetor.wanchang.business.home

import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.bean.ImageItem

class ImageListTypeToken : TypeToken<List<ImageItem>>()
