/*
 * Plugs this upgrade rule into greenDAO's generated OpenHelper, so any schema version change
 * rebuilds every table.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.melmetor.wanchang.model.DaoMaster
import org.greenrobot.greendao.database.Database

/**
 * Opens the chat database; a new schema version drops the old tables and creates them again
 * (messages are fetched from the server anew).
 */
class Helper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?) :
    DaoMaster.OpenHelper(context, name, factory) {
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        // true drops with IF EXISTS, so a table missing from the old schema doesn't fail the
        // upgrade; every stored row is lost.
        DaoMaster.dropAllTables(db, true)
        onCreate(db)
    }
}
