/*
 * Gson type token for reading a JSON array as List<FileInfo>.
 */
package com.melmetor.wanchang.business.home

import com.google.gson.reflect.TypeToken
import com.melmetor.androidfilemanage.bean.FileInfo

class FileListTypeToken : TypeToken<List<FileInfo>>()
