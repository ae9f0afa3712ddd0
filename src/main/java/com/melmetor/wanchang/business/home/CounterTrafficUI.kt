/*
 * Builds a compensation estimate from the CounterTraffic JSON passed in the intent: fixed damages,
 * an optional funeral amount, a dependents' living cost and a list of other items. Dependent and
 * lost-income values come back from CalFeeUI through onActivityResult under request codes 1 and 2,
 * while other items are typed into an EditDialog. Every change ends in refreshAll, which adds all
 * parts into tv_all, so familyAmount and the values in others are the state the total is built
 * from.
 */
package com.melmetor.wanchang.business.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CounterTrafficAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.OkSListener
import com.melmetor.wanchang.model.CalFeeData
import com.melmetor.wanchang.model.CounterTraffic
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.two
import com.melmetor.wanchang.widget.EditDialog

import kotlinx.android.synthetic.main.activity_counter_work.*

/**
 * 计算详情页(交通事故)：被扶养人生活费和误工费在 CalFeeUI 里填写后算出
 */
class CounterTrafficUI : BaseUI() {

    lateinit var counterTraffic: CounterTraffic
    lateinit var adapter: CounterTrafficAdapter
    // The adapter shows this list, so setting an item's val here changes both the row and the
    // total.
    val others = arrayListOf<CounterTraffic.OthersBean>()
    var familyAmount = 0.0
    // This remembers which row started request 2, since its result arrives later in
    // onActivityResult.
    var otherIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter_work)
        val json = intent.getStringExtra(Constants.EXTRA_DATA)
        if (json == null) {
            // Without the JSON extra the screen closes before counterTraffic is set, so nothing
            // touches the lateinit field.
            finish()
            return
        }
        counterTraffic = gson.fromJson(json, CounterTraffic::class.java)
        tb_detail.setLeftLayoutClickListener(View.OnClickListener { finish() })
        tv_tag_1.text = "地区：" + intent.getStringExtra("address")
        tv_tag_2.text = "等级：" + intent.getStringExtra("lv")
        tv_tag_3.text = "户口：" + intent.getStringExtra("home") + "  年龄：" + intent.getStringExtra("age")

        tv_title_1.text = counterTraffic.damages.title
        tv_tips_1.text = counterTraffic.damages.`val`
        // A funeral value of "0" hides its row, and refreshAll leaves it out of the total with the
        // same test.
        if (counterTraffic.funeral_expenses.`val` == "0") {
            ll_2.hide()
        } else {
            tv_title_2.text = counterTraffic.funeral_expenses.title
            tv_tips_2.text = counterTraffic.funeral_expenses.`val` + "元"
            iv_2.setImageResource(R.drawable.ic_check_on)
        }
        ll_4.hide()
        if (counterTraffic.family.isNullOrEmpty()) {
            ll_3.hide()
        } else {
            tv_status.text = "被扶养人生活费"
            tv_title_3.text = counterTraffic.family!![0].title
            // The hint shows the yearly rate until a computed amount fills the text.
            tv_tips_3.hint = counterTraffic.family!![0].`val` + "元/年"
            ll_3.setOnClickListener {
                startActivityForResult(Intent(this, CalFeeUI::class.java), 1)
            }
        }

        counterTraffic.others?.let { others.addAll(it) }
        adapter = CounterTrafficAdapter(others)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this)
        rv.isNestedScrollingEnabled = false
        adapter.setOnItemClickListener { _, _, position ->
            otherIndex = position
            if (others[position].title == "误工费") {
                // Only the row titled 误工费 goes to CalFeeUI, with the extra set to true. Every
                // other row is edited by hand.
                startActivityForResult(Intent(this, CalFeeUI::class.java).putExtra(Constants.EXTRA_DATA, true), 2)
                return@setOnItemClickListener
            }
            EditDialog(others[position].title, this).apply {
                setOk(object : OkSListener {
                    override fun onFinish(content: String) {
                        others[position].`val` = content
                        refreshAll()
                    }
                })
            }.show()
        }

        tv_file.text = Html.fromHtml("<font color='#2b333e'>根据</font><font color='#fa8707'>《" + counterTraffic.doc.title + "》</font><font color='#2b333e'>文件计算，结果仅供参考！</font>")
        tv_file.setOnClickListener {
            startActivity(Intent(this, WebUI::class.java).putExtra(Constants.EXTRA_DATA, NetInfo.COUNTER_INFO.plus("?type=traffic&id=${counterTraffic.doc.id}")).putExtra(Constants.TITLE, "文件详情"))
        }
        refreshAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val list: List<CalFeeData> = gson.fromJson(data.getStringExtra(Constants.EXTRA_DATA), object : TypeToken<List<CalFeeData>>() {}.type)
        if (requestCode == 1) {
            // 每位被扶养人：年生活费 × 年数 ÷ 承担抚养义务的人数；未成年人算到18岁，成年人20年，60岁以上每大一岁减一年，最少5年
            val yearly = counterTraffic.family!![0].`val`!!.toDouble()
            familyAmount = list.sumOf {
                // For example, with a yearly value of 20000, a 10-year-old shared by 2 gives 8 ×
                // 20000 / 2 = 80000. A 65-year-old with number 1 gives max(5, 15) = 15 years, or
                // 300000, so familyAmount is 380000. A number of 0 divides by 1.
                val years = if (it.age < 18) 18 - it.age else Math.max(5, 20 - Math.max(0, it.age - 60))
                yearly * years / Math.max(1, it.number)
            }
            tv_tips_3.text = two(familyAmount) + "元"
            iv_3.setImageResource(R.drawable.ic_check_on)
        } else if (requestCode == 2) {
            // 误工费：月收入 × 月数
            others[otherIndex].`val` = two(list.sumOf { it.age.toDouble() * it.number })
        }
        refreshAll()
    }

    fun refreshAll() {
        var total = counterTraffic.damages.`val`.toDouble() + familyAmount
        if (counterTraffic.funeral_expenses.`val` != "0") total += counterTraffic.funeral_expenses.`val`.toDouble()
        for (other in others) {
            // Items left empty add nothing; all others are parsed as numbers.
            if (!isEmp(other.`val`)) total += other.`val`!!.toDouble()
        }
        adapter.notifyDataSetChanged()
        tv_all.text = two(total)
    }
}
