/*
 * Lets the user book a meeting with one lawyer, whose id comes from the launching intent. onCreate
 * reads that id, then initView sets up the back button, a two-slot time picker, the calendar's
 * minimum date, and a submit button that checks the date and text fields before posting an order.
 * loadData then fetches the lawyer list, the service detail and the company info. The
 * service-detail reply starts the company-info request, and that reply can move the calendar
 * minimum set in initView to a later day. The fields time and lawyerId are shared by the picker,
 * the loaders and the submit handler.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.LawyerList
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectDialog
import kotlinx.android.synthetic.main.activity_meet.*
import org.threeten.bp.format.DateTimeFormatter
import java.util.Date

class CompanyMeetUI : BaseUI() {

    /**
     * Index of the chosen slot: 0 is the morning entry and 1 the afternoon entry. It stays 0 if
     * the picker is never used.
     */
    var time: Int = 0
    var lawyerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meet)

        // The same id picks the matching entry in loadData's lawyer list and is sent as
        // choose_lawyer.
        lawyerId = intent.getStringExtra(Constants.EXTRA_DATA)

        initView()
        loadData()
    }

    private fun initView() {

        tb_meet.setLeftLayoutClickListener {
            finish()
        }

        tv_time.setOnClickListener {

            val list = ArrayList<String>()
            list.add("上午9:30-11:30")
            list.add("下午14:30-16:30")

            WidgetUtil.showDialog(this, object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // The dialog position indexes the local list directly, so the list's order
                    // defines what each time value means.
                    time = position
                    tv_time.text = list[position]
                }
            }, list)
        }

        btn_submit.setOnClickListener {

            if (isFastClick) return@setOnClickListener

            // With no selected day, the toast is shown and the handler stops.
            val calendar = calendarView.selectedDate ?: return@setOnClickListener ts("请选择日期")
            // CalendarDay's month is 1-based here, matching the month + 1 used when building it.
            // For example, year Y, month 3, day 7 becomes "Y年3月7日".
            val entryDate = "${calendar.year}年${calendar.month}月${calendar.day}日"
            // ISO week date ends with the day of the week (1 = Monday ... 7 = Sunday)
            val dateList = calendar.date.format(DateTimeFormatter.ISO_WEEK_DATE).split("-")
            // The ISO week date has the form year-Wweek-day, so splitting on "-" gives three parts
            // and the last one is the weekday digit.
            val whichDay = dateList[dateList.size - 1].toInt()
            // Only 6 (Saturday) and 7 (Sunday) are rejected.
            if (whichDay > 5) return@setOnClickListener ts("只支持在工作日内进行预约")

            // The fields are checked in screen order, and only the first empty one is reported.
            if (et_reason.isEmp()) return@setOnClickListener ts("请输入约见事由")
            if (et_people.isEmp()) return@setOnClickListener ts("请输入来访人数")
            if (et_contact_name.isEmp()) return@setOnClickListener ts("请输入姓名")
            if (et_contact_mobile.isEmp()) return@setOnClickListener ts("请输入常用联系电话")

            // The map is turned into JSON and sent as attribute. The reason is also sent on its
            // own as problem.
            val map = HashMap<String, String>()
            map["date"] = entryDate
            map["time"] = "$time"
            map["reason"] = et_reason.text.toString()
            map["meet_people"] = et_people.text.toString()
            map["meet_contact_name"] = et_contact_name.text.toString()
            map["meet_contact_mobile"] = et_contact_mobile.text.toString()
            map["choose_lawyer"] = lawyerId

            // pid "16" is the same id that loadData appends to SERVICES_DETAIL.
            OkGo.post<String>(NetInfo.COMPANY_INLINE_LAWYER_CREATE)
                    .params("pid", "16")
                    .params("pay_type", "3")
                    .params("attribute", gson.toJson(map))
                    .params("problem", et_reason.text.toString())
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {

                            ts("律师约见提交成功")

                            // On success the app opens the order list that matches the account
                            // type, then closes this screen.
                            if (APP.instance.isChildAccount) {
                                startActivity(Intent(this@CompanyMeetUI, CompanyOrderListChildUI::class.java))
                            } else {
                                startActivity(Intent(this@CompanyMeetUI, CompanyOrderListUI::class.java))
                            }

                            finish()
                        }
                    })
        }

        // Date's getters count years from 1900 and months from 0, so the code adds those offsets.
        // This sets a first minimum of today until the company info arrives.
        val curDate = Date()
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(curDate.year + 1900, curDate.month + 1, curDate.date))
                .commit()
    }

    private fun loadData() {

        OkGo.get<String>(NetInfo.SERVICES_INLINE_LAWYER_LIST)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {

                        // The anonymous TypeToken subclass keeps the List<LawyerList> type for
                        // Gson.
                        val listAllType = object : TypeToken<List<LawyerList>>() {

                        }.type

                        val list = gson.fromJson<List<LawyerList>>(data, listAllType)

                        // If no entry's id matches lawyerId, the lawyer views keep their layout
                        // contents.
                        for (item in list) {

                            if (item.id != lawyerId) continue

                            PictureUtil.loadAvatar(item.avatar, iv_avatar)
                            tv_lawyer_name.text = "${item.name}     执业${item.work_year}年"
                            tv_lawyer_content.text = item.description
                            break
                        }
                    }
                })

        OkGo.get<String>(NetInfo.SERVICES_DETAIL + "16")
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {

                        val item = gson.fromJson<ServicesDetail>(data, ServicesDetail::class.java)

                        tv_content_title.text = "律师约见"
                        tv_content_title_tips.text = item.sub_title

                        // This request is nested so that item's description is still in scope when
                        // tv_tips is filled.
                        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object : DataStringCallback() {
                            override fun getData(data: String) {

                                val info = gson.fromJson<CompanyInfo>(data, CompanyInfo::class.java)

                                val dateTime: Date
                                // Example: vip "1" adds 3 × 86,400,000 = 259,200,000 ms, which
                                // still fits in an Int. Vip "2" adds 2 days, and any other value
                                // keeps today and hides the tip.
                                if (info.vip == "1") {
                                    dateTime = Date(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000)
                                    tv_time_tips.text = "（请选择3天之后的日期）"
                                } else if (info.vip == "2") {
                                    dateTime = Date(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000)
                                    tv_time_tips.text = "（请选择2天之后的日期）"
                                } else {
                                    dateTime = Date(System.currentTimeMillis())
                                    tv_time_tips.hide()
                                }

                                // This replaces the today minimum set in initView.
                                calendarView.state().edit()
                                        .setMinimumDate(CalendarDay.from(dateTime.year + 1900, dateTime.month + 1, dateTime.date))
                                        .commit()

                                tv_tips.text = item.description
                                // meet_number is shown as the remaining number of meetings on the
                                // submit button.
                                btn_submit.text = "提交(剩余${info.meet_number}次)"
                            }
                        })
                    }
                })
    }

}
