/*
 * Booking screen for a company training session, tied to service id 17 both when loading and when
 * submitting. On creation it first sets up the title bar, the time-slot dialog, the submit handler
 * and the calendar limit, then loads data. loadData chains two GETs: the service detail fills the
 * headings and the help button, and only after it arrives is company info fetched to show the
 * remaining count on the submit button. The `time` field is shared between the slot dialog, which
 * writes it, and the submit handler, which reads it.
 */
package com.melmetor.wanchang.business.company

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectDialog
import com.melmetor.wanchang.widget.TitleBar
import org.threeten.bp.format.DateTimeFormatter
import java.util.Date

class CompanyTrainUI:BaseUI() {

    /**
     * Index of the chosen slot: 0 for the morning entry, 1 for the afternoon. It stays 0 if the
     * dialog is never used, so the morning slot is sent by default.
     */
    var time = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train)
        initView()
        loadData()
    }

    private fun initView() {
        findViewById<TitleBar>(R.id.tb_train).setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_time).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val strings = mutableListOf<String>()
                strings.add("上午9:30-11:30")
                strings.add("下午14:30-16:30")
                WidgetUtil.showDialog(this@CompanyTrainUI,object :SelectDialog.SelectDialogListener{
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The position indexes the same `strings` list, so the stored index and
                        // the label always agree.
                        time = position
                        findViewById<TextView>(R.id.tv_time).text = strings[position]
                    }

                },strings)
            }
        })

        findViewById<Button>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (isFastClick()) return
                val calendarView = findViewById<MaterialCalendarView>(R.id.calendarView)
                val selectedDate = calendarView.selectedDate
                var date = ""
                if (selectedDate==null){
                    //没选择日期
                    ts("请选择日期")
                    return
                }else{
                    // The year, month and day are read from CalendarDay as they are, so the month
                    // uses the same 1-based numbering that setMinimumDate is given below.
                    date = "${selectedDate.year}年${selectedDate.month}月${selectedDate.day}日"

                    // ISO week date ends with the day of week (1 = Monday ... 7 = Sunday)
                    val weekDate = calendarView.selectedDate?.date?.format(DateTimeFormatter.ISO_WEEK_DATE)
                    // If the CalendarDay yields no LocalDate, the weekday check is skipped and the
                    // booking goes on.
                    if (weekDate!=null){
                        val parts = weekDate.split("-")
                        // ISO_WEEK_DATE text has the form year-Wweek-day, so splitting on "-"
                        // gives three parts and the last one is the single weekday digit.
                        val dayOfWeek = parts[parts.size-1].toInt()
                        // Only 6 and 7 exceed 5, so Saturday and Sunday are refused.
                        if (dayOfWeek>5){
                            ts("只支持在工作日内进行预约")
                            return
                        }
                    }
                }


                // The fields are checked in this order, so with several empty fields only the
                // first missing one is reported.
                if(findViewById<EditText>(R.id.et_content).isEmp()){
                    ts("请输入培训内容")
                    return
                }
                if(findViewById<EditText>(R.id.et_reason).isEmp()){
                    ts("请输入培训对象")
                    return
                }
                if(findViewById<EditText>(R.id.et_address).isEmp()){
                    ts("请输入公司地址")
                    return
                }
                if(findViewById<EditText>(R.id.et_phone).isEmp()){
                    ts("请输入联系电话")
                    return
                }
                // The form values go to the server as a single JSON string in the "attribute"
                // parameter.
                val map = HashMap<String,String>()

                map["date"] = date
                // Sent as "0" or "1", the slot index, not the slot text.
                map["time"] = time.toString()
                map["address"] = findViewById<EditText>(R.id.et_address).text.toString()
                map["train_people"] = findViewById<EditText>(R.id.et_reason).text.toString()
                map["train_content"] = findViewById<EditText>(R.id.et_content).text.toString()
                map["train_contact_mobile"] = findViewById<EditText>(R.id.et_phone).text.toString()

                // "17" matches the service id fetched in loadData. The training content is sent
                // twice, inside the attribute JSON and again as "problem".
                OkGo.post<String>(NetInfo.COMPANY_INLINE_TRAIN_CREATE)
                    .params("pid", "17")
                    .params("pay_type", "3")
                    .params("attribute", gson.toJson(map))
                    .params("problem",findViewById<EditText>(R.id.et_content).text.toString())
                    .execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        ts("企业培训提交成功")
                        // The order list opened depends on whether the app reports a child
                        // account.
                        if (APP.instance.isChildAccount()){
                            startActivity(Intent(this@CompanyTrainUI, CompanyOrderListChildUI::class.java))
                        }else{
                            startActivity(Intent(this@CompanyTrainUI, CompanyOrderListUI::class.java))
                        }

                        // Finishing removes the booking form, so Back from the order list does not
                        // return to the submitted form.
                        finish()
                    }
                })
            }
        })
        // Earliest bookable day is ten days from now
        val currentDate = Date(System.currentTimeMillis()+1000*60*60*24*10)
        // java.util.Date counts years from 1900 and months from 0, so both are shifted, and
        // getDate gives the day of the month. The offset of 1000*60*60*24*10 = 864,000,000 ms is
        // computed as Int and still fits before it is added to the Long.
        val year = currentDate.year+1900
        val month= currentDate.month+1
        val day= currentDate.date
        // Earlier days cannot be picked, and the submit handler does not check this limit again.
        findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
            .setMinimumDate(CalendarDay.from(year,month,day))
            .commit()

    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // The detail URL is built by appending the service id 17 to the base path.
        OkGo.get<String>("${NetInfo.SERVICES_DETAIL}17").execute(object :DataStringCallback(){
            override fun getData(data: String) {
                val serviceDetail = gson.fromJson(data,ServicesDetail::class.java)
                findViewById<TextView>(R.id.tv_content_title).text=serviceDetail.title
                findViewById<TextView>(R.id.tv_content_title_tips).text=serviceDetail.sub_title
                findViewById<Button>(R.id.btn_show).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // WebUI receives the marker "help" and the HTML-like content under the
                        // "help" key, with a fixed title.
                        startActivity(Intent(this@CompanyTrainUI, WebUI::class.java)
                            .putExtra(Constants.EXTRA_DATA,"help").putExtra("help",serviceDetail.content)
                            .putExtra(Constants.TITLE,"快速入门"))
                    }
                })
                // This request is only made once the service detail has arrived, so if the first
                // call fails, the tips and the remaining count are never shown.
                OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object :DataStringCallback(){
                    override fun getData(data: String) {
                        val companyInfo = gson.fromJson(data,CompanyInfo::class.java)
                        // The tips text comes from the service detail captured by the outer
                        // callback, even though it is only set here.
                        findViewById<TextView>(R.id.tv_tips).text =serviceDetail.description
                        // The remaining training count comes from train_number in the company
                        // info.
                        findViewById<Button>(R.id.btn_submit).text="提交(剩余${companyInfo.train_number}次)"
                    }
                })
            }
        })
    }
}
