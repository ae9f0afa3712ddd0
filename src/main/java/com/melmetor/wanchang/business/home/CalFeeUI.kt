/*
 * Shows an editable list of fee entries and hands it back to the calling screen. A boolean extra
 * picks the mode: lost-work mode starts with one entry and hides the toolbar's add action, while
 * the other mode starts empty and relies on that action to append entries. The list and the
 * adapter share one list instance. On submit, a non-empty list is returned as JSON under the same
 * extra key.
 */
package com.melmetor.wanchang.business.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CalFeeAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.model.CalFeeData
import com.melmetor.wanchang.other.Constants
import kotlinx.android.synthetic.main.activity_cal_fee.*

/**
 * 计算费用
 */
class CalFeeUI:BaseUI() {
    var isLostWork = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cal_fee)
        // A missing extra reads as false, which selects the 抚养费计算 mode.
        isLostWork=intent.getBooleanExtra(Constants.EXTRA_DATA,false)
        tb_cal_fee.setLeftLayoutClickListener(View.OnClickListener { finish() })

        if (isLostWork){
            tb_cal_fee.setRightLayoutVisibility(View.INVISIBLE)
            tb_cal_fee.setTitle("误工费")
        }else{
            tb_cal_fee.setRightLayoutVisibility(View.VISIBLE)
            tb_cal_fee.setTitle("抚养费计算")
        }
        val lists = ArrayList<CalFeeData>()
        if (isLostWork){
            lists.add(CalFeeData())
        }

        // The adapter gets the same `lists` instance the listeners below change, so adding to
        // `lists` and notifying is enough to show a new row.
        val adapter= CalFeeAdapter(isLostWork,lists)
        rv.adapter=adapter
        rv.layoutManager=LinearLayoutManager(this)

        // Only reachable when isLostWork is false, since the right layout is hidden otherwise.
        tb_cal_fee.setRightLayoutClickListener(View.OnClickListener {
            lists.add(CalFeeData())
            adapter.notifyDataSetChanged()
        })
        tv_submit.setOnClickListener {
            // With nothing entered the screen closes without calling setResult, so the caller
            // receives RESULT_CANCELED and no data.
            if (lists.isEmpty()){
                finish()
                return@setOnClickListener
            }

            val intent=Intent()
            // The whole list is sent as one JSON string, so the caller has to parse it back into
            // CalFeeData items.
            intent.putExtra(Constants.EXTRA_DATA,gson.toJson(lists))
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
