/*
 * Gson type token for parsing a JSON array into List<ImageItem>.
 */
package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.lzy.imagepicker.bean.ImageItem

class ImageListTypeToken : TypeToken<List<ImageItem>>()
