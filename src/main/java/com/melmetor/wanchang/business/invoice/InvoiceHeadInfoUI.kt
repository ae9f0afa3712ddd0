/*
 * Shows the user's saved invoice head: its name, and its type details when it has them. Tapping
 * the head row opens InvoiceHeadUI. loadData runs in onResume rather than onCreate, so coming back
 * from the editor refetches the head and redraws both labels.
 */
package com.melmetor.wanchang.business.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.InvoiceHead
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.widget.TitleBar

class InvoiceHeadInfoUI :BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_list)

        findViewById<TitleBar>(R.id.tb_invoice_head).setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        initView()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        OkGo.get<String>(NetInfo.INVOICE_HEAD_INFO).execute(object :DataStringCallback(){
            override fun getData(data: String) {
                val readBean = gson.fromJson(data, InvoiceHead::class.java)
                // An empty head name shows a placeholder instead of a blank label.
                findViewById<TextView>(R.id.tv_name).text=if (isEmp(readBean.head_name)) "未设置" else readBean.head_name
                var content="发票类型：增值税普通发票"
                // Only head type "1" adds the tax registration number line; any other type shows
                // just the fixed invoice-type line.
                if (readBean.type=="1"){
                    content+="\n税务登记证号："+readBean.head_sn
                }
                findViewById<TextView>(R.id.tv_content).text=content
            }
        })
    }

    private fun initView() {
        // The row is kept in a local variable so the click handler can reach its context.
        val head = findViewById<RelativeLayout>(R.id.rl_head)
        head.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Taps that isFastClick flags as too quick return early, so a quick double tap
                // does not open the editor twice.
                if (isFastClick()){
                    return
                }
                // Only an Activity context can start the head editor
                if (head.context is Activity){
                    (head.context as Activity).startActivity(Intent(head.context, InvoiceHeadUI::class.java))
                }
            }
        })
    }


}
