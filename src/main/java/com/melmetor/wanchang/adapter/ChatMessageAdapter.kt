/*
 * Binds a list of Msg items into chat rows, picking a row layout by message type and filling
 * either the right-hand views (when isFrom() is true) or the left-hand ones. All per-row work
 * happens in convert: send status, recall and system notices, name and avatar, content for each
 * type, the time header and the long-press menu. Resend, auto-reply, copy and similar actions go
 * out through mListener, so they do nothing until setListener has been called. A finished file
 * download writes the local path back into its Msg, stores it with MsgUtil.insertMsg and redraws
 * the whole list on the UI thread.
 */
package com.melmetor.wanchang.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmetor.androidfilemanage.utils.FileUtil
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkReListener
import com.melmetor.wanchang.model.AutoReplyData
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.other.Constants.EMOJI
import com.melmetor.wanchang.other.Constants.FILE
import com.melmetor.wanchang.other.Constants.IMAGE
import com.melmetor.wanchang.other.Constants.IS_RECALL
import com.melmetor.wanchang.other.Constants.MSG_FILE_LENGTH
import com.melmetor.wanchang.other.Constants.MSG_FILE_NAME
import com.melmetor.wanchang.other.Constants.MSG_IMAGE_HEIGHT
import com.melmetor.wanchang.other.Constants.MSG_IMAGE_WIDTH
import com.melmetor.wanchang.other.Constants.MSG_LOCAL_PATH
import com.melmetor.wanchang.other.Constants.READ
import com.melmetor.wanchang.other.Constants.RECALL
import com.melmetor.wanchang.other.Constants.SYSTEM
import com.melmetor.wanchang.other.Constants.TEXT
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.isFrom
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.AppHelper
import com.melmetor.wanchang.util.DateUtils
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.MFileUtils
import com.melmetor.wanchang.util.MsgUtil
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.widget.ImgDialog

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView

import java.io.File
import java.util.Date

/**
 * The constructor values are copied into fields in init. data goes straight to the base adapter,
 * and convert later reads that same list to compare each message's time with the message before
 * it.
 */
class ChatMessageAdapter(data: List<Msg>, imgDialog: ImgDialog, fromName: String, canOp: Boolean) : BaseMultiItemQuickAdapter<Msg, BaseViewHolder>(data) {
    /**
     * Opened with the item's content string when an image bubble on either side is tapped.
     */
    var localImgDialog: ImgDialog
    /**
     * Shown as the name on every isFrom() bubble, so those rows never look up a name per message.
     */
    var mFromName: String
    /**
     * Receives resend, auto-reply, and copy actions; while it is null, taps on those controls
     * return without effect.
     */
    var mListener: OkReListener? = null
    /**
     * When false, a long press is consumed and no menu appears.
     */
    var mCanOp: Boolean = false

    /**
     * READ, RECALL and SYSTEM use the same row_message layout as TEXT. So every view id that
     * convert touches for those types is present, and it can hide both bubbles and use the
     * timestamp view as a notice line.
     */
    init {
        addItemType(TEXT, R.layout.row_message)
        addItemType(EMOJI, R.layout.row_emoji)
        addItemType(IMAGE, R.layout.row_image)
        addItemType(FILE, R.layout.row_file)
        addItemType(READ, R.layout.row_message)
        addItemType(RECALL, R.layout.row_message)
        addItemType(SYSTEM, R.layout.row_message)
        localImgDialog = imgDialog
        mFromName = fromName
        mCanOp = canOp
    }

    override fun convert(helper: BaseViewHolder, item: Msg) {
        if (item.isFrom()) {
            // Status 0 shows only the progress bar, 1 shows only the read-state label, and 2 shows
            // only the retry icon. Any other status runs no branch, so these three views keep
            // whatever state the recycled row had before.
            if (item.status == 0) {
                helper.setGone(R.id.tv_msg_status, false)
                helper.setGone(R.id.msg_status, false)
                helper.setGone(R.id.progress_bar, true)
                // An empty listener replaces the resend handler that a recycled row may still
                // carry from a status-2 message.
                helper.setOnClickListener(R.id.msg_status) { }
            } else if (item.status == 1) {
                helper.setGone(R.id.tv_msg_status, true)
                helper.setGone(R.id.msg_status, false)
                helper.setGone(R.id.progress_bar, false)
                helper.setOnClickListener(R.id.msg_status) { }
            } else if (item.status == 2) {
                helper.setGone(R.id.tv_msg_status, false)
                helper.setGone(R.id.msg_status, true)
                helper.setGone(R.id.progress_bar, false)
                helper.setOnClickListener(R.id.msg_status) { if (mListener != null) mListener!!.onReSendMsg(item) }
            }
            // The label text is set even when the label is hidden. hasRead 0 gives the unread text
            // and any other value gives the read text.
            if (item.hasRead == 0) {
                helper.setText(R.id.tv_msg_status,"未读")
            } else {
                helper.setText(R.id.tv_msg_status,"已读")
            }
        }

        // A recall flag is checked before SYSTEM. Both cases hide both bubble containers and reuse
        // the timestamp view as a notice, and the time-header step further down is skipped for
        // them.
        if (item.getIntAttribute(IS_RECALL, 0) == 1) {
            hide(helper.getView<View>(R.id.rl_p_right))
            hide(helper.getView<View>(R.id.rl_p))
            helper.setText(R.id.timestamp,"消息已撤回")
            helper.setGone(R.id.timestamp, true)
        } else if (item.type == SYSTEM) {
            hide(helper.getView<View>(R.id.rl_p_right))
            hide(helper.getView<View>(R.id.rl_p))
            helper.setText(R.id.timestamp,item.content)
            helper.setGone(R.id.timestamp, true)
        } else {
            if (item.isFrom()) {
                show(helper.getView<View>(R.id.rl_p_right))
                hide(helper.getView<View>(R.id.rl_p))
                helper.setText(R.id.tv_userid_right, mFromName)
                PictureUtil.loadAvatar(SpManager.getInstance().getAvatar(), helper.getView<ImageView>(R.id.iv_userhead_right))
            } else {
                hide(helper.getView<View>(R.id.rl_p_right))
                show(helper.getView<View>(R.id.rl_p))
                // If the message's from or to equals the stored current uid, setUserInfoData fills
                // the left-hand name and avatar; otherwise setCompanyUserInfoData does.
                if (item.from == SpManager.getInstance().getCurrentUid() || item.to == SpManager.getInstance().getCurrentUid())
                    AppHelper.getInstance().setUserInfoData(item.from, helper.getView<TextView>(R.id.tv_userid), helper.getView<ImageView>(R.id.iv_userhead))
                else
                    AppHelper.getInstance().setCompanyUserInfoData(item.from, helper.getView<TextView>(R.id.tv_userid), helper.getView<ImageView>(R.id.iv_userhead))
            }

            // Both text views get the content, and only the side made visible above is seen.
            if (item.type == TEXT) {
                helper.setText(R.id.tv_chatcontent,item.content)
                helper.setText(R.id.tv_chatcontent_right,item.content)
                // Content of three characters or fewer, such as "ok", is centered, but only on the
                // visible side. Longer content resets both sides to left and vertical center, so a
                // recycled row does not keep centered text.
                if (item.content.length <= 3) {
                    if (item.isFrom()) {
                        helper.getView<TextView>(R.id.tv_chatcontent_right).gravity = Gravity.CENTER
                    } else {
                        helper.getView<TextView>(R.id.tv_chatcontent).gravity = Gravity.CENTER
                    }
                } else {
                    helper.getView<TextView>(R.id.tv_chatcontent).gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    helper.getView<TextView>(R.id.tv_chatcontent_right).gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                }

                // The auto_reply attribute is parsed with Gson as a JSON array of AutoReplyData,
                // with no catch around it. An empty string, which is also the default, hides the
                // list.
                val auto_reply = item.getStringAttribute("auto_reply", "")
                val rv_auto_reply = helper.getView<RecyclerView>(R.id.rv_auto_reply)
                if (auto_reply != "") {
                    val autoReplyData: List<AutoReplyData> = Gson().fromJson(auto_reply, object : TypeToken<List<AutoReplyData>>() {

                    }.type)
                    // Only each entry's keyword is kept. Tapping row position p sends listData[p]
                    // through mListener.onSendMessage.
                    val listData = java.util.ArrayList<String>()
                    for (arData in autoReplyData)
                        listData.add(arData.keyword)
                    val chatMessageAdapter = ChatMessageAutoReplyAdapter(listData)
                    chatMessageAdapter.setOnItemClickListener { adapter, view, position ->
                        if (mListener == null) {
                            return@setOnItemClickListener
                        }
                        mListener?.onSendMessage(listData[position])
                    }
                    rv_auto_reply.adapter = chatMessageAdapter
                    // A new adapter and layout manager are attached on every bind of this row.
                    rv_auto_reply.layoutManager = LinearLayoutManager(mContext)
                    show(rv_auto_reply)
                } else {
                    hide(rv_auto_reply)
                }

            } else if (item.type == EMOJI) {
                if (item.isFrom())
                    PictureUtil.loadEmoji(item.content, helper.getView<ImageView>(R.id.image_right))
                else
                    PictureUtil.loadEmoji(item.content, helper.getView<ImageView>(R.id.image))
            } else if (item.type == IMAGE) {
                // Read for all images but used only on the isFrom() path below, to load a local
                // copy.
                var localPath = item.getStringAttribute(MSG_LOCAL_PATH, "")
                val imageView: ImageView
                val progressBar: ProgressBar
                val ll_loading: LinearLayout
                val percentage: TextView
                if (item.isFrom()) {
                    imageView = helper.getView(R.id.image_right)
                    ll_loading = helper.getView(R.id.ll_loading_right)
                    progressBar = helper.getView(R.id.progress_bar_right)
                    percentage = helper.getView(R.id.percentage_right)
                } else {
                    imageView = helper.getView(R.id.image)!!
                    ll_loading = helper.getView(R.id.ll_loading)!!
                    progressBar = helper.getView(R.id.progress_bar)!!
                    percentage = helper.getView(R.id.percentage)

                }
                // Height is the layout width scaled by the height/width ratio. For example, width
                // 400 px and a 1080x1920 image gives 400 × 1920/1080 ≈ 711 px. A width attribute
                // of 0 (missing) skips the division and makes the view square.
                if (item.getIntAttribute(MSG_IMAGE_WIDTH, 0) != 0) {
                    val params = imageView.layoutParams as RelativeLayout.LayoutParams
                    params.height = (params.width.toDouble() * (item.getIntAttribute(MSG_IMAGE_HEIGHT, 0).toDouble() / item.getIntAttribute(MSG_IMAGE_WIDTH, 0).toDouble())).toInt()
                    imageView.layoutParams = params
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    val params2 = imageView.layoutParams as RelativeLayout.LayoutParams
                    params2.height = params2.width
                    imageView.layoutParams = params2
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                // isFrom() images use the file at MSG_LOCAL_PATH when it exists. They fall back to
                // OssUtil.getImg with content when the path is empty or the file is gone, and any
                // exception is only printed. Other images always load through OssUtil.
                if (item.isFrom()) {
                    try {
                        if (TextUtils.isEmpty(localPath)) {
                            OssUtil.getImg(mContext!!, item.content, imageView)
                        } else {
                            val localFile = File(localPath)
                            if (localFile.exists()) {
                                PictureUtil.loadLocalImg(localPath, imageView)
                            } else {
                                OssUtil.getImg(mContext!!, item.content, imageView)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    OssUtil.getImg(mContext!!, item.content, imageView)
                }
                // The dialog receives content, the same value passed to OssUtil.getImg, not the
                // local path.
                if (item.isFrom()) {
                    helper.setOnClickListener(R.id.bubble_right) {
                         localImgDialog?.showImg(item.content)
                    }
                } else {
                    helper.setOnClickListener(R.id.bubble) {
                        localImgDialog?.showImg(item.content)
                    }
                }
                // Only isFrom() images get the upload overlay; statusView is null, so no status
                // icon is changed here.
                if (item.isFrom())
                    handleSendMessage(item, ll_loading, progressBar, percentage, null)

            } else if (item.type == FILE) {
                // The icon id is derived from content and loaded into both sides' icon views,
                // whichever side is visible.
                val iconimg = FileUtil.getFileTypeImageId(item.content)
                val image = helper.getView<ImageView>(R.id.iv_file_avatar_right)
                PictureUtil.loadCenterImg(iconimg, image)
                val fileiconimg = FileUtil.getFileTypeImageId(item.content)
                val fileicon = helper.getView<ImageView>(R.id.iv_file_avatar)
                PictureUtil.loadCenterImg(fileiconimg, fileicon)
                if (item.isFrom()) {
                    // Size text comes from MSG_FILE_LENGTH, which defaults to 0 when absent.
                    helper.setText(R.id.tv_file_name_right,item.getStringAttribute(MSG_FILE_NAME, ""))
                    helper.setText(R.id.tv_file_size_right,FileUtil.getFileSzie(item.getLongAttribute(MSG_FILE_LENGTH, 0)))
                    helper.setOnClickListener(R.id.bubble_right) {
                        // The path is read when tapped, not when bound, so a path set after
                        // binding is picked up. If no file exists there, the tap does nothing.
                        val localCacheFile = File(item.getStringAttribute(MSG_LOCAL_PATH, ""))
                        if (!localCacheFile.exists()) {
                            return@setOnClickListener
                        }
                        MFileUtils.openFile(localCacheFile, mContext as Activity)
                    }
                } else {
                    helper.setText(R.id.tv_file_name,item.getStringAttribute(MSG_FILE_NAME, ""))
                    helper.setText(R.id.tv_file_size,FileUtil.getFileSzie(item.getLongAttribute(MSG_FILE_LENGTH, 0)))
                    //检测本地是否存在文件，如果存在不用下载。

                    val localCacheFile = File(item.getStringAttribute(MSG_LOCAL_PATH, ""))


                    //如果已经下载
                    if (localCacheFile.exists()) {
                        //text=已下载
                        helper.setText(R.id.tv_file_state,"已下载")
                    } else {
                        //text=未下载
                        helper.setText(R.id.tv_file_state,"未下载")
                    }


                    // The click is debounced. A file that is not cached is downloaded once: the
                    // isDowning attribute is set and persisted before the request, so repeated
                    // taps return early until it fails. Once the file exists, a tap opens it instead.
                    helper.setOnClickListener(R.id.bubble) {
                        // isFastClick is checked first, so a rapid second tap is dropped before
                        // the cache or isDowning checks.
                        if (isFastClick()) {
                            return@setOnClickListener
                        }
                        if (!localCacheFile.exists()) {
                            if (item.getBooleanAttribute("isDowning", false)) {
                                return@setOnClickListener
                            }
                            ts( "开始下载文件")
                            item.setAttribute("isDowning", true)
                            item.setAttribute()
                            OssUtil.getFile(item.content,mContext as Activity, item, object : OssUtil.UploadListener {
                                override fun onSuccess(localPath: String?) {
                                    // On success the path is stored on the message, the message is
                                    // written with MsgUtil.insertMsg, and the list is redrawn. The
                                    // next bind then finds the file and shows the downloaded
                                    // label.
                                    item.setAttribute(MSG_LOCAL_PATH, localPath)
                                    item.setAttribute()
                                    MsgUtil.insertMsg(item)
                                    LogUtil.e("tag", Thread.currentThread().name)

                                    (mContext as Activity).runOnUiThread(Runnable { notifyDataSetChanged() })

                                }

                                // isDowning is reset here only; on success it stays set, and taps
                                // then take the open-file path because the file exists.
                                override fun onFailure() {
                                    // cleared again, so a later tap can retry
                                    item.setAttribute("isDowning", false)
                                    item.setAttribute()
                                    ts( "文件下载失败")
                                }

                                // Progress reports are ignored, so the row shows no download
                                // percentage.
                                override fun onProgress(progress: Int, max: Long) {

                                }
                            })
                            return@setOnClickListener
                        }
                        // mContext is cast to Activity here and in the download call; with any
                        // other context type the cast throws ClassCastException.
                        MFileUtils.openFile(localCacheFile, mContext as Activity)
                    }

                }
            }

            // The first item always shows its time. Any later item shows it only when
            // DateUtils.isCloseEnough says it is not close to the previous item. indexOf does a
            // linear search and returns the first element equal to item.
            if (data.indexOf(item) == 0) {
                helper.setText(R.id.timestamp,DateUtils.getTimestampString(Date(item.getTime())))
                helper.setGone(R.id.timestamp, true)
            } else {
                // The null check guards a null entry in data at the previous position.
                val msg = data[data.indexOf(item) - 1]
                if (msg != null && DateUtils.isCloseEnough(item.getTime(), msg.getTime())) {
                    helper.setGone(R.id.timestamp, false)
                } else {
                    helper.setText(R.id.timestamp,DateUtils.getTimestampString(Date(item.getTime())))
                    helper.setGone(R.id.timestamp, true)
                }
            }

            // The menu is built only if the message is isFrom() and under 120000 ms old by service
            // time, or is TEXT. Sent at T and pressed at T+90000, the recall entry is added; at
            // T+130000 only a TEXT message gets a menu, with copy alone. Recalled messages get no
            // menu. Every path returns true, so the long press is always consumed.
            if (item.isFrom()) {
                helper.getView<RelativeLayout>(R.id.bubble_right).setOnLongClickListener { v ->
                    if (!mCanOp) return@setOnLongClickListener true
                    val builder = QMUIDialog.MenuDialogBuilder(mContext)
                    // own messages can be recalled within two minutes; text messages can be copied
                    if (item.isFrom() && TimeManager.getInstance().getServiceTime() - item.getTime() < 120000 || item.type == TEXT) {
                        if (item.getIntAttribute(IS_RECALL, 0) == 1) {
                            return@setOnLongClickListener true
                        }
                        if (item.isFrom() && TimeManager.getInstance().getServiceTime() - item.getTime() < 120000) {
                            builder.addItem(QMUIDialogMenuItemView.TextItemView(mContext).apply { text = "撤回" }) { dialog, which ->
                                if (MyUtil.isNetWorkConnected(mContext)) {
                                    // With an empty servermsgid, return@addItem also skips
                                    // dismiss, so the menu stays open.
                                    if (item.servermsgid.isEmp()) {
                                        return@addItem
                                    }
                                    // The recall message addresses item.to and carries the
                                    // original sn. This block does not change the item's own
                                    // IS_RECALL flag.
                                    val recallmsg = MsgUtil.createRecallMsg(item.servermsgid, item.to)
                                    recallmsg.sn = item.sn
                                    recallmsg.setAttribute()
                                    MsgUtil.sendMessage(recallmsg)
                                } else{
                                    ts("当前没有网络连接")
                                }

                                dialog.dismiss()
                            }
                        }
                        if (item.type == TEXT) {
                            builder.addItem(QMUIDialogMenuItemView.TextItemView(mContext).apply { text = "复制" }) { dialog, which ->
                                if (mListener != null) mListener!!.onFinish(item.content)
                                dialog.dismiss()
                            }
                        }
                        builder.create().show()
                    }
                    true
                }
            } else {
                // Same menu rules as the right-hand bubble, attached to the left-hand bubble view.
                val bubble = helper.getView<RelativeLayout>(R.id.bubble)
                bubble.setOnLongClickListener { v ->
                    if (!mCanOp) return@setOnLongClickListener true
                    val builder = QMUIDialog.MenuDialogBuilder(mContext)
                    // own messages can be recalled within two minutes; text messages can be copied
                    if (item.isFrom() && TimeManager.getInstance().getServiceTime() - item.getTime() < 120000 || item.type == TEXT) {

                        if (item.getIntAttribute(IS_RECALL, 0) == 1) {
                            return@setOnLongClickListener true
                        }
                        if (item.isFrom() && TimeManager.getInstance().getServiceTime() - item.getTime() < 120000) {

                            builder.addItem(QMUIDialogMenuItemView.TextItemView(mContext).apply { text = "撤回" }) { dialog, which ->
                                if (MyUtil.isNetWorkConnected(mContext)) {
                                    val recallmsg = MsgUtil.createRecallMsg(item.servermsgid, item.to)
                                    recallmsg.sn = item.sn
                                    recallmsg.setAttribute()
                                    MsgUtil.sendMessage(recallmsg)
                                }else{
                                    ts("当前没有网络连接")
                                }

                                dialog.dismiss()
                            }


                        }
                        if (item.type == TEXT) {
                            builder.addItem(QMUIDialogMenuItemView.TextItemView(mContext).apply { text = "复制" }) { dialog, which ->
                                if (mListener != null) mListener!!.onFinish(item.content)
                                dialog.dismiss()
                            }


                        }
                        builder.create().show()
                    }
                    true
                }
            }
        }
    }

    fun refreshItem(msg: Msg) {

    }

    fun refresh() {

    }

    /**
     * Maps a status to overlay visibility. 0 shows the loading block and spinner; 1 hides
     * everything; 2 shows only statusView; 3 shows the spinner and the percentage view without
     * changing its text. Any other value also writes progress as text, for example 42 becomes
     * "42%". INVISIBLE keeps each view's space in the layout, and null views are skipped.
     */
    protected fun handleSendMessage(message: Msg, loading: LinearLayout?, progressBar: ProgressBar, percentageView: TextView?, statusView: ImageView?) {
        when (message.status) {
            0 -> {
                if (loading != null) {
                    loading.visibility = View.VISIBLE
                }
                progressBar.visibility = View.VISIBLE
                if (percentageView != null) {
                    percentageView.visibility = View.INVISIBLE
                }
                if (statusView != null) {
                    statusView.visibility = View.INVISIBLE
                }
            }
            1 -> {
                if (loading != null) {
                    loading.visibility = View.INVISIBLE
                }
                progressBar.visibility = View.INVISIBLE
                if (percentageView != null) {
                    percentageView.visibility = View.INVISIBLE
                }
                if (statusView != null) {
                    statusView.visibility = View.INVISIBLE
                }
            }
            2 -> {
                if (loading != null) {
                    loading.visibility = View.INVISIBLE
                }
                progressBar.visibility = View.INVISIBLE
                if (percentageView != null) {
                    percentageView.visibility = View.INVISIBLE
                }
                if (statusView != null) {
                    statusView.visibility = View.VISIBLE
                }
            }
            3 -> {
                if (loading != null) {
                    loading.visibility = View.INVISIBLE
                }
                progressBar.visibility = View.VISIBLE
                if (percentageView != null) {
                    percentageView.visibility = View.VISIBLE
                }
                if (statusView != null) {
                    statusView.visibility = View.INVISIBLE
                }
            }
            else -> {
                if (loading != null) {
                    loading.visibility = View.INVISIBLE
                }
                progressBar.visibility = View.VISIBLE
                if (percentageView != null) {
                    percentageView.visibility = View.VISIBLE
                    percentageView.text = message.progress.toString() + "%"
                }
                if (statusView != null) {
                    statusView.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Must be called for resend, auto-reply, and copy actions to reach the caller; a later call
     * replaces the earlier listener.
     */
    fun setListener(listener: OkReListener) {
        mListener = listener
    }
}
