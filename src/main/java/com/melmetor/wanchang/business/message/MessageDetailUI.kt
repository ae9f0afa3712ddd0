/*
 * Shows one order's chat thread and sends text, emoji, image and file messages into it. The
 * conversation comes from a JSON intent extra or from the local conversation table, and order_sn
 * keys every query, filter and send. chatMsgs is the one list the adapter renders. Messages reach
 * it from the local store, from the CHAT_MSG endpoint, from local broadcasts handled by
 * ReceiveMsgReceiver, and from the user's own sends. Outgoing images and files are saved and shown
 * first, then uploaded through OssUtil and resent with the uploaded object name as content.
 * Selected images upload one at a time, each upload callback starting the next index.
 */
package com.melmetor.wanchang.business.message

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.bumptech.glide.Glide
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.androidfilemanage.activity.MainFragmentActivity
import com.melmetor.androidfilemanage.bean.FileDaoUtil
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.ChatMessageAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.company.ChatMsgListToken
import com.melmetor.wanchang.business.user.UserOrderDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.model.Emoji
import com.melmetor.wanchang.model.EmojiGroupData
import com.melmetor.wanchang.model.EmojiGroupEntity
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.MsgLogin
import com.melmetor.wanchang.model.OrderDetail
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.invis
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFrom
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.service.MessageService
import com.melmetor.wanchang.util.AppHelper
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.MsgUtil
import com.melmetor.wanchang.util.NetUtils
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.ImgDialog
import com.melmetor.wanchang.widget.emoji.EmojiMenuBase
import com.melmetor.wanchang.widget.extend.EaseChatExtendMenu
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_msg_detail.*

import org.json.JSONObject

import top.zibin.luban.Luban

class MessageDetailUI : BaseUI() {
    /**
     * Assigned in initMsgList. The broadcast receiver, the refresh helpers and the upload
     * callbacks all use it, so none of them may run before initView has built the list.
     */
    lateinit var adapter: ChatMessageAdapter

    /**
     * Read only by the REQUEST_CODE_CAMERA result branch, which returns at once while this is
     * null.
     */
    protected var cameraFile: File? = null
    lateinit var clipboard: ClipboardManager
    /**
     * Taken from the IS_CHAT extra; it decides whether the order header, the finish action and the
     * right toolbar action are shown.
     */
    private var isChat = false
    /**
     * Set before loadServerData's request goes out, so that method issues its request at most once
     * per activity instance.
     */
    var isInit = false
    /**
     * True for one second after jumping to a searched message, so the keyboard-open handler does
     * not scroll the list back to the bottom.
     */
    var isSearchData = false
    /**
     * Set when the layout listener first sees the keyboard and cleared only in hideKeyboard, so
     * each keyboard opening is handled once.
     */
    var keyboardShow = false
    /**
     * Registered once in initReceiver and unregistered in onDestroy.
     */
    private var receiver: ReceiveMsgReceiver? = null

    /**
     * The file picker does not return its choices in the result intent; the result only triggers a
     * read of FileDaoUtil's stored entries.
     */
    private val REQUEST_CODE_SELECT_FILE = 12
    /**
     * Used both by the gallery and by selectPicFromCamera, so both results arrive through the
     * ImagePicker branch of onActivityResult.
     */
    private val REQUEST_CODE_SELECT = 11
    /**
     * Matched only together with Activity.RESULT_OK. It drives the rotate, save and compress path
     * for cameraFile.
     */
    private val REQUEST_CODE_CAMERA = 10
    /**
     * Select limit for the gallery picker; the camera path sets the shared picker limit to 1
     * instead.
     */
    private val maxImgCount = 9

    /**
     * Recipient of every message built here. It is copied from conversation.id in onCreate and
     * replaced again by refreshOrderInfo.
     */
    var toId: String = ""
    /**
     * Order key for message queries, server requests and the sn of every outgoing message. It is
     * also compared with incoming sn values to route broadcasts.
     */
    var order_sn = ""
    /**
     * Handed to ChatMessageAdapter. It is resolved in onCreate from the in-memory user, then the
     * stored user JSON, then the stored mobile number.
     */
    private var mFromName = ""
    /**
     * Starts as an empty Conversation, so if nothing matches the order the screen still runs on
     * default field values.
     */
    var conversation = Conversation()

    /**
     * Appended to from network callbacks, broadcasts and UI clicks. refreshMsgList replaces its
     * whole content with the stored messages on the main thread.
     */
    val chatMsgs = ArrayList<Msg>()

    /**
     * A second launch for the same order keeps this instance. A launch for a different order
     * finishes this screen and restarts with the new intent, so onCreate reads the new order from
     * scratch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val sn = intent?.getStringExtra(Constants.EXTRA_DATA)
        if (order_sn == sn) {
            super.onNewIntent(intent)
        } else {
            finish()
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        // The text-size theme must be applied before setContentView so the inflated views pick it
        // up. Values other than 1, 2 or 3 keep the manifest theme.
        if (SpManager.instance.chatSize == 1) {
            setTheme(R.style.default_text_size)
        } else if (SpManager.instance.chatSize == 2) {
            setTheme(R.style.mid_text_size)
        } else if (SpManager.instance.chatSize == 3) {
            setTheme(R.style.big_text_size)
        }
        setContentView(R.layout.activity_msg_detail)

        tb_msg_detail.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Chat mode adds the order header and, for status "1", the finish action; otherwise those
        // are hidden.
        isChat = intent.getBooleanExtra(Constants.IS_CHAT, false)

        // Published on APP.instance while the screen lives; onDestroy overwrites it with "1".
        order_sn = intent.getStringExtra(Constants.EXTRA_DATA)
        APP.instance.order_sn = order_sn

        // Without a DETAIL_DATA JSON extra, the first stored conversation with this order_sn is
        // used. With no match, the default conversation stays.
        if (intent.getStringExtra(Constants.DETAIL_DATA) == null) {
            val find = APP.instance.daoInstance.conversationDao.queryBuilder().where(ConversationDao.Properties.Order_sn.eq(order_sn))
                    .list()
            if (find != null && !find.isEmpty()) {
                conversation = find[0]
            }
        } else {
            conversation = gson.fromJson(intent.getStringExtra(Constants.DETAIL_DATA), Conversation::class.java)
        }
        if (conversation == null) {
            finish()
            return
        }
        // notifier is reset on entering the chat.
        AppHelper.instance.notifier.reset()
        // If reading conversation.id throws, the screen closes instead of running without a
        // recipient.
        try {
            toId = conversation.id
        } catch (e: Exception) {
            finish()
            return
        }

        tb_msg_detail.setTitle(conversation.name)

        // Sender name fallback chain: in-memory user info, then the user JSON in SpManager, then
        // the stored mobile number.
        if (APP.instance.userInfo != null) {
            mFromName = APP.instance.userInfo!!.nickname
        } else {
            val info = gson.fromJson(SpManager.instance.userInfo, UserInfo::class.java)
            if (info != null) {
                mFromName = info.nickname
            } else {
                mFromName = SpManager.instance.userMobile
            }
        }

        // Status "1" shows the finish action and the right toolbar layout; any other status only
        // hides tv_finish.
        if (isChat) {
            if (conversation.status == "1") {
                show(tv_finish)
                tb_msg_detail.setRightLayoutVisibility(View.VISIBLE)
                tv_finish.setOnClickListener(FinishClickListener(this))
            } else {
                invis(tv_finish)
            }
            tb_msg_detail.setRightLayoutClickListener(RightLayoutClickListener(this))

            show(rl_top)
            tv_title.text = conversation.product_title
            tv_content.text = conversation.description
            tv_time.text = timeYYYYMMDD(conversation.created_at)

            // Opens the order detail, passing the order number and, as a boolean in DETAIL_DATA,
            // whether the status is "2".
            rl_top.setOnClickListener {
                startActivity(Intent(this, UserOrderDetailUI::class.java).putExtra(Constants.EXTRA_DATA, order_sn)
                        .putExtra(Constants.DETAIL_DATA, conversation.status == "2"))
            }
        } else {
            hide(rl_top)
            invis(tv_finish)
            tb_msg_detail.setRightLayoutVisibility(View.INVISIBLE)
        }

        // The list, input, emoji panel, extend menu and receiver are built only after
        // conversation, toId and mFromName are resolved.
        initView()
        // A system broadcast, not a local one, tells the main screen's receiver to hide its unread
        // mark.
        sendBroadcast(Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver")
                .putExtra("hideUnread", true))

    }

    /**
     * Order matters: initMsgList creates the adapter before initReceiver registers the receiver
     * whose handlers call it.
     */
    private fun initView() {
        // Conversations stored under another uid are read-only here, so the finish action is
        // hidden for them.
        if (conversation.uId != SpManager.instance.currentUid) {
            invis(tv_finish)
        }
        initInput()
        initEmoji()
        initMsgList()
        initExtend()
        initReceiver()
    }

    private fun initReceiver() {
        // The null check keeps registration to one receiver even if this runs again. Only local
        // broadcasts with this action reach it.
        if (receiver == null) {
            receiver = ReceiveMsgReceiver()
            val filter = IntentFilter()
            filter.addAction("com.melmetor.wanchang.business.message.MessageDetailUI.ReceiveMsgReceiver")
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver!!, filter)
        }
    }

    /**
     * Menu item ids 100, 101 and 102 identify camera, gallery and file entries; extend.init must
     * run before items are registered.
     */
    private fun initExtend() {
        extend.init()
        extend.registerMenuItem("拍照", R.drawable.ic_takephoto, 100, CameraMenuItemListener(this))
        extend.registerMenuItem("相册", R.drawable.ic_gallery, 101, object : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
            override fun onClick(itemId: Int, view: View) {
                selectPicFromLocal()
            }
        })

        extend.registerMenuItem("文件", R.drawable.ic_file, 102, FileMenuItemListener(this))

        // The add button is the entry point to this menu; refreshLayout swaps it with the send
        // button as the input text changes.
        iv_add.setOnClickListener(AddButtonClickListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Starts MessageService whenever APP.instance reports it is not running, so resuming the
        // chat brings delivery back.
        if (!APP.instance.flagServiceIsStart) {
            val intent = Intent(this, MessageService::class.java)
            intent.action = "com.melmetor.wanchang.service.MessageService"
            startService(intent)
        }

        // Read handling below applies only to conversations owned by the current uid.
        if (conversation.uId != SpManager.instance.currentUid) {
            return
        }
        // If the order was status "1" when loaded but the stored copy is now "2", the screen
        // switches to the footer and drops the input bar without reloading.
        if (conversation.status == "1") {
            val find = APP.instance.daoInstance.conversationDao.queryBuilder().where(ConversationDao.Properties.Order_sn.eq(order_sn))
                    .list()
            if (find != null && !find.isEmpty()) {
                if (find[0].status == "2") {
                    invis(tv_finish)
                    show(foot)
                    hide(rl_input)
                }
            }
        }
        // Marks the order's messages read locally, then sends a read message to toId tagged with
        // this order so the other side can mark its sent messages.
        MsgUtil.makeAllMessageRead(order_sn)
        val msg = MsgUtil.createReadMsg(toId)
        msg.sn = order_sn
        msg.setAttribute()
        MsgUtil.reSendMessage(msg)
    }

    private fun initSupportMsgData() {
    }

    private fun initMsgList() {
        // Any touch on the list hides the keyboard and both panels. Returning false lets the
        // RecyclerView still receive the touch and scroll.
        rv_msg.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                hideAll()
                return false
            }
        })

        val dialog = ImgDialog(this)
        dialog.show()
        dialog.dismiss()
        adapter = ChatMessageAdapter(chatMsgs, dialog, mFromName, true)

        adapter.setListener(ChatAdapterListener(this))
        rv_msg.adapter = adapter
        val manager = LinearLayoutManager(this)
        rv_msg.layoutManager = manager
        LogUtil.e("tag", "initLocalMsgData  start")
        // Loads messages before the status checks below, so closed or foreign conversations still
        // show their history.
        initLocalMsgData()
        // Status "2" replaces the input bar with the footer; a conversation not owned by the
        // current uid just loses the input bar.
        if (conversation.status == "2") {
            show(foot)
            hide(rl_input)
        }
        if (conversation.uId != SpManager.instance.currentUid) {
            hide(rl_input)
        }
    }

    /**
     * 重发消息
     *
     * @param message 消息实体
     */
    fun resendMessage(message: Msg) {
        // Status 0 is set and the row redrawn before resending. Images and files go to their own
        // worker classes; other types are resent as they are.
        message.status = 0

        refreshItem(message)

        if (message.type == Constants.IMAGE) {
            ImageResendThread(this, message).start()
        } else if (message.type == Constants.FILE) {
            Thread(FileResendRunnable(this, message)).start()
        } else MsgUtil.reSendMessage(message)
    }

    /**
     * Finds the row with indexOf, so the message must be the same instance (or equal to one) held
     * in chatMsgs.
     */
    private fun refreshItem(message: Msg) = adapter.notifyItemChanged(chatMsgs.indexOf(message))

    private fun initLocalMsgData() {
        // Conversations of another uid skip local storage and load only from the server. Owned
        // ones show stored messages first, then ask the server only if none were stored.
        if (conversation.uId != SpManager.instance.currentUid) {
            loadNewServerData()
        } else {
            var data = MsgUtil.getNewAllMessage(order_sn)
            LogUtil.e("tag", "initLocalMsgData  data end")
            if (data != null) {
                chatMsgs.addAll(data)
                refreshLast()

            }
            LogUtil.e("tag", "initLocalMsgData  refreshLast end")
            loadServerData()
            LogUtil.e("tag", "initLocalMsgData  end")
        }

    }

    /**
     * Loads the server history and replaces chatMsgs with it when the response is non-empty. Every
     * row is also written to the local store.
     */
    private fun loadNewServerData() {
        OkGo.get<String>(NetInfo.CHAT_MSG).params("order_sn", order_sn)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // The body is compared with the literal text "null", which the callback
                        // can deliver for an order with no history.
                        if (data == "null") return
                        var msgs: ArrayList<ChatMsg> = gson.fromJson(data, ChatMsgListToken().type)
                        if (msgs.isEmpty()) return
                        // The list is cleared only after a non-empty response, so an empty reply
                        // keeps whatever is on screen.
                        chatMsgs.clear()
                        // Reversed before appending, so the response's first element ends last in
                        // chatMsgs, at the bottom of the list.
                        Collections.reverse(msgs)
                        for (msg in msgs) {
                            val saveMsg = Msg()
                            saveMsg.setAttribute(msg.attribute)
                            saveMsg.content = msg.content
                            saveMsg.from = msg.from_id
                            saveMsg.to = msg.to_id
                            saveMsg.time = msg.time.toLong()
                            saveMsg.id = msg.id
                            saveMsg.hasRead = 1
                            saveMsg.status = 1
                            saveMsg.sn = msg.sn
                            saveMsg.type = msg.type.toInt()
                            saveMsg.user_id = SpManager.instance.currentUid
                            // Only types up to 4 and SYSTEM become rows. Every type is still
                            // inserted, so non-visible messages reach the store too.
                            if (saveMsg.type <= 4 || saveMsg.type == Constants.SYSTEM) {
                                chatMsgs.add(saveMsg)
                            }
                            MsgUtil.insertMsg(saveMsg)
                        }
                        refreshLast()
                    }
                })
    }

    /**
     * Callable from any thread because both steps are posted to the main thread. It scrolls to the
     * last index, then redraws every row.
     */
    internal fun refreshLast() {
        runOnUiThread {
            LogUtil.e("tagtag", "refreshLast")
            rv_msg.scrollToPosition(chatMsgs.size - 1)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Redraws without scrolling; any exception from posting is swallowed.
     */
    internal fun refresh() {
        try {
            runOnUiThread { adapter.notifyDataSetChanged() }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs only when the local store gave nothing. It is a fallback, not a sync, so it appends and
     * never clears.
     */
    private fun loadServerData() {
        if (chatMsgs.isNotEmpty()) return
        if (isInit) return
        // isInit is set before the order_sn check, so an empty order number also blocks any later
        // call.
        isInit = true
        if (order_sn == "") return
        OkGo.get<String>(NetInfo.CHAT_MSG).params("order_sn", order_sn)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        if (data == "null") return
                        val msgs: ArrayList<ChatMsg> = gson.fromJson(data, ChatMsgListToken().type)
                        if (msgs.isEmpty()) return
                        // Same conversion as loadNewServerData: reversed, marked read and sent,
                        // filtered by type for display, and stored in full.
                        Collections.reverse(msgs)
                        for (msg in msgs) {
                            val saveMsg = Msg()
                            saveMsg.setAttribute(msg.attribute)
                            saveMsg.content = msg.content
                            saveMsg.from = msg.from_id
                            saveMsg.to = msg.to_id
                            saveMsg.time = msg.time.toLong()
                            saveMsg.id = msg.id
                            saveMsg.hasRead = 1
                            saveMsg.status = 1
                            saveMsg.sn = msg.sn
                            saveMsg.type = msg.type.toInt()
                            saveMsg.user_id = SpManager.instance.currentUid
                            if (saveMsg.type <= 4 || saveMsg.type == Constants.SYSTEM) {
                                chatMsgs.add(saveMsg)
                            }
                            MsgUtil.insertMsg(saveMsg)
                        }
                        refreshLast()
                    }
                })
    }

    /**
     * hideAll also closes the keyboard; hideOther leaves it open and is used when the keyboard has
     * just appeared.
     */
    private fun hideAll() {
        hideKeyboard()
        hide(emojimenu)
        hide(extend)
        iv_emoji.setImageResource(R.drawable.ic_chat_emoji)
    }

    private fun hideOther() {
        hide(emojimenu)
        hide(extend)
        iv_emoji.setImageResource(R.drawable.ic_chat_emoji)
    }

    private fun initInput() {
        // Kept for adapter listener callbacks.
        clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Fires on every layout pass of the window, so the keyboardShow check limits the work to
        // the first pass after the keyboard appears.
        et_input.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                //获取当前界面可视部分
                et_input.getWindowVisibleDisplayFrame(r)
                //获取屏幕的高度
                val screenHeight = et_input.rootView.height
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                val heightDifference = screenHeight - r.bottom

                // A difference above 200 pixels counts as the keyboard being open. For example, a
                // 1920 root height with a visible bottom of 1180 gives 740, which triggers: the
                // list scrolls to the end, panels close, and 740 is stored in SpManager.
                if (heightDifference > 200 && !keyboardShow) {
                    LogUtil.e("tag", "heightDifference : " + heightDifference)
                    // Skipped while a search jump is settling, so the jump target stays on screen.
                    if (!isSearchData) refreshLast()
                    hideOther()
                    SpManager.instance.heightDifference = heightDifference
                    keyboardShow = true
                }
            }
        })
        // Tapping the input closes the emoji and extend panels and jumps to the newest message.
        et_input.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hide(emojimenu)
                hide(extend)
                iv_emoji.setImageResource(R.drawable.ic_chat_emoji)
                refreshLast()
            }
        })
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit toggles between the send button and the add button.
            override fun afterTextChanged(s: Editable?) {
                refreshLayout()
            }
        })

        tv_input_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty input sends nothing.
                if (isEmp(et_input)) return
                // Trailing whitespace is trimmed; leading whitespace is kept. The message is
                // appended locally right after sending, before any server reply.
                val msg = MsgUtil.createTxtSendMessage(et_input.text.toString().trimEnd(), toId)
                msg.sn = order_sn
                msg.setAttribute()
                MsgUtil.sendMessage(msg)
                et_input.setText("")
                chatMsgs.add(msg)
                refreshLast()
            }
        })
    }

    internal fun refreshMsgList() {
        // 操作Message Table 比较耗时  放在工作线程
        thread {
            var data = MsgUtil.getNewAllMessage(order_sn)
            // The list the RecyclerView shows changes on the main thread only, between two layouts.
            if (data != null) runOnUiThread {
                chatMsgs.clear()
                chatMsgs.addAll(data)
                refreshLast()
            }
        }
    }

    /**
     * Only the single group from EmojiGroupData is loaded; tapping an emoji sends it at once
     * instead of inserting it into the text.
     */
    private fun initEmoji() {
        val groups = ArrayList<EmojiGroupEntity>()
        groups.add(EmojiGroupData.getData())
        emojimenu.init(groups)
        emojimenu.setEmojiconMenuListener(object : EmojiMenuBase.EmojiMenuListener {
            override fun onExpressionClicked(emoji: Emoji) {
                sendEmojiMessage(emoji)
            }
        })
        iv_emoji.setOnClickListener(EmojiIconClickListener(this))
    }

    /**
     * soft input
     */
    fun hideKeyboard() {
        // The flag is reset first, so the next keyboard appearance is handled again. The IME call
        // is skipped when the window's soft input mode is STATE_HIDDEN or nothing has focus.
        keyboardShow = false
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null)
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * show the keyboard
     */
    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only if the view actually took focus.
        if (view.requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Same steps as a text send: tag with the order, send, append, scroll.
     */
    private fun sendEmojiMessage(emojicon: Emoji) {
        val msg = MsgUtil.createEmojiSendMessage(emojicon, toId)
        msg.sn = order_sn
        msg.setAttribute()
        MsgUtil.sendMessage(msg)
        chatMsgs.add(msg)
        refreshLast()
    }

    private fun refreshLayout() {
        // Whitespace-only text counts as empty. "  " trims to "", so the send button hides and the
        // add button shows.
        if (isEmp(et_input) || isEmp(et_input.text.toString().trimEnd())) {
            hide(tv_input_ok)
            show(iv_add)
        } else {
            show(tv_input_ok)
            hide(iv_add)
        }
    }

    /**
     * 选择文件
     */
    fun selectFileFromLocal() {
        // Any exception from starting the picker is swallowed, so no result arrives. Chosen files
        // come back through FileDaoUtil, not the result intent.
        try {
            startActivityForResult(Intent(this, MainFragmentActivity::class.java), REQUEST_CODE_SELECT_FILE)
        } catch (e: Exception) {
        }
    }

    /**
     * select file from local gallery
     */
    protected fun selectPicFromLocal() {
        // ImagePicker is a shared singleton, so the limit must be set before every launch; the
        // camera path changes it to 1.
        var imagePicker = ImagePicker.getInstance()
        imagePicker.setSelectLimit(maxImgCount)
        startActivityForResult(Intent(this, ImageGridActivity::class.java), REQUEST_CODE_SELECT)
        hideAll()
    }

    /**
     * capture new image
     */
    fun selectPicFromCamera() {
        var imagePicker = ImagePicker.getInstance()
        imagePicker.setSelectLimit(1)
        var intent = Intent(this, ImageGridActivity::class.java)
        // The TAKE extra makes the grid activity open the camera directly; the photo then returns
        // like a one-image gallery pick.
        intent.putExtra("TAKE", true);  //设置标志位，直接拍照
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ImagePicker reports picks with its own RESULT_CODE_ITEMS, so this branch is checked
        // apart from the RESULT_OK branches below.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == REQUEST_CODE_SELECT) {
                // The result list is read without a null check, so this branch expects the picker
                // to always return data.
                val images = data!!.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images.isEmpty()) return
                val imageMsgs = ArrayList<Msg>()
                for (image in images) {
                    // For 90 or 270 style rotations, width and height are swapped so the
                    // attributes describe the upright image. A 4000x3000 item with degree 90 is
                    // stored as width 3000, height 4000.
                    if (image.degree != 0 && image.degree != 180) {
                        val imgMsg = MsgUtil.createImageSendMessage(image.path, "", toId)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_WIDTH, image.height)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_HEIGHT, image.width)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_SIZE, image.size)
                        imgMsg.sn = order_sn
                        imgMsg.setAttribute()
                        imgMsg.type = Constants.IMAGE
                        MsgUtil.saveMessage(imgMsg)
                        imageMsgs.add(imgMsg)
                    } else {
                        val imgMsg = MsgUtil.createImageSendMessage(image.path, "", toId)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_WIDTH, image.width)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_HEIGHT, image.height)
                        imgMsg.setAttribute(Constants.MSG_IMAGE_SIZE, image.size)
                        imgMsg.setAttribute()
                        imgMsg.sn = order_sn
                        imgMsg.type = Constants.IMAGE
                        MsgUtil.saveMessage(imgMsg)
                        imageMsgs.add(imgMsg)
                    }
                }
                // Messages are saved and shown with local paths before any upload starts.
                refreshMsgList()
                // Starts the upload chain at index 0. imageMsgs and images stay parallel because
                // exactly one message is added per image.
                sendImgByLuban(imageMsgs,images,0)
            }
        }
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The photo is rotated and rewritten in place as JPEG quality 100, so the later
                // decode and the upload see the upright image.
                if (cameraFile == null) return
                var imgPath = cameraFile!!.absolutePath
                var bitmapDegree = BitmapUtil.getBitmapDegree(imgPath)
                val localFile = File(imgPath)
                if (bitmapDegree != 0) {
                    val bitmap = BitmapUtil.rotateBitmapByDegree(imgPath, bitmapDegree)
                    if (bitmap != null) {
                        try {
                            val fos = FileOutputStream(localFile)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            fos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
                // Decoding after the rotation gives upright width and height for the attributes.
                var bitmap = BitmapFactory.decodeFile(imgPath)
                val imgMsg = MsgUtil.createImageSendMessage(imgPath, "", toId)
                imgMsg.setAttribute(Constants.MSG_IMAGE_WIDTH, bitmap.width)
                imgMsg.setAttribute(Constants.MSG_IMAGE_HEIGHT, bitmap.height)
                // Size is read after the possible rewrite, so it reflects the file that will be
                // compressed.
                imgMsg.setAttribute(Constants.MSG_IMAGE_SIZE, localFile.length())
                imgMsg.sn = order_sn
                imgMsg.type = Constants.IMAGE
                imgMsg.setAttribute()
                MsgUtil.saveMessage(imgMsg)
                refreshMsgList()

                // ignoreBy(100) leaves files under 100 KB uncompressed. CameraCompressListener
                // takes over after compression.
                Luban.with(this)
                        .load(imgPath)
                        .ignoreBy(100)
                        .filter(ImageCompressPredicate)
                        .setCompressListener(CameraCompressListener(this, imgMsg))
                        .launch()
            } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
                // On a non-WiFi connection the user is asked before any upload. Both branches send
                // the same way.
                if (!NetUtils.isWifiConnected(this)) {
                    QMUIDialog.MessageDialogBuilder(this)
                            .setTitle("提醒")
                            .setMessage("检测到当前非wifi连接,是否继续上传")
                            .addAction("否", FileDialogCancelAction)
                            .addAction("是", object : QMUIDialogAction.ActionListener {
                                override fun onClick(dialog: QMUIDialog, index: Int) {
                                    val queryAll = FileDaoUtil.queryAll()
                                    for (file in queryAll) {
                                        // Files over 31,457,280 bytes (30 MB) are skipped with a
                                        // toast; the rest are sent if their path still exists.
                                        if (file.fileSize > 1024 * 1024 * 30) {
                                            ts("文件不能大于30M")
                                            continue
                                        }
                                        if (File(file.filePath).exists()) sendFileMessage(file.filePath)
                                    }
                                    // Stored selections are cleared after sending, so the next
                                    // pick starts empty.
                                    FileDaoUtil.deleteAll1()
                                    dialog.dismiss()
                                }
                            })
                            .create().show()
                } else {
                    val queryAll = FileDaoUtil.queryAll()
                    for (file in queryAll) {
                        if (file.fileSize > 1024 * 1024 * 30) {
                            ts("文件不能大于30M")
                            continue
                        }
                        if (File(file.filePath).exists()) sendFileMessage(file.filePath)
                    }
                    FileDaoUtil.deleteAll1()
                }
            } else if (requestCode == 666) {
                // Result of a message search: scroll to the row whose id or servermsgid matches
                // the returned "id". With no match, index stays 0 and the list jumps to the top.
                isSearchData = true
                val msgid = data?.getStringExtra("id")
                val size = chatMsgs.size - 1
                var index = 0
                if (size >= 0) {
                    for (i in 0..size) {
                        if (chatMsgs[i].id == msgid) {
                            index = i
                            break
                        } else if (chatMsgs[i].servermsgid == msgid) {
                            index = i
                            break
                        }
                    }
                }
                LogUtil.e("tagtag", index)
                rv_msg.scrollToPosition(index)
                // After 1000 ms the flag clears, so keyboard openings scroll to the bottom again.
                rv_msg.postDelayed(object : Runnable {
                    override fun run() {
                        isSearchData = false
                    }
                }, 1000)
            }
        }
    }

    protected fun sendFileMessage(filePath: String) {
        // The local path is passed as content and file name until the upload replaces it with the
        // object name.
        val fileMsg = MsgUtil.createFileSendMessage(filePath, "", filePath, toId)

        val file = File(filePath)
        if (file.exists()) {
            fileMsg.setAttribute(Constants.MSG_FILE_LENGTH, file.length())
        }
        fileMsg.setAttribute()
        fileMsg.sn = order_sn
        // Saved and reloaded into the list before uploading, so the row shows progress from the
        // start.
        MsgUtil.saveMessage(fileMsg)
        refreshMsgList()

        // On success, content becomes the uploaded object name and the message is resent. Progress
        // updates the row and the length attribute. Failure marks status 2 in the store and in
        // memory, then reloads the list.
        OssUtil.ossUpload("chat/files", filePath, object : OssUtil.UploadListener {
            override fun onSuccess(objectName: String) {
                fileMsg.content = objectName
                fileMsg.setAttribute()
                MsgUtil.reSendMessage(fileMsg)
            }

            override fun onProgress(progress: Int, max: Long) {
                fileMsg.progress = progress
                fileMsg.setAttribute(Constants.MSG_FILE_LENGTH,max)
                adapter.refreshItem(fileMsg)
            }

            override fun onFailure() {
                fileMsg.status = 2
                MsgUtil.updateMsg(fileMsg)
                MsgUtil.updateInMemMsg(fileMsg.sn, fileMsg)
                refreshMsgList()
            }
        })
    }

    /**
     * Uploads one image per call. Every success or failure calls this again with index + 1 until
     * images.size is reached, so images go out one at a time in order. msgs and images must be the
     * same length and order, and index must be a valid position.
     */
    internal fun sendImgByLuban(msgs: List<Msg>, images: ArrayList<ImageItem>, index: Int) {
        var path = images[index].path
        // GIFs skip Luban and upload unchanged.
        if (path.toLowerCase().endsWith(".gif")) {
            OssUtil.ossUpload("chat/images", path, object : OssUtil.UploadListener {
                override fun onSuccess(objectName: String) {
                    msgs[index].content = objectName
                    msgs[index].setAttribute()
                    MsgUtil.reSendMessage(msgs[index])
                    if (index + 1 < images.size) sendImgByLuban(msgs, images, index + 1)
                }

                override fun onProgress(progress: Int, max: Long) {
                    msgs[index].progress = progress
                    adapter.refreshItem(msgs[index])
                }

                override fun onFailure() {
                    msgs[index].status = 2
                    MsgUtil.updateMsg(msgs[index])
                    refreshMsgList()
                    if (index + 1 < images.size) sendImgByLuban(msgs, images, index + 1)
                }
            })
        } else {

                // lubanMap caches compressed paths by original path. A hit uploads the cached file
                // directly; a miss compresses first, and LubanCompressListener continues the
                // chain.
                if (PictureUtil.lubanMap == null) PictureUtil.lubanMap = HashMap<String,String>()
            if (PictureUtil.lubanMap!![images[index].path] == null) {
                Luban.with(APP.instance.applicationContext)
                        .load(images[index].path)
                        .ignoreBy(100)
                        .filter(ImageCompressPredicate)
                        .setCompressListener(LubanCompressListener(this,msgs,index,images))
                        .launch()
            } else {
                val compressedPath = PictureUtil.lubanMap!![images[index].path]
                OssUtil.ossUpload("chat/images", compressedPath, object : OssUtil.UploadListener {
                    override fun onSuccess(objectName: String) {
                        msgs[index].content = objectName
                        msgs[index].setAttribute()
                        MsgUtil.reSendMessage(msgs[index])
                        if (index + 1 < images.size) sendImgByLuban(msgs, images, index + 1)
                    }

                    override fun onProgress(progress: Int, max: Long) {
                        msgs[index].progress = progress
                        adapter.refreshItem(msgs[index])
                    }

                    override fun onFailure() {
                        msgs[index].status = 2
                        MsgUtil.updateMsg(msgs[index])
                        refreshMsgList()
                        if (index + 1 < images.size) sendImgByLuban(msgs, images, index + 1)
                    }
                })
            }
        }
    }

    /**
     * super.onDestroy sits in the same try as the Glide memory clear, so an exception from
     * clearMemory skips it.
     */
    override fun onDestroy() {
        try {
            Glide.get(this).clearMemory()
            super.onDestroy()
        } catch (e: Exception) {
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
        }
        // APP.instance.order_sn is overwritten with "1" when the screen goes away.
        APP.instance.order_sn = "1"
    }

    /**
     * Rebuilds the conversation from the order view endpoint and replaces the stored row. toId and
     * the title follow; the finish action and footer views are not touched here.
     */
    private fun refreshOrderInfo() {
        OkGo.get<String>(NetInfo.ORDER_VIEW).params("order_sn", order_sn)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val orderDetail = gson.fromJson(data, OrderDetail::class.java)
                        val myConversation = Conversation()
                        myConversation.amount = orderDetail.amount
                        myConversation.avatar = orderDetail.avatar
                        myConversation.id = orderDetail.id
                        myConversation.created_at = orderDetail.created_at
                        myConversation.description = orderDetail.description
                        myConversation.name = orderDetail.name
                        myConversation.product_title = orderDetail.product_title
                        myConversation.uId = SpManager.instance.currentUid
                        myConversation.order_sn = orderDetail.order_sn
                        myConversation.status = orderDetail.order_status
                        APP.instance.daoInstance.conversationDao.insertOrReplace(myConversation)

                        conversation = myConversation
                        toId = conversation.id
                        tb_msg_detail.setTitle(conversation.name)
                    }
                })
    }

    /**
     * Fetches queued offline messages, stores each, acknowledges each by id, and notifies with the
     * last one. refreshMsgList then reloads from the store, replacing the rows appended here.
     */
    private fun getOfflineMessage() {
        OkGo.get<String>(NetInfo.CHAT_OFFLINE)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        var list: List<Msg> = gson.fromJson(data, OfflineMsgListType().type)
                        for (msg in list) {
                            if (msg.type <= 4 || msg.type == Constants.SYSTEM) {
                                // && binds tighter than ||: a message matches when its sn equals
                                // order_sn, or when it has no sn and this screen's order_sn is
                                // empty.
                                if (msg.sn == null && order_sn == "" || msg.sn == order_sn) {
                                    chatMsgs.add(msg)
                                }
                            }
                            MsgUtil.insertMsg(msg)
                            // A receive acknowledgement goes back for every message, displayed or
                            // not.
                            val read = MsgUtil.createReceiveMsg(msg.id)
                            MsgUtil.reSendMessage(gson.toJson(read))
                        }
                        if (!list.isEmpty()) {
                            AppHelper.instance.notifier.onNewMsg(list[list.size - 1])
                        }
                        refreshMsgList()
                    }
                })
    }

    /**
     * Handles three payloads: an "offline" flag, a chat message JSON without an "event" field, and
     * an event JSON (MsgLogin) acknowledging a sent message.
     */
    inner class ReceiveMsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra("offline", false)) {
                getOfflineMessage()
                return
            }
            var msgStr = intent.getStringExtra(Constants.EXTRA_DATA)
            // The raw JSON is parsed once just to test for "event"; a non-JSON extra makes the
            // JSONObject constructor throw.
            if (isEmp(JSONObject(msgStr).optString("event"))) {
                var msg = gson.fromJson(msgStr, Msg::class.java)
                if (msg == null) return
                // Messages for another order are forwarded to the main screen's receiver as a
                // package-scoped system broadcast and go no further.
                if (msg.sn != order_sn && !(msg.sn == null && order_sn == "")) {
                    sendBroadcast(Intent("com.melmetor.wanchang.business.common.MainUI.ReceiveMsgReceiver")
                            .setPackage(packageName).putExtra(Constants.EXTRA_DATA, msgStr))
                    return
                }

                // A null sn is stored as an empty string.
                if (msg.sn == null) msg.sn = ""
                MsgUtil.insertMsg(msg)
                // Visible types are appended and the order is marked read at once, since the user
                // is looking at it.
                if (msg.type <= 4 || msg.type == Constants.SYSTEM) {
                    chatMsgs.add(msg)
                    refreshLast()
                    MsgUtil.makeAllMessageRead(order_sn)
                } else if (msg.type == Constants.READ) {
                    // A read receipt marks every outgoing message (per isFrom) still at hasRead 0
                    // as read, in the store and in memory.
                    MsgUtil.makeLocalMessageRead(msg.sn)
                    for (item in chatMsgs) {
                        if (isFrom(item) && item.hasRead == 0) {
                            item.hasRead = 1
                        }
                    }
                    adapter.notifyDataSetChanged()
                } else if(msg.type ==Constants.RECALL){
                    // For a recall, content holds the id of the recalled message; the matching row
                    // gets IS_RECALL 1.
                    MsgUtil.receiveIsRecall(msg.content)
                    for (item in chatMsgs) {
                        if (item.id == msg.content) {
                            item.setAttribute(Constants.IS_RECALL, 1)
                            item.setAttribute()
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
                // A SYSTEM message can change the order, so order info is refetched after the
                // message is handled.
                if (msg.type == Constants.SYSTEM) refreshOrderInfo()
            } else {
                val ret = gson.fromJson(msgStr, MsgLogin::class.java)
                // Only "return" events are handled: content is the id of our sent message, whose
                // row moves to status 1.
                if (ret.event == "return") {
                    MsgUtil.setOkMsg(ret)
                    MsgUtil.isRecall(ret.content)
                    for (item in chatMsgs) {
                        if (item.id == ret.content) {
                            item.status = 1
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

}
