/*
 * Renders the user-centre screen and switches its labels and visible rows between company mode (a
 * non-empty companyMode in SpManager) and personal mode, then wires each row to its screen. On
 * every resume it fetches profile data again with OkGo when a token is stored, and fills the views
 * from the response callbacks. Only company mode sets up avatar changing, through
 * SelectPhotoDialog and the avatar listener. onActivityResult then takes either a gallery pick or
 * a camera capture, and both end in Luban compression handled by CompressCompleteListener.
 * cameraFile is state shared across the camera round trip: selectPicFromCamera sets it before
 * launching, and the camera result reads it back.
 */
package com.melmetor.wanchang.business.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.business.company.StarListUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectPhotoDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.fragment_user.view.*

import top.zibin.luban.Luban

/**
 * The layout is filled in onActivityCreated, not onCreateView, so every view!! there relies on the
 * view that onCreateView already inflated.
 */
class UserUI : BaseFragment() {
    /**
     * Only initAvatar assigns this, and initAvatar runs only in company mode, so in personal mode
     * it stays uninitialised and must not be read.
     */
    lateinit var photoDialog: SelectPhotoDialog
    /**
     * Kept distinct from REQUEST_CODE_CAMERA because onActivityResult tells gallery and camera
     * results apart by this code.
     */
    val PHOTO_REQUEST_GALLERY = 100
    val REQUEST_CODE_CAMERA = 103
    /** 用来保存照相的文件*/
    protected var cameraFile: File? = null

    /**
     * Inflated without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A non-empty companyMode selects the company layout; only this branch calls initAvatar,
        // so the avatar is tappable only in company mode.
        if (SpManager.instance.companyMode != "") {
            view!!.ll_company_aut.show()
            view!!.ll_buy_que.hide()
            view!!.tv_vip_tips.text = "企业会员"
            view!!.tv_user_info.text = "企业中心"
            // Child accounts keep the personal order label even in company mode.
            if(APP.instance.isChildAccount){
                view!!.tv_my_order_tips.text="我的订单"
            }else{
                view!!.tv_my_order_tips.text="企业订单"
            }
            view!!.tv_lv_tips.text = "会员等级"
            view!!.ll_user_data.hide()
            view!!.tv_number_tips.text = "会员编号"
            view!!.ll_manager_user.hide()
            view!!.iv_4.hide()
            view!!.ll_4.hide()
            view!!.iv_mode_tips.show()
            view!!.tv_star_tips.text = "企业订单服务评价"
            view!!.ll_star.show()

            initAvatar()
            view!!.ll_mode_tips.show()
        } else {
            view!!.ll_company_aut.hide()
            view!!.ll_buy_que.show()
            view!!.tv_vip_tips.text = "我的会员"
            view!!.iv_mode_tips.hide()
            view!!.ll_mode_tips.hide()
            view!!.ll_manager_user.hide()
            view!!.ll_user_data.show()
            view!!.iv_4.show()
            view!!.ll_4.show()
            view!!.tv_star_tips.text = "个人订单服务评价"
            view!!.ll_manager_user.hide()
            view!!.tv_user_info.text = "个人中心"
            view!!.tv_my_order_tips.text = "我的订单"
        }

        // Listeners are attached in both modes, including on rows that the branch above has
        // hidden.
        view!!.ll_company_aut.setOnClickListener(CompanyAuthClickListener(this))
        view!!.ll_user_data.setOnClickListener {
            startActivity(Intent(activity, UserInfoUI::class.java))
        }

        view!!.ll_my_order.setOnClickListener(MyOrderClickListener(this))

        view!!.ll_star.setOnClickListener {
            startActivity(Intent(activity, StarListUI::class.java))
        }
        view!!.ll_buy_que.setOnClickListener {
            startActivity(Intent(activity, UserBuyQuestionUI::class.java))
        }
        view!!.ll_vip.setOnClickListener(VipClickListener(this))
        // isFastClick runs first to drop repeated taps, then a true result from checkLogin stops
        // navigation.
        view!!.ll_report.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFastClick()) return

                if (checkLogin(activity!!)) return

                startActivity(Intent(activity, UserReportUI::class.java))
            }

        })
        view!!.ll_record.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFastClick()) return

                if (checkLogin(activity!!)) return

                startActivity(Intent(activity, UserRecordUI::class.java))
            }

        })
        // The FAQ page needs no login; WebUI gets the posts URL with symbol=faq appended, plus a
        // title.
        view!!.ll_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFastClick()) return
                startActivity(
                    Intent(activity, WebUI::class.java)
                        .putExtra(
                            Constants.EXTRA_DATA,
                            NetInfo.POSTS_INFO + "?symbol=faq"
                        )
                        .putExtra(Constants.TITLE, "常见问题")
                )
            }

        })
        // Settings checks login but has no fast-click guard, unlike the rows above.
        view!!.iv_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (checkLogin(activity!!)) return
                startActivity(Intent(activity, UserSettingUI::class.java))
            }

        })
        view!!.ll_share.setOnClickListener(ShareClickListener(this))
    }

    /**
     * The dialog's choice is passed to AvatarChooseListener with this fragment, so the listener
     * can call back into members such as selectPicFromCamera.
     */
    private fun initAvatar() {
        photoDialog = SelectPhotoDialog(activity!!)
        photoDialog.setChooseRolListener(AvatarChooseListener(this))
        view!!.rl_avatar.setOnClickListener(AvatarClickListener(this))
    }
    /**
     * The file name joins currentUid and serviceTime; for example 42 and 1700000000 give
     * 421700000000.jpg inside the image directory.
     */
    internal fun selectPicFromCamera() {
        try {
            cameraFile = File(
                    MPathUtils.getInstance().imagePath, SpManager.instance.currentUid +
                TimeManager.getInstance().serviceTime + ".jpg"
            )

            cameraFile!!.apply {
                // The parent directories are created so the camera app has somewhere to write;
                // createNewFile runs only when there is no parent path.
                if (parentFile != null) {
                    parentFile.mkdirs()
                } else {
                    createNewFile()
                }
                //生成Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    startActivityForResult(
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            ).putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(
                                            activity!!,
                                            "com.melmetor.wanchang" + ".fileprovider",
                                            this
                                    )
                            ), REQUEST_CODE_CAMERA
                    )
                } else {
                    // Before API 24 the plain file URI can be given to the camera app directly.
                    var uri = Uri.fromFile(cameraFile)
                    startActivityForResult(
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    uri
                            ), REQUEST_CODE_CAMERA
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure while building the path or the URI is logged and the capture is not
            // launched.
            e.printStackTrace()
            ts("打开相机失败")
        }
    }
    /**
     * Reloading on every resume refreshes the screen after returning from the screens opened by
     * the rows.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    internal fun loadData() {
        // Without a stored token no request is sent and the views keep their layout defaults.
        if (isEmp(SpManager.instance.token)) return
        // In company mode two independent requests run, and their callbacks may arrive in either
        // order.
        if (SpManager.instance.companyMode != "") {
//          企业用户信息
            OkGo.get<String>(NetInfo.COMPANY_INFO)
                    .execute(CompanyInfoCallback(this))
            //获取用户信息，头像
            OkGo.get<String>(NetInfo.USER_INFO)
                .execute(object: DataStringCallback() {
                    // The profile is cached in APP and SpManager (as JSON, plus the avatar) before
                    // the views are updated.
                    override fun getData(data: String) {
                        val userInfo = gson.fromJson(data, UserInfo::class.java)
                        APP.instance.userInfo = userInfo
                        SpManager.instance.userInfo =
                            gson.toJson(userInfo)
                        SpManager.instance.avatar =
                            userInfo.avatar
                        view!!.tv_mobile.text = userInfo.username
                        PictureUtil.loadAvatar(
                            userInfo.avatar,
                            view!!.iv_logo
                        )
                        // An empty id shows a placeholder instead of a blank member number.
                        if (isEmp(userInfo.id)) {
                            view!!.tv_number.text = "---"
                        } else {
                            view!!.tv_number.text =
                                userInfo.id
                        }
                    }

                })
        } else {
            //          用户信息、会员信息
            OkGo.get<String>(NetInfo.USER_INFO)
                    .execute(UserInfoCallback(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that were cancelled or carry other request codes fall through both branches and
        // do nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
            // 得到图片的全路径
            if (data == null) return
            val uri = data.data
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val actualImageCursor =
                activity!!.contentResolver.query(uri!!, proj, null, null, null)
            // A null cursor or a missing DATA column gives -1, which sends the path lookup to
            // uri.path.
            val columnIndex = actualImageCursor?.getColumnIndex(proj[0]) ?: -1
            // Without a row or the DATA column the URI's own path stands in.
            val actualImagePath = if (columnIndex >= 0 && actualImageCursor!!.moveToFirst())
                actualImageCursor.getString(columnIndex) else uri.path
            actualImageCursor?.close()
            val loadingDialog = WidgetUtil.getLoadingDialog(activity!!)
            loadingDialog.show()

            // The size check and the compression launch run off the main thread, under a loading
            // dialog.
            thread {
                var file = File(actualImagePath)

                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; with ignoreBy(100), Luban
                // leaves images under 100 KB uncompressed.
                if (file.length() <= 20 * 1024 * 1024) {
                    Luban.with(activity!!)
                            .load(actualImagePath)
                            .ignoreBy(100)
                            .filter(CompressionFilter())
                            .setCompressListener(
                                CompressCompleteListener(this@UserUI)
                            )
                            .launch()
                } else {
                    ts("仅支持20M以内图片")
                }
                // The dialog closes once the launch call returns, not when compression ends; the
                // result arrives in CompressCompleteListener.
                loadingDialog.dismiss()
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            // apply returns cameraFile itself, so the second apply compresses the same file, and a
            // null cameraFile skips both steps.
            cameraFile?.apply {
                val photoPath: String = absolutePath
                // A non-zero EXIF rotation is baked into the pixels by rewriting the file as JPEG
                // at quality 100, so Luban receives an upright image.
                var degree = BitmapUtil.getBitmapDegree(photoPath)
                val picFile =
                    File(photoPath)
                if (degree != 0) {
                    val bitmap =
                        BitmapUtil.rotateBitmapByDegree(
                            photoPath,
                            degree
                        )
                    if (bitmap != null) {
                        try {
                            val out = FileOutputStream(picFile)
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                out
                            )
                            out.flush()
                            out.close()
                        } catch (ex: IOException) {
                            // The IOException is only logged; compression below still runs on
                            // whatever the file then holds.
                            ex.printStackTrace()
                        }

                    }
                }
            }?.apply {
                // Uses the same Luban settings as the gallery path, but runs on the calling thread
                // with no size check and no loading dialog.
                Luban.with(activity!!)
                        .load(absolutePath)
                        .ignoreBy(100)
                        .filter(CompressionFilter())
                        .setCompressListener(
                            CompressCompleteListener(this@UserUI)
                        )
                        .launch()
            }
        }
    }
}
