package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.melmetor.androidfilemanage.bean.FileInfo

/**
 * The subclass keeps the List<FileInfo> type that erasure would hide from Gson.
 */
class FileInfoListType: TypeToken<List<FileInfo>>()
