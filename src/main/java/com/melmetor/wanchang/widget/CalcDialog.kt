/*
 * Dialog that shows a title and a list of strings through CalcAdapter in a vertical RecyclerView.
 * The adapter is created only in onCreate, so setListener must be called after the dialog has been
 * shown. Before that, the lateinit adapter is unset and accessing it throws.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CalcAdapter
import kotlinx.android.synthetic.main.layout_calc_dialog.*

class CalcDialog(title: String, datas: ArrayList<String>, context: Context) : Dialog(context, R.style.transDialog) {

    var mTitle = title
    var mContext = context
    var mDatas = datas
    lateinit var adapter: CalcAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_calc_dialog)
        tv_title.text = mTitle
        initView()
    }

    private fun initView() {
        adapter = CalcAdapter(mDatas)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(mContext)
    }

    fun setListener(listener: BaseQuickAdapter.OnItemClickListener) {
        adapter.onItemClickListener = listener
    }
}
