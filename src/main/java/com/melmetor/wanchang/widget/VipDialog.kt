/*
 * Bottom-sheet dialog that lists VipList entries in ascending order of their sort field and lets
 * the user pick one. The constructor picks the first clickable entry as the default. Its index
 * (mfirst) is applied to the adapter in onCreate, and its id is kept in type. Tapping a clickable
 * row moves both the highlight and type. btn_go reports the current type to the OkIListener set
 * through setListener.
 */
package com.melmetor.wanchang.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.ViewGroup

import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.VipAdapter
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.SpManager
import kotlinx.android.synthetic.main.layout_dialog_vip.*

class VipDialog: Dialog{
    var nowVip=0
    var discount=""
    lateinit var adapter:VipAdapter
    var mOkListener:OkIListener?=null
    var mfirst=-1
    constructor(context: Context) : super(context, R.style.BottomSheet)
    var type=0
    lateinit var mContext:Context

    var mList= ArrayList<VipList>()

    // temp must be non-null, since !! throws on null.
    constructor(context: Activity, temp:List<VipList>?) : super(context, R.style.BottomSheet){
        mList.addAll(temp!!)
        mContext=context
        if(mList.size>1){
            // sort must parse as an integer or toInt throws NumberFormatException, e.g. sorts
            // "3","1","2" order the list as 1,2,3.
            mList.sortWith(compareBy<VipList>{it.sort.toInt()})
        }
        // Preselect the first clickable entry
        for (vipList in mList) {
            if(vipList.isClickable){
                type = vipList.id.toInt()
                // Stays -1, with type left at 0, when no entry is clickable.
                mfirst = mList.indexOf(vipList)
                break
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.layout_dialog_vip, null)
        setContentView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        window.setWindowAnimations(R.style.main_menu_animstyle)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        ll_all.setOnClickListener {
        }
        rl_p.setOnClickListener {
            dismiss()
        }

        adapter= VipAdapter(mList)
        adapter.setOnItemClickListener { _, _, position ->
            val vipList = mList[position]
            // Taps on non-clickable rows are ignored, so the previous selection and type remain.
            if(vipList.isClickable){
                adapter.refreshIndex(position)
                type=mList[position].id.toInt()
            }
        }
        adapter.refreshIndex(mfirst)
        rv.adapter=adapter
        rv.layoutManager= LinearLayoutManager(context)
        tv_tips.text= Html.fromHtml("<font color='#707070'>开通即视为同意</font>"+"<font color='#fda830'>" +"《星橙VIP会员服务协议》"+"</font>")

        tv_tips.setOnClickListener {
            // An empty companyMode opens the "member" agreement page, and any other value opens
            // "qy_member". Both use the same title.
            if(SpManager.getInstance().companyMode==""){
                mContext.startActivity(Intent(mContext,WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA,"member").putExtra(Constants.TITLE,"星橙VIP会员服务协议"))
            }
            else {
                mContext.startActivity(Intent(mContext,WebUI::class.java)
                    .putExtra(Constants.EXTRA_DATA,"qy_member").putExtra(Constants.TITLE,"星橙VIP会员服务协议"))
            }


        }

        btn_go.setOnClickListener {
            // The dialog stays open after this call, so the listener decides whether to dismiss
            // it.
            mOkListener?.onFinish(type)
        }
    }
    fun setListener(cl: OkIListener){
        mOkListener=cl
    }
}

/**
 * Uses the same integer conversion of sort as the constructor's comparator, and throws on
 * non-numeric values.
 */
fun sortTime(p:VipList):Int{
    return p.sort.toInt()
}
