package com.melmetor.wanchang.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.melmetor.wanchang.model.DaoMaster

/** Opens the chat database; greenDAO's OpenHelper creates the tables. */
class Helper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?) : DaoMaster.OpenHelper(context, name, factory)
