/*
 * A search screen over the chat messages of one order, whose order number comes from the launching
 * intent. The screen loads the messages once at start and caches those of types 1 to 4. Each edit
 * of the search box rebuilds the displayed list from that cache. Tapping a result hides the
 * keyboard and returns the message id to the caller as the activity result.
 */
package com.melmetor.wanchang.business.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.OrderDetailMsgAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show

import kotlinx.android.synthetic.main.activity_search_msg.*

import org.json.JSONObject

class MessageSearchUI : BaseUI() {

    lateinit var adapter: OrderDetailMsgAdapter
    var order_sn = ""
    /**
     * The adapter holds this exact list, so refreshUI clears and refills it in place rather than
     * replacing it.
     */
    val datas = ArrayList<ChatMsg>()
    /**
     * Cache that the search filters over; it is filled only by loadData.
     */
    val serverData = ArrayList<ChatMsg>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_msg)
        order_sn = intent.getStringExtra("order_sn")
        iv_finish.setOnClickListener { finish() }
        initView()
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.CHAT_MSG)
            .params("order_sn", order_sn)
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    // A literal "null" body returns early and leaves any earlier cache untouched.
                    if (data == "null") return
                    val list = getGson().fromJson<List<ChatMsg>>(
                        data,
                        object : TypeToken<List<ChatMsg>>() {}.type
                    )
                    if (list.isEmpty()) return
                    // The cache is cleared only once a non-empty list has arrived, so an empty
                    // response keeps the previous contents.
                    serverData.clear()
                    list.forEach {
                        // Types other than 1 to 4 are dropped here, but refreshUI only ever
                        // matches types 1 and 4.
                        if (it.type == "1" || it.type == "2" || it.type == "3" || it.type == "4") {
                            serverData.add(it)
                        }
                    }
                }
            })
    }

    private fun initView() {
        iv_close.setOnClickListener {
            et_key.setText("")
            refreshUI()
        }
        adapter = OrderDetailMsgAdapter(datas)
        val emptyView = layoutInflater.inflate(R.layout.layout_search_msg_nodata, null)
        adapter.setEmptyView(emptyView)
        rv_data.adapter = adapter
        rv_data.layoutManager = LinearLayoutManager(this)
        et_key.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshUI()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Position indexes datas, which is the same list the adapter displays.
        adapter.setOnItemClickListener { adapter, view, position ->
            hideKeyboard()
            // The result is set and the activity is closed 200 ms after the keyboard hide request.
            rv_data.postDelayed({
                val intent = Intent()
                val chatMsg = datas[position]
                // The caller reads the chosen message under the "id" extra along with RESULT_OK.
                intent.putExtra("id", chatMsg.id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, 200)

        }
    }

    protected fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing is hidden when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, or when
        // no view has focus; otherwise the focused view's window token is used.
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                currentFocus?.apply {
                    manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }

    // Text messages match on their content, file messages on their file name.
    private fun refreshUI() {
        // The list is cleared first, so an empty key shows the adapter's empty view.
        datas.clear()
        if (et_key.isEmp()) {
            iv_close.hide()
        } else {
            iv_close.show()
            serverData.forEach {
                if (it.type == "1") {
                    // The match is case-sensitive: the key "Ab" does not match the content "abc".
                    if (it.content.contains(et_key.text.toString())) {
                        datas.add(it)
                    }
                } else if (it.type == "4") {
                    // The attribute string is parsed as a JSON object, and the file name is read
                    // from it with optString.
                    val attributes = JSONObject(it.attribute)
                    if (attributes.optString(Constants.MSG_FILE_NAME)
                            .contains(et_key.text.toString())
                    ) {
                        datas.add(it)
                    }
                }
            }
        }
        // The whole list is redrawn, because any number of entries may have changed.
        adapter.notifyDataSetChanged()
    }

}
