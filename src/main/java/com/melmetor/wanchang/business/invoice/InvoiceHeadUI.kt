/*
 * Edits the single invoice header fetched from INVOICE_HEAD_INFO and posts it back as either a
 * create or an update. The screen first forces individual mode, then loadData fills the form and
 * stores the id. The radio group switches between individual mode, where the name is a fixed,
 * locked label and the company rows are hidden, and company mode, where those rows are shown. save
 * reads the same shared id to choose the endpoint and closes the screen once the server accepts
 * the data.
 */
package com.melmetor.wanchang.business.invoice

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.InvoiceHead
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.widget.TitleBar
import kotlinx.android.synthetic.main.activity_invoice_head.*

class InvoiceHeadUI : BaseUI() {
    // Empty until loadData stores the server's id; save treats empty as a create and any other
    // value as an update.
    var id = ""
    // Holds the company name aside so that switching back to company mode restores it instead of
    // the fixed individual label; it starts empty, so toggling before the load leaves the name
    // blank.
    var companyModeName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_head)
        HideUtil.init(this)
        findViewById<TitleBar>(R.id.tb_invoice_head).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        initView()
        loadData()
    }

    private fun initView() {
        // Starts in individual mode so the form is consistent before the network reply arrives.
        setMode("0")
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Reads rb_0 rather than checkedId, so any change in the group maps to "0" when
                // rb_0 is checked and to "1" otherwise.
                if (findViewById<RadioButton>(R.id.rb_0).isChecked) {
                    setMode("0")
                } else {
                    setMode("1")
                }
            }

        })
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                save()
            }
        })
    }

    //保存
    private fun save() {
        // Checks run only when creating; an update with a non-empty id is sent without them, and
        // the tax number is required only in company mode.
        if (id == "") {
            if (et_head_name.isEmp()) {
                ts("请输入发票抬头")
                return
            }
            if (rb_1.isChecked && et_head_sn.isEmp()) {
                ts("请输入税务登记证号")
                return
            }
        }
        // Example: id "" posts to INVOICE_HEAD_CREATE with no id field, while id "7" posts to
        // INVOICE_HEAD_UPDATE with id=7.
        val post = if (id == "") {
            OkGo.post<String>(NetInfo.INVOICE_HEAD_CREATE)
        } else {
            OkGo.post<String>(NetInfo.INVOICE_HEAD_UPDATE)
        }
        // Every field is sent in either mode, including values in hidden rows, and type follows
        // the radio buttons.
        post.params("head_name", et_head_name.text.toString())
                .params("head_type", "0")
                .params("head_sn", et_head_sn.text.toString())
                .params("type", if (rb_0.isChecked) "0" else "1")
                .params("account", et_account.text.toString())
                .params("address", et_address.text.toString())
                .params("phone", et_phone.text.toString())
                .params("bank", et_bank.text.toString())
        if (id != "") {
            post.params("id", id)
        }
        // The screen closes only from getData, so it stays open unless that callback runs.
        post.execute(object : DataStringCallback() {
            override fun getData(data: String) {
                ts("保存成功")
                finish()
            }
        })


    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.INVOICE_HEAD_INFO).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                val headInfo = gson.fromJson(data, InvoiceHead::class.java)
                // Checking a button here fires the group listener, which calls setMode as well.
                if (headInfo.type == "0") {
                    findViewById<EditText>(R.id.et_head_name).setText("个人")
                    findViewById<RadioButton>(R.id.rb_0).isChecked = true
                    findViewById<RadioButton>(R.id.rb_1).isChecked = false
                } else {
                    findViewById<RadioButton>(R.id.rb_0).isChecked = false
                    findViewById<RadioButton>(R.id.rb_1).isChecked = true
                }
                findViewById<EditText>(R.id.et_head_sn).setText(headInfo.head_sn)
                id = headInfo.id
                // companyModeName must be stored before the setMode call below, which copies it
                // into the name field in company mode; in individual mode the name is replaced by
                // the fixed label.
                companyModeName = headInfo.head_name
                findViewById<EditText>(R.id.et_address).setText(headInfo.address)
                findViewById<EditText>(R.id.et_phone).setText(headInfo.phone)
                findViewById<EditText>(R.id.et_bank).setText(headInfo.bank)
                findViewById<EditText>(R.id.et_account).setText(headInfo.account)
                setMode(headInfo.type)

            }
        })
    }

    private fun setMode(type: String?) {
        // A null type, for example a field missing from the reply, leaves the form unchanged.
        if (type == null) return
        if (type == "0") {
            et_head_name.setText("个人")
            et_head_name.isEnabled = false
            ll_account.hide()
            ll_address.hide()
            ll_phone.hide()
            ll_bank.hide()
            ll_head_sn.hide()
        } else {
            et_head_name.setText(companyModeName)
            et_head_name.isEnabled = true
            ll_account.show()
            ll_address.show()
            ll_phone.show()
            ll_bank.show()
            ll_head_sn.show()
        }
    }
}
