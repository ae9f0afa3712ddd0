/*
 * Runs a four-mode fee calculator screen: the user picks inputs, the screen posts them to a
 * server, and then it either opens a result screen or renders the result in place. At startup it
 * fetches the option lists (regions, disability levels, residence types and two sets of case
 * types) into shared list fields. Each picker dialog reads one of those lists by index, writes the
 * chosen label into a TextView and stores the chosen bean in a per-mode selection field. submit
 * branches on nowMode, checks that the labels and inputs are filled, and posts using the stored
 * beans. Modes 1 and 2 pass the raw response to another activity; modes 3 and 4 parse it into HTML
 * fee lines in the shared result panel. refreshLayout must follow every mode change, because it
 * switches the visible panel and hides any stale result.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.CounterLawyer
import com.melmetor.wanchang.model.CounterSetting
import com.melmetor.wanchang.model.CounterSue
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.HideUtil
import com.melmetor.wanchang.widget.CalcDialog
import com.melmetor.wanchang.widget.TitleBar
import org.json.JSONObject

/**
 * The selection fields declared further down are nullable and are set only inside dialog clicks,
 * in the same step that fills the matching label. submit checks the label first and then reads the
 * field with !!. This relies on a non-empty label meaning that a dialog has already stored a bean
 * for it.
 */
class CalculatorUI : BaseUI() {
    // 当前选择模式 1就是工资 2就是交通事故  3就是律师费  4就是诉讼费
    var nowMode = 1;

    // 地区
    val addressList = ArrayList<CounterSetting.ProvinceBean>()

    // 伤残等级
    val lvList = ArrayList<CounterSetting.LevelBean>()

    // 户口
    val residentList = ArrayList<CounterSetting.ResidentBean>()

    // 案件类型
    val typeList = ArrayList<CounterSetting.TypeBean>()

    // 案件类型
    val caseList = ArrayList<CounterSetting.CaseBean>()
    /**
     * initView only registers listeners, and loadData starts an asynchronous request.
     * refreshLayout then applies the initial mode 1, so panel 1 is visible and the result panel is
     * hidden. Until the settings response arrives, the option lists are empty, so any picker
     * opened before then lists nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculator)
        HideUtil.init(this)
        findViewById<TitleBar>(R.id.tb_calculator).setLeftLayoutClickListener { finish() }
        initView()
        loadData()
        refreshLayout()
    }

    /**
     * The lists are cleared and refilled rather than replaced, so the same list instances stay in
     * place for the dialogs to read by position. Each array is parsed through a TypeToken because
     * a generic List element type cannot be passed to Gson as a plain class. Running this again
     * replaces every list's contents with the newest response.
     */
    private fun loadData() {
        OkGo.get<String>(NetInfo.COUNTER_SETTING).execute(object : DataStringCallback() {
            // The data string is parsed as one JSON object whose keys province, level, resident,
            // type and case each hold a JSON array. optString turns each array back into text for
            // Gson.
            override fun getData(data: String) {
                val obj = JSONObject(data)
                val provinces: List<CounterSetting.ProvinceBean> = gson.fromJson(obj.optString("province"), object : TypeToken<List<CounterSetting.ProvinceBean>>() {}.type)
                addressList.clear()
                addressList.addAll(provinces)
                val levels: List<CounterSetting.LevelBean> = gson.fromJson(obj.optString("level"), object : TypeToken<List<CounterSetting.LevelBean>>() {}.type)
                lvList.clear()
                lvList.addAll(levels)
                val residents: List<CounterSetting.ResidentBean> = gson.fromJson(obj.optString("resident"), object : TypeToken<List<CounterSetting.ResidentBean>>() {}.type)
                residentList.clear()
                residentList.addAll(residents)

                val types: List<CounterSetting.TypeBean> = gson.fromJson(obj.optString("type"), object : TypeToken<List<CounterSetting.TypeBean>>() {}.type)
                typeList.clear()
                typeList.addAll(types)

                val cases: List<CounterSetting.CaseBean> = gson.fromJson(obj.optString("case"), object : TypeToken<List<CounterSetting.CaseBean>>() {}.type)
                caseList.clear()
                caseList.addAll(cases)
            }
        })
    }

    /**
     * Exactly one tab is selected and exactly one input panel gets a true flag, both chosen by
     * comparing nowMode with 1 to 4. The fee result panel is hidden every time, so a mode 3 or 4
     * result never stays visible after switching tabs.
     */
    private fun refreshLayout() {
        findViewById<TextView>(R.id.tv_1).isSelected = nowMode == 1
        findViewById<TextView>(R.id.tv_2).isSelected = nowMode == 2
        findViewById<TextView>(R.id.tv_3).isSelected = nowMode == 3
        findViewById<TextView>(R.id.tv_4).isSelected = nowMode == 4

        findViewById<LinearLayout>(R.id.ll_calc_1).show(nowMode == 1)
        findViewById<LinearLayout>(R.id.ll_calc_2).show(nowMode == 2)
        findViewById<LinearLayout>(R.id.ll_calc_3).show(nowMode == 3)
        findViewById<LinearLayout>(R.id.ll_calc_4).show(nowMode == 4)
        findViewById<LinearLayout>(R.id.rl_fee_result).hide()
    }

    /**
     * Wires every control once. Tabs change nowMode and redraw. The three region rows (modes 1 to
     * 3) share one dialog, as do the two level rows, and that dialog decides which mode's label
     * and field to fill by reading nowMode when an item is clicked, not when it opens.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            nowMode = 1
            refreshLayout()
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            nowMode = 2
            refreshLayout()
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            nowMode = 3
            refreshLayout()
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            nowMode = 4
            refreshLayout()
        }
        findViewById<LinearLayout>(R.id.ll_1_address).setOnClickListener {
            showAddressDialog()
        }
        findViewById<LinearLayout>(R.id.ll_2_address).setOnClickListener {
            showAddressDialog()
        }
        findViewById<LinearLayout>(R.id.ll_3_address).setOnClickListener {
            showAddressDialog()
        }
        findViewById<LinearLayout>(R.id.ll_1_lv).setOnClickListener {
            showLvDialog()
        }
        findViewById<LinearLayout>(R.id.ll_2_lv).setOnClickListener {
            showLvDialog()
        }
        findViewById<LinearLayout>(R.id.ll_2_home).setOnClickListener {
            showResDialog()
        }
        findViewById<LinearLayout>(R.id.ll_3_type).setOnClickListener {
            showTypeDialog()
        }
        findViewById<LinearLayout>(R.id.ll_4_type).setOnClickListener {
            showCaseDialog()
        }
        findViewById<LinearLayout>(R.id.ll_4_or).setOnClickListener {
            showOrDialog()
        }
        // Reset clears only the labels and inputs of the current mode. The selection fields keep
        // their old beans, but submit checks the labels first, so after a reset the user has to
        // pick again before anything is posted.
        findViewById<Button>(R.id.btn_reset).setOnClickListener {
            when (nowMode) {
                1 -> {
                    findViewById<TextView>(R.id.tv_1_address).text = ""
                    findViewById<TextView>(R.id.tv_1_lv).text = ""
                    findViewById<EditText>(R.id.et_1_amount).setText("")
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_2_address).text = ""
                    findViewById<EditText>(R.id.et_2_age).setText("")
                    findViewById<TextView>(R.id.tv_2_home).text = ""
                    findViewById<TextView>(R.id.tv_2_lv).text = ""
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_3_address).text = ""
                    findViewById<TextView>(R.id.tv_3_type).text = ""
                    findViewById<EditText>(R.id.et_3_amount).setText("")
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_4_type).text = ""
                    findViewById<TextView>(R.id.tv_4_or).text = ""
                    findViewById<EditText>(R.id.et_4_amount).setText("")
                }
            }
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submit()
        }
    }

    /**
     * Each branch runs its checks in a fixed order. The first empty label or input shows a toast
     * and returns, so no request is sent and at most one message appears per tap.
     */
    private fun submit() {
        when (nowMode) {
            1 -> {
                if (findViewById<TextView>(R.id.tv_1_address).text.toString().isEmp()) {
                    ts("请选择地区")
                    return
                }
                if (findViewById<TextView>(R.id.tv_1_lv).text.toString().isEmp()) {
                    ts("请选择伤残等级")
                    return
                }
                // This check calls the isEmp overload on the EditText itself, not on a String as
                // the label checks above do.
                if (findViewById<EditText>(R.id.et_1_amount).isEmp()) {
                    ts("请输入工资")
                    return
                }
                // Sends the region bean's id, the disability level bean's code and the wage text
                // exactly as typed. The !! reads are reached only after the label checks above
                // have passed.
                OkGo.post<String>(NetInfo.COUNTER_WORK)
                        .params("area", selectAddress1!!.id)
                        .params("level", lv1!!.code)
                        .params("number", findViewById<EditText>(R.id.et_1_amount).text.toString())
                        .execute(object : DialogStringCallback(localClassName, this) {
                            // On success the labels and the wage are read from the views again
                            // when the response arrives, so the next screen receives whatever they
                            // show at that moment, together with the raw response under
                            // Constants.EXTRA_DATA.
                            override fun getData(data: String) {
                                startActivity(Intent(this@CalculatorUI, CounterWorkUI::class.java)
                                        .putExtra("address", findViewById<TextView>(R.id.tv_1_address).text.toString())
                                        .putExtra("lv", findViewById<TextView>(R.id.tv_1_lv).text.toString())
                                        .putExtra("number", findViewById<EditText>(R.id.et_1_amount).text.toString())
                                        .putExtra(Constants.EXTRA_DATA, data))
                            }
                        })
            }
            // The traffic accident branch checks region, residence, disability level and then age,
            // each with its own toast.
            2 -> {
                if (findViewById<TextView>(R.id.tv_2_address).text.toString().isEmp()) {
                    ts("请选择地区")
                    return
                }
                if (findViewById<TextView>(R.id.tv_2_home).text.toString().isEmp()) {
                    ts("请选择户口")
                    return
                }
                if (findViewById<TextView>(R.id.tv_2_lv).text.toString().isEmp()) {
                    ts("请选择伤残等级")
                    return
                }
                if (findViewById<EditText>(R.id.et_2_age).isEmp()) {
                    ts("请输入年龄")
                    return
                }
                // The request carries four values: area id, level code, age text and the resident
                // bean's code as resident_type.
                OkGo.post<String>(NetInfo.COUNTER_TRAFFIC)
                        .params("area", selectAddress2!!.id)
                        .params("level", lv2!!.code)
                        .params("age", findViewById<EditText>(R.id.et_2_age).text.toString())
                        .params("resident_type", res2!!.code)
                        .execute(object : DialogStringCallback(localClassName, this) {
                            override fun getData(data: String) {
                                // The extras carry both sets of values. The display labels go
                                // under address, home, lv and age; the raw request values go under
                                // area_data, level_data, age_data and resident_type_data; the
                                // response goes under Constants.EXTRA_DATA.
                                startActivity(Intent(this@CalculatorUI, CounterTrafficUI::class.java)
                                        .putExtra("address", findViewById<TextView>(R.id.tv_2_address).text.toString())
                                        .putExtra("home", findViewById<TextView>(R.id.tv_2_home).text.toString())
                                        .putExtra("lv", findViewById<TextView>(R.id.tv_2_lv).text.toString())
                                        .putExtra("age", findViewById<EditText>(R.id.et_2_age).text.toString())
                                        .putExtra("area_data", selectAddress2!!.id)
                                        .putExtra("level_data", lv2!!.code)
                                        .putExtra("age_data", findViewById<EditText>(R.id.et_2_age).text.toString())
                                        .putExtra("resident_type_data", res2!!.code)
                                        .putExtra(Constants.EXTRA_DATA, data))
                            }
                        })
            }
            // Only the region and case type labels are checked here. The amount field is sent as
            // number in whatever state it is in.
            3 -> {
                if (findViewById<TextView>(R.id.tv_3_address).text.toString().isEmp()) {
                    ts("请选择地区")
                    return
                }
                if (findViewById<TextView>(R.id.tv_3_type).text.toString().isEmp()) {
                    ts("请选择案件类型")
                    return
                }
                OkGo.post<String>(NetInfo.COUNTER_LAWYER)
                        .params("area", selectAddress3!!.id)
                        .params("case_type", type3!!.code)
                        .params("number", findViewById<EditText>(R.id.et_3_amount).text.toString())
                        .execute(object : DialogStringCallback(localClassName, this) {
                            // Unlike modes 1 and 2, the result is shown on this screen. The shared
                            // result panel is made visible, and then its text views are
                            // overwritten.
                            override fun getData(data: String) {
                                findViewById<LinearLayout>(R.id.rl_fee_result).show()
                                val lawyer = gson.fromJson(data, CounterLawyer::class.java)
                                var str = ""
                                // The response has two shapes. When criminal is null, one fee line
                                // is built from min and max: a max that is empty or "0" shows only
                                // min (min 3000, max 0 gives 3000元), otherwise a range (min 3000,
                                // max 8000 gives 3000-8000元).
                                if (lawyer.criminal == null) {
                                    str = if (lawyer.max.isEmp() || lawyer.max == "0") {
                                        "<font color='#2b333e'>律师费：</font>" +
                                                "<font color='#fa8707'>${lawyer.min}</font><font color='#2b333e'>元</font>"
                                    } else {
                                        "<font color='#2b333e'>律师费：</font>" +
                                                "<font color='#fa8707'>${lawyer.min}-${lawyer.max}</font><font color='#2b333e'>元</font>"
                                    }
                                } else {
                                    // When a criminal list is present, each item becomes its own
                                    // titled line showing its val.
                                    for (item in lawyer.criminal) {
                                        str += "<font color='#2b333e'>${item.title}：</font>" +
                                                "<font color='#fa8707'>${item.`val`}</font><font color='#2b333e'>元</font>"
                                        // A <br> goes after every item except the one at the last
                                        // index. For three items, that gives two breaks and three
                                        // visible lines.
                                        if (lawyer.criminal.indexOf(item) != lawyer.criminal.size - 1) {
                                            str += "<br>"
                                        }
                                    }
                                }
                                // Html.fromHtml turns the font markup into styled text. The whole
                                // lawyer result goes into tv_fee_1.
                                findViewById<TextView>(R.id.tv_fee_1).text = Html.fromHtml(str)
                                // The second and third fee lines are hidden because mode 4 may
                                // have shown and filled them in an earlier result.
                                findViewById<TextView>(R.id.tv_fee_2).hide()
                                findViewById<TextView>(R.id.tv_fee_3).hide()

                                // The source line names the document returned in doc, wrapped in
                                // the same styled markup.
                                findViewById<TextView>(R.id.tv_doc).text =
                                        Html.fromHtml("<font color='#2b333e'>根据</font>" +
                                                "<font color='#fa8707'>《${lawyer.doc.title}》</font>" +
                                                "<font color='#2b333e'>文件计算，结果仅供参考！</font>")
                                // The click listener is replaced on each result, so tapping the
                                // source line always opens the document from the latest response.
                                // It opens WebUI with COUNTER_INFO plus type=lawyer and that
                                // document's id.
                                findViewById<TextView>(R.id.tv_doc).setOnClickListener {
                                    startActivity(Intent(this@CalculatorUI, WebUI::class.java)
                                            .putExtra(Constants.EXTRA_DATA, NetInfo.COUNTER_INFO + "?type=lawyer&id=" + lawyer.doc.id)
                                            .putExtra(Constants.TITLE, "文件详情"))
                                }
                            }
                        })
            }
            // The litigation fee branch checks the property choice first and then the case type.
            // The amount is sent without a check.
            4 -> {
                if (findViewById<TextView>(R.id.tv_4_or).text.toString().isEmp()) {
                    ts("请选择是否涉及财产")
                    return
                }
                if (findViewById<TextView>(R.id.tv_4_type).text.toString().isEmp()) {
                    ts("请选择案件类型")
                    return
                }
                // property_type comes from or4 rather than from the label text. case_code comes
                // from the bean chosen in the case dialog.
                OkGo.post<String>(NetInfo.COUNTER_SUE)
                        .params("property_type", if (or4) "1" else "0")
                        .params("case_code", case4!!.code)
                        .params("number", findViewById<EditText>(R.id.et_4_amount).text.toString())
                        .execute(object : DialogStringCallback(localClassName, this) {
                            // The response is parsed into three fee objects (accept_fee,
                            // apply_fee, keep_fee) plus a doc. Each fee fills its own line in the
                            // result panel.
                            override fun getData(data: String) {
                                val sue = gson.fromJson(data, CounterSue::class.java)
                                findViewById<LinearLayout>(R.id.rl_fee_result).show()

                                // All three fees follow one rule: if max is empty or "0", only val
                                // is shown; otherwise val-max is shown. For example, val 50 with
                                // max 0 gives 50元, and val 50 with max 300 gives 50-300元. Here val
                                // plays the part that min plays in mode 3.
                                if (sue.accept_fee.max.isEmp() || sue.accept_fee.max == "0") {
                                    findViewById<TextView>(R.id.tv_fee_1).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.accept_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.accept_fee.`val`}</font><font color='#2b333e'>元</font>")
                                } else {
                                    findViewById<TextView>(R.id.tv_fee_1).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.accept_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.accept_fee.`val`}-${sue.accept_fee.max}</font><font color='#2b333e'>元</font>")
                                }
                                // tv_fee_2 and tv_fee_3 are shown again explicitly because a mode
                                // 3 result hides them.
                                findViewById<TextView>(R.id.tv_fee_2).show()
                                if (sue.apply_fee.max.isEmp() || sue.apply_fee.max == "0") {
                                    findViewById<TextView>(R.id.tv_fee_2).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.apply_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.apply_fee.`val`}</font><font color='#2b333e'>元</font>")
                                } else {
                                    findViewById<TextView>(R.id.tv_fee_2).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.apply_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.apply_fee.`val`}-${sue.apply_fee.max}</font><font color='#2b333e'>元</font>")
                                }
                                findViewById<TextView>(R.id.tv_fee_3).show()
                                if (sue.keep_fee.max.isEmp() || sue.keep_fee.max == "0") {
                                    findViewById<TextView>(R.id.tv_fee_3).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.keep_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.keep_fee.`val`}</font><font color='#2b333e'>元</font>")
                                } else {
                                    findViewById<TextView>(R.id.tv_fee_3).text = Html.fromHtml(
                                            "<font color='#2b333e'>${sue.keep_fee.title}：</font>" +
                                                    "<font color='#fa8707'>${sue.keep_fee.`val`}-${sue.keep_fee.max}</font><font color='#2b333e'>元</font>")
                                }
                                // The source line and its listener are rebuilt as in mode 3,
                                // except that the link uses type=sue and the id from this
                                // response's doc.
                                findViewById<TextView>(R.id.tv_doc).text = Html.fromHtml(
                                        "<font color='#2b333e'>根据</font>" +
                                                "<font color='#fa8707'>《${sue.doc.title}》</font>" +
                                                "<font color='#2b333e'>文件计算，结果仅供参考！</font>")
                                findViewById<TextView>(R.id.tv_doc).setOnClickListener {
                                    startActivity(Intent(this@CalculatorUI, WebUI::class.java)
                                            .putExtra(Constants.EXTRA_DATA, NetInfo.COUNTER_INFO + "?type=sue&id=" + sue.doc.id)
                                            .putExtra(Constants.TITLE, "文件详情"))
                                }
                            }
                        })
            }
        }
    }


    /**
     * Each selection field belongs to exactly one mode and is written only by a dialog click while
     * that mode is active. Reset leaves these values untouched; only the labels are cleared.
     */
    var selectAddress1: CounterSetting.ProvinceBean? = null

    // 返回排序字段
    fun sortValue(p: CounterSetting.ProvinceBean): Int {
        return p.sort.toInt()
    }

    var selectAddress2: CounterSetting.ProvinceBean? = null
    var selectAddress3: CounterSetting.ProvinceBean? = null
    var lv1: CounterSetting.LevelBean? = null
    var lv2: CounterSetting.LevelBean? = null
    var res2: CounterSetting.ResidentBean? = null
    var type3: CounterSetting.TypeBean? = null
    var case4: CounterSetting.CaseBean? = null
    var or4 = false


    /**
     * addressList is sorted in place by sortValue before names is built, so the names and the
     * click handler's addressList[position] index the same order. The list is sorted again every
     * time the dialog opens, which also puts freshly loaded data in order.
     */
    private fun showAddressDialog() {
        val names = ArrayList<String>()
        // sortBy is a stable sort, so provinces with equal sort values keep the order in which the
        // server sent them.
        addressList.sortBy { sortValue(it) }
        for (item in addressList) {
            names.add(item.name)
        }
        val dialog = CalcDialog("选择地区", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            // position indexes names. names was built from addressList in the same order.
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                // Only modes 1 to 3 have a region row. With nowMode 4, a click just closes the
                // dialog.
                when (nowMode) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_1_address).text = addressList[position].name
                        selectAddress1 = addressList[position]
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_2_address).text = addressList[position].name
                        selectAddress2 = addressList[position]
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tv_3_address).text = addressList[position].name
                        selectAddress3 = addressList[position]
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Disability levels are listed by their val text in server order. Only modes 1 and 2 store a
     * pick; lv1 and lv2 are kept separately so switching tabs keeps each mode's choice.
     */
    private fun showLvDialog() {
        val names = ArrayList<String>()
        for (item in lvList) {
            names.add(item.`val`)
        }
        val dialog = CalcDialog("伤残等级", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                when (nowMode) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_1_lv).text = lvList[position].`val`
                        lv1 = lvList[position]
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_2_lv).text = lvList[position].`val`
                        lv2 = lvList[position]
                    }
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Residence options are used only by the traffic accident mode, so a pick is stored only when
     * nowMode is 2.
     */
    private fun showResDialog() {
        val names = ArrayList<String>()
        for (item in residentList) {
            names.add(item.`val`)
        }
        val dialog = CalcDialog("选择户口", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                if (nowMode == 2) {
                    findViewById<TextView>(R.id.tv_2_home).text = residentList[position].`val`
                    res2 = residentList[position]
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Fills mode 4's case type from caseList. Mode 3 uses typeList through showTypeDialog,
     * although both dialogs carry the same title.
     */
    private fun showCaseDialog() {
        val names = ArrayList<String>()
        for (item in caseList) {
            names.add(item.`val`)
        }
        val dialog = CalcDialog("案件类型", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                if (nowMode == 4) {
                    findViewById<TextView>(R.id.tv_4_type).text = caseList[position].`val`
                    case4 = caseList[position]
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Fills mode 3's case type from typeList and stores the bean whose code submit sends as
     * case_type.
     */
    private fun showTypeDialog() {
        val names = ArrayList<String>()
        for (item in typeList) {
            names.add(item.`val`)
        }
        val dialog = CalcDialog("案件类型", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                if (nowMode == 3) {
                    findViewById<TextView>(R.id.tv_3_type).text = typeList[position].`val`
                    type3 = typeList[position]
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * The two choices are fixed locally instead of coming from the settings response, so this
     * dialog works before loadData has returned.
     */
    private fun showOrDialog() {
        val names = ArrayList<String>()
        names.add("是")
        names.add("否")
        val dialog = CalcDialog("涉及财产", names, this)
        dialog.show()
        dialog.setListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: BaseQuickAdapter<*, *>?, p1: View?, position: Int) {
                if (nowMode == 4) {
                    // The label comes from names, so it always matches the index stored in or4.
                    findViewById<TextView>(R.id.tv_4_or).text = names[position]
                    // or4 is true only when the first entry (是) is picked. submit sends it as
                    // property_type "1" when true and "0" otherwise.
                    or4 = position == 0
                }
                dialog.dismiss()
            }
        })
    }
}
