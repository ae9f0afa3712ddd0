/*
 * Shows the company's user accounts in a list and lets a parent account add new ones. onCreate
 * calls initView before loadData, because the adapter built there is used when the list arrives.
 * loadData refills the shared datas list from COMPANY_LIST and refreshes the adapter built from
 * that list. Adding a user and returning from a user's detail screen with RESULT_OK both call
 * loadData again. The add button first checks VIP status through COMPANY_INFO.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkStarListener
import com.melmetor.wanchang.other.hide

class CompanyManagerUserUI : com.melmetor.wanchang.business.base.BaseUI() {

    /**
     * Set in initView. Any callback that touched it before initView ran would throw, because it is
     * lateinit.
     */
    lateinit var adapter: com.melmetor.wanchang.adapter.CompanyManagerUserAdapter
    /**
     * Filled only by loadData, which clears it first. Item clicks index into it by adapter
     * position.
     */
    val datas = ArrayList<com.melmetor.wanchang.model.CompanyUser>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_manager_user)
        initView()
        loadData()
    }

    private fun loadData() {
        com.lzy.okgo.OkGo.get<String>(com.melmetor.wanchang.net.NetInfo.COMPANY_LIST).execute(object : com.melmetor.wanchang.callback.DataStringCallback() {
            override fun getData(data: String) {
                val list = gson.fromJson<List<com.melmetor.wanchang.model.CompanyUser>>(data, object : TypeToken<List<com.melmetor.wanchang.model.CompanyUser>>() {

                }.type)
                // Clearing first keeps repeated reloads from adding every entry twice.
                datas.clear()
                list.forEach {
                    // Entries for the current uid go in first, so the signed-in account heads the
                    // list. Every matching entry is kept if the server returns more than one.
                    if (it.uid == com.melmetor.wanchang.util.SpManager.instance.currentUid)
                        datas.add(it)
                }
                // A child account sees only its own entry. Other accounts get every remaining user
                // after their own.
                if (!com.melmetor.wanchang.APP.instance.isChildAccount)
                    list.forEach {
                        if (it.uid != com.melmetor.wanchang.util.SpManager.instance.currentUid)
                            datas.add(it)
                    }
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initView() {
        findViewById<com.melmetor.wanchang.widget.TitleBar>(R.id.tb_com_user)
                .setLeftLayoutClickListener {
                    finish()
                }

        adapter = com.melmetor.wanchang.adapter.CompanyManagerUserAdapter(datas)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // The tapped entry goes to the detail screen as JSON. Request code 100 is the one that
        // onActivityResult checks before reloading.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivityForResult(
                    Intent(this, CompanyUserInfoUI::class.java)
                            .putExtra(com.melmetor.wanchang.other.Constants.EXTRA_DATA, gson.toJson(datas[position]))
                    , 100
            )
        }

        val dialog = com.melmetor.wanchang.widget.AddUserDialog(this)
        // The dialog's two strings go to addUser in order, the first as username and the second as
        // password.
        dialog.setListener(object : OkStarListener {
            override fun onFinish(content: String, star: String) {
                addUser(content, star)
            }
        })

        //子账号不能添加子账号
        if (com.melmetor.wanchang.APP.instance.isChildAccount) {
            findViewById<Button>(R.id.btn_add).hide()
        }
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            //必须是vip才能添加
            com.lzy.okgo.OkGo.get<String>(com.melmetor.wanchang.net.NetInfo.COMPANY_INFO).execute(object : com.melmetor.wanchang.callback.DataStringCallback() {
                override fun getData(data: String) {
                    val d = gson.fromJson(data, com.melmetor.wanchang.model.CompanyInfo::class.java)
                    // VIP status is a string. Either an empty string or "0" counts as not VIP and
                    // opens the VIP screen instead of the dialog.
                    if (d.vip == "" || d.vip == "0")
                        startActivity(Intent(this@CompanyManagerUserUI, CompanyVipUI::class.java))
                    else
                        dialog.show()
                }
            })
        }

        //子账号介绍
        findViewById<ImageView>(R.id.iv_tips).setOnClickListener {
            startActivity(
                    Intent(this, com.melmetor.wanchang.business.common.WebUI::class.java)
                            .putExtra(com.melmetor.wanchang.other.Constants.EXTRA_DATA, "qy_child")
                            .putExtra(com.melmetor.wanchang.other.Constants.TITLE, "母子账号介绍")
            )
        }
    }


    private fun addUser(username: String, password: String) {
        com.lzy.okgo.OkGo.post<String>(com.melmetor.wanchang.net.NetInfo.COMPANY_ADD)
                .params("username", username)
                .params("password", password)
                .execute(object : com.melmetor.wanchang.callback.DataStringCallback() {
                    override fun getData(data: String) {
                        // The response body is ignored. A successful add simply refetches the
                        // whole list so the new account shows up.
                        loadData()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match. Backing out of the detail screen
        // normally returns a different result code, so it causes no reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadData()
        }
    }
}
