package com.melmetor.wanchang.business.home

import com.google.gson.reflect.TypeToken
import com.melmetor.androidfilemanage.bean.FileInfo

/**
 * The subclass keeps the generic list type at runtime for Gson.
 */
internal class FileListType : TypeToken<List<FileInfo>>() {}
