/*
 * Reads one top-level value from a JSON string; getString gives numbers as text, and malformed
 * JSON throws JSONException.
 */
package com.melmetor.wanchang.util

import org.json.JSONObject

object JsonUtil {
    /** The value of a top-level key, or null when it is missing. */
    fun parseJsonFrist(json: String, key: String): String? = JSONObject(json).let { if (it.has(key)) it.getString(key) else null }
}
