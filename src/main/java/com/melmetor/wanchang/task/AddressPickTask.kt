/*
 * The area tree is parsed on a worker thread in doInBackground. onPostExecute then opens one list
 * dialog per level on the main thread, and each tap calls pick again until a leaf reports its
 * names through Callback. The setters must run before execute, because onPostExecute reads
 * hideProvince and each tap reads hideCounty and callback. Each Area points up to its parent, so
 * the depth of the tapped item decides what comes next.
 */
package com.melmetor.wanchang.task

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import org.json.JSONArray

/**
 * Loads provinces, cities and counties from assets/city.json, then lets the user pick them level by level in list
 * dialogs and reports the names. Hidden levels are skipped (hidden province: all cities in one list; hidden county: "").
 */
class AddressPickTask(private val activity: Activity) : AsyncTask<Void, Void, List<AddressPickTask.Area>>() {

    interface Callback {
        fun onAddressPicked(province: String, city: String, county: String)
    }

    /**
     * A tree node: parent is null for a province, a province for a city, and a city for a county.
     */
    class Area(val name: String, val parent: Area?) {
        val children = ArrayList<Area>()
    }

    private var hideProvince = false
    private var hideCounty = false
    /**
     * While null, a tap at the last level reports nothing.
     */
    private var callback: Callback? = null

    fun setHideProvince(hide: Boolean) {
        hideProvince = hide
    }

    fun setHideCounty(hide: Boolean) {
        hideCounty = hide
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void?): List<Area> {
        // The whole asset is read into one string; a missing file or bad JSON throws here, on the
        // worker thread.
        val arr = JSONArray(activity.assets.open("city.json").bufferedReader().use { it.readText() })
        // Each province object needs name and a city array, and each city needs name and an area
        // array of plain strings.
        return (0 until arr.length()).map { i ->
            val p = arr.getJSONObject(i)
            val province = Area(p.getString("name"), null)
            val cities = p.getJSONArray("city")
            for (j in 0 until cities.length()) {
                val c = cities.getJSONObject(j)
                val city = Area(c.getString("name"), province)
                province.children.add(city)
                val areas = c.getJSONArray("area")
                for (k in 0 until areas.length()) city.children.add(Area(areas.getString(k), city))
            }
            province
        }
    }

    override fun onPostExecute(provinces: List<Area>) {
        // With hideProvince, the cities of all provinces go into one list in file order. Their
        // parents still point to provinces, so pick goes on as if a province had been chosen.
        if (hideProvince) pick("选择城市", provinces.flatMap { it.children }) else pick("选择省份", provinces)
    }

    private fun pick(title: String, options: List<Area>) {
        // A dialog needs a live window, so on a closing screen the chain just stops and no
        // callback runs.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity).setTitle(title).setItems(options.map { it.name }.toTypedArray()) { _, i ->
            val a = options[i]
            val up = a.parent
            // Depth decides the case: a province has no parent, a city has a parent without one,
            // and a county has a grandparent.
            when {
                up == null -> pick("选择城市", a.children)
                // A city opens the county list unless counties are hidden or it has none. A city
                // whose area array is empty reports (province, city, "").
                up.parent == null && !hideCounty && a.children.isNotEmpty() -> pick("选择区县", a.children)
                // Reached for a city when counties are hidden or absent.
                up.parent == null -> callback?.onAddressPicked(up.name, a.name, "")
                else -> callback?.onAddressPicked(up.parent.name, up.name, a.name)
            }
        }.show()
    }
}
