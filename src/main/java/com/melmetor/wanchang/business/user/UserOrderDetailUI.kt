/*
 * Shows one order's details: the order number and a completed flag come from the launching Intent,
 * and loadData fetches the order from ORDER_VIEW and fills the views. loadData is the hub. It
 * caches the order as a Conversation row, sets which views show from order_status, rewires the
 * rating, close and chat buttons, and then fetches the order's chat messages. Rating and closing
 * both call loadData again on success, so the whole screen is rebuilt from fresh server data. The
 * title bar's search entry returns a message id under request code 10, and onActivityResult
 * scrolls the outer ScrollView to that message's row.
 */
package com.melmetor.wanchang.business.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.FileShowAdapter
import com.melmetor.wanchang.adapter.OrderDetailMsgAdapter
import com.melmetor.wanchang.adapter.SimImgAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.business.message.MessageSearchUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.callback.OkStarListener
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.model.FileSimple
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.time
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.ImgDialog
import com.melmetor.wanchang.widget.SelectDialog
import com.melmetor.wanchang.widget.StarDialog
import com.melmetor.wanchang.widget.StarView
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import org.json.JSONObject

import java.util.ArrayList

class UserOrderDetailUI : BaseUI() {
    /**
     * Becomes true only when order_status is "1" or "2" and is never set back to false. It is read
     * when the title bar's right side is tapped, so a tap before the first response arrives does
     * nothing.
     */
    var canShow: Boolean = false
    var order_sn: String = ""
    /**
     * Starts from the Intent's DETAIL_DATA extra and is set true by loadData when status is "2".
     * Nothing resets it, so a true extra keeps the completed layout whatever status the server
     * returns.
     */
    var isCompleted = false
    /**
     * Cleared and refilled on each load; the file list's adapter is built on this same list.
     */
    val fileinfos = ArrayList<FileSimple>()
    /**
     * Image URLs split from orderDetail.images, cleared on each load before refilling.
     */
    val datas = ArrayList<String>()
    lateinit var adapter: SimImgAdapter
    lateinit var fileAdapter: FileShowAdapter
    lateinit var msgAdapter: OrderDetailMsgAdapter
    /**
     * The list behind msgAdapter. It is changed in place and then notifyDataSetChanged is called,
     * so the adapter keeps working on this same list.
     */
    var msgs = ArrayList<ChatMsg>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        findViewById<TitleBar>(R.id.tb_order_detail).setLeftLayoutClickListener {
            finish()
        }
        isCompleted = intent.getBooleanExtra(Constants.DETAIL_DATA, false)
        order_sn = intent.getStringExtra(Constants.EXTRA_DATA)
        msgAdapter = OrderDetailMsgAdapter(msgs)
        findViewById<RecyclerView>(R.id.rv_msg).adapter = msgAdapter
        findViewById<RecyclerView>(R.id.rv_msg).layoutManager = LinearLayoutManager(this)
        // With nested scrolling off, the list scrolls with the outer ScrollView. onActivityResult
        // relies on this by scrolling the ScrollView rather than the RecyclerView.
        findViewById<RecyclerView>(R.id.rv_msg).isNestedScrollingEnabled = false
        msgAdapter.setOnItemClickListener { adapter, _, i ->
            val chatMsg = msgs[i]
            // Type "4" rows are files: the attribute JSON holds the file name and content holds
            // the download URL. Type "3" rows are images whose content is the image shown in
            // ImgDialog. Other types do nothing on tap.
            if (chatMsg.type == "4") {
                // Drops taps that come too quickly, so a double tap doesn't stack two download
                // prompts.
                if (isFastClick()) {
                    return@setOnItemClickListener
                }
                val jsonObject = JSONObject(chatMsg.attribute)
                val fileName = jsonObject.optString(Constants.MSG_FILE_NAME)
                val fileUrl = chatMsg.content
                QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("确认下载文件：$fileName")
                        .addAction("否") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("是") { dialog, _ ->
                            dialog.dismiss()
                            // Only failure gives feedback, a toast; the success and progress
                            // callbacks are left empty.
                            OssUtil.getFile(fileUrl, fileName, this, object : OssUtil.UploadListener {
                                override fun onFailure() {
                                    ts("文件下载失败")
                                }

                                override fun onSuccess(objectName: String?) {

                                }

                                override fun onProgress(progress: Int, max: Long) {

                                }
                            })
                        }
                        .create().show()
            } else if (chatMsg.type == "3") {
                val imgDialog = ImgDialog(this)
                val image = chatMsg.content
                imgDialog.showImg(image)
            }
        }
        loadData()
        findViewById<TitleBar>(R.id.tb_order_detail).setRightLayoutClickListener {
            if (canShow) {
                // This local list shadows the datas field. It holds a single search entry, so any
                // item click opens the search screen.
                val datas = ArrayList<String>()
                datas.add("搜索")
                WidgetUtil.showDialog(this, object : SelectDialog.SelectDialogListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Request code 10 must match the check in onActivityResult, which reads
                        // the chosen message's "id" extra.
                        startActivityForResult(Intent(this@UserOrderDetailUI, MessageSearchUI::class.java).putExtra("order_sn", order_sn), 10)
                    }
                }, datas)
            }
        }
    }

    internal fun loadData() {
        // Each call fetches the order again and rebuilds the screen from it. The click listeners
        // are set again on every call, each replacing the last, so every handler captures the
        // newest orderDetail.
        OkGo.get<String>(NetInfo.ORDER_VIEW).params("order_sn", order_sn).execute(object : DataStringCallback() {
            override fun getData(data: String) {

                val orderDetail = gson.fromJson(data, OrderDetail::class.java)

                //缓存会话信息
                if (SpManager.getInstance().companyMode != "") {
                    // Cached only when companyMode is not empty. insertOrReplace creates the row
                    // for this order or overwrites the one with the same key. The chat button
                    // below reads this row back by order_sn.
                    val conversation = Conversation()
                    conversation.amount = orderDetail.amount
                    conversation.avatar = orderDetail.avatar
                    conversation.id = orderDetail.id
                    conversation.created_at = orderDetail.created_at
                    conversation.description = orderDetail.description
                    conversation.name = orderDetail.name
                    conversation.product_title = orderDetail.product_title
                    conversation.uId = orderDetail.uid
                    conversation.order_sn = orderDetail.order_sn
                    conversation.status = orderDetail.order_status
                    APP.getInstance().daoInstance.conversationDao.insertOrReplace(conversation)
                }
                PictureUtil.loadAvatar(orderDetail.avatar, findViewById(R.id.iv_avatar))
                findViewById<TextView>(R.id.tv_title).text = orderDetail.name
                findViewById<TitleBar>(R.id.tb_order_detail).setTitle(orderDetail.product_title)
                findViewById<TextView>(R.id.tv_time).text = time(orderDetail.created_at)
                findViewById<TextView>(R.id.tv_content).text = orderDetail.description

                // Example traces. Status "1": the menu is enabled, and the close button shows only
                // if the order's uid is the current user's. Status "2": the menu is enabled and
                // the completed views show. Status "4": the right layout is hidden, a red
                // cancelled label appears, the title becomes the amount, and the chat button is
                // hidden.
                if (orderDetail.order_status == "1" || orderDetail.order_status == "2") {
                    canShow = true
                } else {
                    findViewById<TitleBar>(R.id.tb_order_detail).setRightLayoutVisibility(View.INVISIBLE)
                }

                if (orderDetail.order_status == "2") {
                    isCompleted = true
                }

                if (orderDetail.order_status == "1" && orderDetail.uid == SpManager.getInstance().currentUid) {
                    show(findViewById<View>(R.id.btn_close))
                } else {
                    hide(findViewById<View>(R.id.btn_close))
                }

                if (isCompleted) {
                    show(findViewById<View>(R.id.tv_status))


                    // An empty comment_at or "0" means no rating yet. The rating card then stays
                    // hidden and the button reads as publishing a rating; otherwise the saved
                    // rating is shown and the button offers to modify it.
                    if (isEmp(orderDetail.comment_at) || orderDetail.comment_at == "0") {
                        hide(findViewById<View>(R.id.rl_star))
                        show(findViewById<View>(R.id.btn_star))
                        findViewById<Button>(R.id.btn_star).text = "发表评价"
                    } else {
                        show(findViewById<View>(R.id.rl_star))
                        show(findViewById<View>(R.id.btn_star))
                        findViewById<Button>(R.id.btn_star).text = "修改评价"
                        findViewById<TextView>(R.id.tv_star_content).text = orderDetail.comment_content
                        // The star string is converted for StarView and also shown with a 分
                        // suffix, so "4" gives a mark of 4.0 and the text "4分".
                        findViewById<StarView>(R.id.rb_star).setMark(orderDetail.comment_star.toFloat())
                        findViewById<TextView>(R.id.tv_star_time).text = time(orderDetail.comment_at)
                        findViewById<TextView>(R.id.tv_star_lv).text = "${orderDetail.comment_star}分"
                        // The reviewer's avatar and name come from the logged-in user, not from
                        // the order. The name falls back to the mobile number when the nickname is
                        // empty.
                        PictureUtil.loadAvatar(SpManager.getInstance().avatar, findViewById(R.id.iv_star))
                        if (APP.getInstance().userInfo != null) {
                            val userInfo = APP.getInstance().userInfo
                            if (isEmp(userInfo!!.nickname)) findViewById<TextView>(R.id.tv_star_name).text = userInfo.mobile else findViewById<TextView>(R.id.tv_star_name).text = userInfo.nickname
                        }
                    }

                } else {
                    hide(findViewById<View>(R.id.tv_status))
                    hide(findViewById<View>(R.id.btn_star))
                    hide(findViewById<View>(R.id.rl_star))
                }



                if (orderDetail.order_status == "4") {
                    show(findViewById<View>(R.id.tv_status))
                    findViewById<TextView>(R.id.tv_status).text = "已取消"
                    findViewById<TextView>(R.id.tv_status).setTextColor(0xFFEE6560.toInt())
                    findViewById<TextView>(R.id.tv_title).text = "订单金额：￥${orderDetail.amount}元"
                    hide(findViewById<View>(R.id.btn_go))
                }

                findViewById<Button>(R.id.btn_go).setOnClickListener {
                    // Opens the chat only if a cached Conversation exists for this order; with no
                    // cached row the tap does nothing. The row is passed as JSON, and this screen
                    // finishes so going back skips it.
                    val queryBuilder = APP.getInstance().daoInstance.conversationDao.queryBuilder()
                    queryBuilder.where(ConversationDao.Properties.Order_sn.eq(orderDetail.order_sn))
                    if (queryBuilder.list().isEmpty()) {
                        return@setOnClickListener
                    }
                    val conversation = queryBuilder.list()[0]
                    startActivity(Intent(this@UserOrderDetailUI, MessageDetailUI::class.java)
                            .putExtra(Constants.IS_CHAT, true)
                            .putExtra(Constants.EXTRA_DATA, conversation.order_sn)
                            .putExtra(Constants.DETAIL_DATA, gson.toJson(conversation)))
                    finish()
                }

                //显示图片
                if (!isEmp(orderDetail.images)) {
                    // images is a comma-separated string, so "a.jpg,b.jpg" gives two cells in a
                    // three-column grid. A new adapter is created on every load.
                    datas.clear()
                    for (i in orderDetail.images.split(",")) {
                        datas.add(i)
                    }
                    adapter = SimImgAdapter(this@UserOrderDetailUI, datas)
                    findViewById<RecyclerView>(R.id.rv_img).adapter = adapter
                    findViewById<RecyclerView>(R.id.rv_img).layoutManager = GridLayoutManager(this@UserOrderDetailUI, 3)
                }


                //显示文件
                if (!isEmp(orderDetail.attribute)) {
                    // attribute is a JSON object whose "files" value is a JSON array, parsed into
                    // FileSimple items through a TypeToken.
                    val jsonObject = JSONObject(orderDetail.attribute)
                    val fileStr = jsonObject.optString("files")
                    if (!isEmp(fileStr)) {
                        val files = gson.fromJson<List<FileSimple>>(fileStr, object : TypeToken<List<FileSimple>>() {}.type)
                        fileinfos.clear()
                        fileinfos.addAll(files)
                        fileAdapter = FileShowAdapter(fileinfos)
                        findViewById<RecyclerView>(R.id.rv_file).adapter = fileAdapter
                        findViewById<RecyclerView>(R.id.rv_file).layoutManager = LinearLayoutManager(this@UserOrderDetailUI)
                        findViewById<RecyclerView>(R.id.rv_file).isNestedScrollingEnabled = false
                    }
                }


                findViewById<Button>(R.id.btn_star).setOnClickListener {
                    // A new StarDialog is built on each tap. Its listener posts the rating and
                    // then reloads the screen.
                    val dialog = StarDialog(this@UserOrderDetailUI)
                    dialog.setMListener(object : OkStarListener {
                        override fun onFinish(content: String, lv: String) {
                            // Sends order_sn, the chosen level as comment_star and the text as
                            // comment_content. On success it shows a toast and calls loadData,
                            // which redraws the rating card.
                            OkGo.post<String>(NetInfo.ORDER_COMMENT).params("order_sn", order_sn)
                                    .params("comment_star", lv)
                                    .params("comment_content", content)
                                    .execute(object : DataStringCallback() {
                                        override fun getData(data: String) {
                                            ts("评分成功")
                                            loadData()
                                        }

                                    })

                        }

                    })
                    // When a rating already exists, the dialog opens prefilled with its text and
                    // stars so it can be edited; otherwise it opens empty.
                    if (isCompleted) {
                        if (isEmp(orderDetail.comment_at) || orderDetail.comment_at == "0") {
                            dialog.show()
                        } else {
                            dialog.show(orderDetail.comment_content, orderDetail.comment_star.toFloat())
                        }

                    } else {
                        dialog.show()
                    }
                }


                findViewById<Button>(R.id.btn_close).setOnClickListener {

                    // Asks for confirmation before posting ORDER_FINISH. Dismissing with the first
                    // action sends nothing.
                    QMUIDialog.MessageDialogBuilder(this@UserOrderDetailUI)
                            .setMessage("确认结束？")
                            .addAction("否") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction("是") { dialog, _ ->
                                dialog.dismiss()
                                OkGo.post<String>(NetInfo.ORDER_FINISH).params("order_sn", order_sn).execute(object : DialogStringCallback(localClassName, this@UserOrderDetailUI) {
                                    override fun getData(data: String) {
                                        // On success the cached Conversation for this order is set
                                        // to status "2", which loadData treats as completed. The
                                        // screen is then reloaded from the server.
                                        val conversationDao = APP.getInstance().daoInstance.conversationDao
                                        val conversations = conversationDao.queryBuilder()
                                                .where(ConversationDao.Properties.Order_sn.eq(order_sn))
                                                .list()
                                        // Only the first matching row is updated; with no cached
                                        // row just the reload happens.
                                        if (conversations != null) {
                                            if (!conversations.isEmpty()) {
                                                val conversation = conversations[0]
                                                conversation.status = "2"
                                                conversationDao.update(conversation)
                                            }
                                        }

                                        loadData()
                                    }

                                })
                            }
                            .create().show()


                }
                //显示聊天消息
                OkGo.get<String>(NetInfo.CHAT_MSG).params("order_sn", order_sn).execute(object : DataStringCallback() {
                    // Requested only after the order detail succeeds, so the messages reload on
                    // every loadData call.
                    override fun getData(data: String) {
                        // A literal "null" body or an empty list returns early, leaving the
                        // messages already shown unchanged.
                        if (data == "null") {
                            return
                        }
                        val chatMsgs = gson.fromJson<List<ChatMsg>>(data, object : TypeToken<List<ChatMsg>>() {}.type)

                        if (chatMsgs.isEmpty()) {
                            return
                        }

                        msgs.clear()
                        chatMsgs.forEach {
                            // Only types "1" to "4" are kept, so types [1, 5, 3] give two rows.
                            if (it.type == "1" || it.type == "2" || it.type == "3" || it.type == "4") {
                                msgs.add(it)
                            }
                        }

                        msgAdapter.notifyDataSetChanged()

                    }

                })
            }

        })
    }

    /**
     * Scrolls to the message picked in MessageSearchUI. The returned id is matched against msgs;
     * if nothing matches, index stays 0 and the view scrolls to the first message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            val id = data?.getStringExtra("id")

            var index = 0

            var i = 0
            while (i < msgs.size) {
                if (msgs[i].id == id){
                    index = i
                    break
                }
                i++
            }
            LogUtil.e("tag", index)
            val rvMsg = findViewById<RecyclerView>(R.id.rv_msg)
            val scrollView = findViewById<ScrollView>(R.id.sv)
            // rvMsg.top is measured within its RelativeLayout parent, so the parent's top is added
            // to get the offset inside the ScrollView's content.
            val toTop = rvMsg.top

            val viewGroup = rvMsg.parent as RelativeLayout
            val topInTop = viewGroup.top
            val allTop = toTop + topInTop
            // No row is shown yet when the messages have not loaded: nothing to scroll to.
            val childAt = rvMsg.getChildAt(0) ?: return
            // Assumes every row has the first row's height. With a list top of 400, a parent top
            // of 200, a row height of 150 and index 3, the scroll target is 600 + 450 = 1050.
            val height = childAt.height
            val y = allTop + height * index
            scrollView.scrollTo(0, y)

        }
    }
}
