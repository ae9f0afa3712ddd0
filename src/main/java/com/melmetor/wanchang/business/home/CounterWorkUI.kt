/*
 * Activity that shows a calculation result. It parses a CounterTraffic from JSON in the intent,
 * along with address, number and lv strings shown as tags. It renders a fixed damages line and an
 * optional second item, which works in one of two modes depending on whether family is present. It
 * also renders a list of editable items. Month-entry dialogs store their products in the
 * otherAmount fields, and list dialogs write straight into the item beans. After every edit,
 * refreshAll re-sums everything into tv_all.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html

import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CounterTrafficAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.OkSListener
import com.melmetor.wanchang.model.CounterTraffic
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.two
import com.melmetor.wanchang.widget.EditDialog
import com.melmetor.wanchang.widget.TitleBar
import kotlinx.android.synthetic.main.activity_counter_work.*

import java.math.BigDecimal

/**
 * 计算详情页(工伤)
 */
class CounterWorkUI : BaseUI() {

    /**
     * Assigned only in onCreate once the JSON extra exists; initView and refreshAll read it, so
     * neither may run before that point.
     */
    lateinit var counterTraffic: CounterTraffic
    var address: String = ""
    var number: String = ""
    var lv: String = ""
    /**
     * In the family branch this holds funeral_expenses.val itself; otherwise it holds months times
     * that monthly value. It stays 0 while ll_2 is hidden or no months have been entered.
     */
    var otherAmount = 0.0
    /**
     * otherAmount1 and otherAmount2 hold months times the monthly val of family[0] and family[1].
     * For example, 12 months × 1500 gives 18000.
     */
    var otherAmount1 = 0.0
    var otherAmount2 = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter_work)
        val json = intent.getStringExtra(Constants.EXTRA_DATA)
        address = intent.getStringExtra("address")
        number = intent.getStringExtra("number")
        lv = intent.getStringExtra("lv")

        // Finishing and returning before gson parses anything keeps the lateinit field from ever
        // being read unset.
        if (json == null) {
            finish()
            return
        }
        counterTraffic = gson.fromJson(json, CounterTraffic::class.java)
        findViewById<TitleBar>(R.id.tb_detail).setLeftLayoutClickListener { finish() }

        initView()
    }

    private fun initView() {
        // This is a string comparison, so only the exact text "0" hides the second item.
        if (counterTraffic.funeral_expenses.`val` == "0") {
            ll_2.hide()
        } else {
            // With family present, the funeral item is counted at once as a lump sum. The code
            // indexes family[0] and family[1], so it needs at least two entries.
            if (counterTraffic.family != null) {
                tv_status.text = "亲属抚恤金"
                iv_2.setImageResource(R.drawable.ic_check_on)
                tv_title_2.text = counterTraffic.funeral_expenses.title
                tv_tips_2.text = counterTraffic.funeral_expenses.`val` + "元"
                otherAmount = counterTraffic.funeral_expenses.`val`.toDouble()

                ll_3.show()
                ll_4.show()

                tv_title_3.text = counterTraffic.family[0].title
                // A hint rather than text, so the monthly rate shows greyed until a month count
                // replaces it.
                tv_tips_3.hint = counterTraffic.family[0].`val` + "元/月"
                tv_title_4.text = counterTraffic.family[1].title
                tv_tips_4.hint = counterTraffic.family[1].`val` + "元/月"

                ll_3.setOnClickListener {
                    EditDialog("请输入月数", this).apply {
                        setOk(object : OkSListener {
                            override fun onFinish(content: String) {
                                otherAmount1 = content.toDouble() * counterTraffic.family[0].`val`.toDouble()
                                this@CounterWorkUI.tv_tips_3.text = two(otherAmount1) + "元"
                                this@CounterWorkUI.iv_3.setImageResource(R.drawable.ic_check_on)
                                refreshAll()
                            }
                        })
                    }.showTips("月")
                }
                ll_4.setOnClickListener {
                    EditDialog("请输入月数", this).apply {
                        setOk(object : OkSListener {
                            override fun onFinish(content: String) {
                                otherAmount2 = content.toDouble() * counterTraffic.family[1].`val`.toDouble()
                                this@CounterWorkUI.tv_tips_4.text = two(otherAmount2) + "元"
                                this@CounterWorkUI.iv_4.setImageResource(R.drawable.ic_check_on)
                                refreshAll()
                            }
                        })
                    }.showTips("月")
                }
            } else {
                // Without family, the second item is a monthly rate. Its off icon and arrow show
                // that it only counts once a month count is entered.
                tv_status.text = "生活护理费"
                iv_2.setImageResource(R.drawable.ic_check_off)
                iv_2_go.show()
                tv_title_2.text = counterTraffic.funeral_expenses.title
                tv_tips_2.hint = counterTraffic.funeral_expenses.`val` + "元/月"

                ll_2.setOnClickListener {
                    EditDialog("请输入月数", this).apply {
                        setOk(object : OkSListener {
                            override fun onFinish(content: String) {
                                otherAmount = content.toDouble() * counterTraffic.funeral_expenses.`val`.toDouble()
                                this@CounterWorkUI.tv_tips_2.text = two(otherAmount) + "元"
                                this@CounterWorkUI.iv_2.setImageResource(R.drawable.ic_check_on)
                                refreshAll()
                            }
                        })
                    }.showTips("月")
                }
            }
        }

        tv_title_1.text = counterTraffic.damages.title
        // Displayed as given; refreshAll parses this same string into the total.
        tv_tips_1.text = counterTraffic.damages.`val`

        tv_tag_1.text = "地区：$address"
        tv_tag_2.text = "等级：$lv"
        tv_tag_3.text = "工资：" + number + "元/月"

        // Holds references to the beans from others or family, not copies. Writing a val here
        // therefore changes what refreshAll reads back from counterTraffic.
        val arrayList = arrayListOf<CounterTraffic.OthersBean>()
        if (counterTraffic.others != null) {
            for (other in counterTraffic.others) {
                arrayList.add(other)
            }
            val adapter = CounterTrafficAdapter(arrayList)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(this)
            rv.isNestedScrollingEnabled = false
            adapter.setOnItemClickListener { _, _, position ->
                val title = arrayList[position].title
                EditDialog(title, this).apply {
                    setOk(object : OkSListener {
                        override fun onFinish(content: String) {
                            arrayList[position].`val` = content
                            refreshAll()
                            adapter.notifyDataSetChanged()
                        }
                    })
                }.show()
            }
        } else {
            // Family entries are listed only when others is null.
            if (counterTraffic.family != null) {
                // ids 1 and 2 are shown separately in ll_3 / ll_4
                for (other in counterTraffic.family) {
                    if (other.id != 1 && other.id != 2) {
                        arrayList.add(other)
                    }
                }
                val adapter = CounterTrafficAdapter(arrayList)
                rv.adapter = adapter
                rv.layoutManager = LinearLayoutManager(this)
                rv.isNestedScrollingEnabled = false
                adapter.setOnItemClickListener { _, _, position ->
                    when (position) {
                        0 -> {
                            val title = arrayList[position].title
                            EditDialog(title, this).apply {
                                setOk(object : OkSListener {
                                    override fun onFinish(content: String) {
                                        arrayList[position].`val` = content
                                        refreshAll()
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                            }.show()
                        }
                    }
                }
            }
        }

        // The doc title is embedded in the HTML between two fixed colored spans.
        tv_file.text = Html.fromHtml("<font color='#2b333e'>根据</font><font color='#fa8707'>《" + counterTraffic.doc.title + "》</font><font color='#2b333e'>文件计算，结果仅供参考！</font>")
        tv_file.setOnClickListener {
            // Opens WebUI on COUNTER_INFO with type=work and the doc id appended as query
            // parameters.
            startActivity(Intent(this, WebUI::class.java).putExtra(Constants.EXTRA_DATA, NetInfo.COUNTER_INFO.plus("?type=work&id=${counterTraffic.doc.id}")).putExtra(Constants.TITLE, "文件详情"))
        }

        // Computes the starting total before the user has entered anything.
        refreshAll()
    }

    /**
     * Builds the total from damages, the three otherAmount fields and every non-empty list val,
     * then shows it through two(). For example, damages 50000, otherAmount 6000, otherAmount1
     * 12000 and one others val of "3000" give 71000. Each BigDecimal is built from a double.
     */
    fun refreshAll() {
        var totalAmount = BigDecimal(0)

        totalAmount = totalAmount.add(BigDecimal(counterTraffic.damages.`val`.toDouble()))
        totalAmount = totalAmount.add(BigDecimal(otherAmount))
        totalAmount = totalAmount.add(BigDecimal(otherAmount1))
        totalAmount = totalAmount.add(BigDecimal(otherAmount2))

        // When others is present, every non-empty val in it is added.
        if (counterTraffic.others != null) {
            for (other in counterTraffic.others) {
                if (!isEmp(other.`val`)) {
                    totalAmount = totalAmount.add(BigDecimal(other.`val`.toDouble()))
                }
            }
        }

        // Family entries are summed whether or not the list shows them, except ids 1 and 2, which
        // reach the total only through otherAmount1 and otherAmount2.
        if (counterTraffic.family != null) {
            for (other in counterTraffic.family) {
                if (!isEmp(other.`val`) && other.id != 1 && other.id != 2) {
                    totalAmount = totalAmount.add(BigDecimal(other.`val`.toDouble()))
                }
            }
        }
        tv_all.text = two(totalAmount)

    }


}
