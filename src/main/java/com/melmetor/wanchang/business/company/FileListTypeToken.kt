/*
 * Gson type token for parsing a JSON array into List<FileInfo>.
 */
package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.melmetor.androidfilemanage.bean.FileInfo

class FileListTypeToken : TypeToken<List<FileInfo>>()
