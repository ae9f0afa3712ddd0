/*
 * Displays one company sub-account's details and lets the user change them before posting the
 * changes to the server. onCreate parses the account passed in the intent, initView wires the rows
 * and dialogs, and refreshUI switches widgets between view and edit mode according to editMode.
 * Row edits come back through onActivityResult into companyUser, pwdEdit or avatar, and the 完成
 * button reads those fields when it builds the edit request. The delete and edit requests both
 * finish through EditSuccessCallback, which closes this screen with RESULT_OK.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.user.UserEditUI
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.model.CompanyUser
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.ToastUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.BoundImageView
import com.melmetor.wanchang.widget.SelectPhotoDialog
import com.melmetor.wanchang.widget.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.concurrent.thread

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Shows one company account's contact details. Tapping the title bar's right text switches to edit
 * mode, where each row opens UserEditUI and the returned value updates companyUser and its label.
 */
class CompanyUserInfoUI : BaseUI() {

    /**
     * False until the title bar's right text is tapped. Nothing in this class sets it back to
     * false, so once editing starts the screen stays in edit mode.
     */
    var editMode = false

    /**
     * Created in initView, so it must not be used before onCreate has run initView.
     */
    lateinit var photoDialog: SelectPhotoDialog

    /**
     * Raw JSON from the intent; in this class it is read only to build companyUser.
     */
    var userData: String = ""
    /**
     * The default instance lasts only until onCreate parses the intent. The result handlers change
     * this object's co_* fields in place, and the 完成 request reads them back.
     */
    var companyUser: CompanyUser = CompanyUser()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_user_info_show)
        // The caller must pass the account as CompanyUser JSON under EXTRA_DATA. companyUser is replaced as
        // a whole by the parsed object.
        userData = intent.getStringExtra(Constants.EXTRA_DATA)
        companyUser = gson.fromJson(userData, CompanyUser::class.java)
        // initView must run after the parse because it reads companyUser for the avatar and the
        // labels.
        initView()
    }

    private fun initView() {
        findViewById<TitleBar>(R.id.tb_title).setLeftLayoutClickListener {
            finish()
        }
        findViewById<TitleBar>(R.id.tb_title).setRightTextClickListener {
            if (isFastClick()) {
                return@setRightTextClickListener
            }
            editMode = true
            refreshUI()
        }
        PictureUtil.loadAvatar(companyUser.avatar, findViewById<BoundImageView>(R.id.iv_avatar))
        // Runs in view mode here. The button gets the removal text and the edit arrows are hidden;
        // the button is hidden entirely when the shown account is the logged-in one.
        refreshUI()
        findViewById<TextView>(R.id.tv_nickname).text = companyUser.co_username
        // The password row shows fixed text in both modes and never any field of companyUser.
        findViewById<TextView>(R.id.tv_pwd).text = "已设置"
        // An empty contact field falls back to 未设置 on screen only. For example, an empty co_mobile
        // shows 未设置, but the field itself stays empty, and the empty value is what 完成 posts.
        findViewById<TextView>(R.id.tv_con_mobile).text = if (companyUser.co_mobile.isEmp()) "未设置" else companyUser.co_mobile
        findViewById<TextView>(R.id.tv_con_name).text = if (companyUser.co_name.isEmp()) "未设置" else companyUser.co_name
        findViewById<TextView>(R.id.tv_con_email).text = if (companyUser.co_email.isEmp()) "未设置" else companyUser.co_email
        // Built once and reused on every tap. Choosing 是 posts only the uid to COMPANY_DEL.
        val deleteDialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage("确认移除该子账号？")
                .addAction("否", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
                .addAction("是", QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    // Success goes through EditSuccessCallback, so a removal also shows 修改成功 and
                    // finishes with RESULT_OK.
                    OkGo.post<String>(NetInfo.COMPANY_DEL).params("uid", companyUser.uid).execute(EditSuccessCallback(this, localClassName, this))
                })
                .create()
        // The removal confirmation opens only in view mode; in edit mode 完成 sends the edits.
        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            if (!editMode) {
                deleteDialog.show()
            } else {
                // pwdEdit and avatar stay empty strings unless a password edit returned or a
                // compression succeeded, so an untouched field is posted as an empty value. avatar
                // is assigned in Luban's success callback, so it holds whatever compression has
                // finished by the time of the tap.
                OkGo.post<String>(NetInfo.COMPANY_ACCOUNT_EDIT).params("uid", companyUser.uid).params("password", pwdEdit).params("avatar", avatar)
                        .params("co_name", companyUser.co_name).params("co_mobile", companyUser.co_mobile).params("co_email", companyUser.co_email)
                        .execute(EditSuccessCallback(this, localClassName, this))
            }
        }
        findViewById<LinearLayout>(R.id.ll_pwd).setOnClickListener {
            //子账号不能修改密码
            if (APP.getInstance().isChildAccount) {
                ts("子账号不能修改密码")
                return@setOnClickListener
            }
            // Like the other rows, this tap is ignored outside edit mode. The child-account check
            // above runs first in either mode.
            if (editMode) {
                // An empty current value is passed, so the editor starts blank instead of showing
                // a password.
                startActivityForResult(Intent(this, UserEditUI::class.java)
                        .putExtra(Constants.TITLE, "修改密码")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "密码"), REQUESTCODE_PWD)
            }
        }
        findViewById<LinearLayout>(R.id.ll_con_email).setOnClickListener {
            if (editMode) {
                // The current value is passed so the editor can show it. The result comes back
                // under REQUESTCODE_EMAIL and replaces both the field and its label.
                startActivityForResult(Intent(this, UserEditUI::class.java)
                        .putExtra(Constants.TITLE, "修改邮箱")
                        .putExtra(Constants.EXTRA_DATA, companyUser.co_email)
                        .putExtra(Constants.DETAIL_DATA, "邮箱"), REQUESTCODE_EMAIL)
            }
        }
        findViewById<LinearLayout>(R.id.ll_con_name).setOnClickListener {
            if (editMode) {
                startActivityForResult(Intent(this, UserEditUI::class.java)
                        .putExtra(Constants.TITLE, "修改联系人")
                        .putExtra(Constants.EXTRA_DATA, companyUser.co_name)
                        .putExtra(Constants.DETAIL_DATA, "联系人"), REQUESTCODE_NAME)
            }
        }
        findViewById<LinearLayout>(R.id.ll_con_mobile).setOnClickListener {
            if (editMode) {
                startActivityForResult(Intent(this, UserEditUI::class.java)
                        .putExtra(Constants.TITLE, "修改联系电话")
                        .putExtra(Constants.EXTRA_DATA, companyUser.co_mobile)
                        .putExtra(Constants.DETAIL_DATA, "联系电话"), REQUESTCODE_MOBILE)
            }
        }
        // The listener's type follows the note below: 2 opens the system gallery, and every other
        // value, including 1, starts the camera.
        photoDialog = SelectPhotoDialog(this)
        //1. 照相，2. 选择照片
        photoDialog.setChooseRolListener(OkIListener { type ->
            if (type == 2) {
                // The picked image returns under PHOTO_REQUEST_GALLERY, where its file path is
                // resolved for compression.
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PHOTO_REQUEST_GALLERY)
            } else {
                selectPicFromCamera()
            }
        })
        // Outside edit mode the avatar row ignores taps, so the photo dialog opens only after the
        // title bar tap.
        findViewById<LinearLayout>(R.id.ll_avatar).setOnClickListener {
            if (editMode) {
                photoDialog.show()
            }
        }
    }

    //修改密码用的这个
    val REQUESTCODE_PWD = 100
    //联系人
    val REQUESTCODE_NAME = 101
    //电话
    val REQUESTCODE_MOBILE = 102
    //邮箱
    val REQUESTCODE_EMAIL = 103

    /**
     * Stays empty unless the password editor returns a value. 完成 posts it as password.
     */
    var pwdEdit = ""

    /**
     * Base64 text of the compressed avatar image, or empty. 完成 posts it as avatar.
     */
    var avatar = ""

    /**
     * Only changes visibility and button text. The field labels are set by initView and
     * onActivityResult.
     */
    private fun refreshUI() {
        if (editMode) {
            findViewById<Button>(R.id.btn_ok).show()
            findViewById<Button>(R.id.btn_ok).text = "完成"
            // Making the right text invisible leaves no title-bar tap to switch modes again.
            findViewById<TitleBar>(R.id.tb_title).setRightLayoutVisibility(View.INVISIBLE)
            //如果是子账号 不显示修改密码
            if (APP.getInstance().isChildAccount) {
                findViewById<ImageView>(R.id.iv_pwd).hide()
            } else {
                findViewById<ImageView>(R.id.iv_pwd).show()
            }
            findViewById<ImageView>(R.id.iv_avatar_edit).show()
            findViewById<ImageView>(R.id.iv_con_name).show()
            findViewById<ImageView>(R.id.iv_con_mobile).show()
            findViewById<ImageView>(R.id.iv_con_email).show()
        } else {
            // The button is hidden only when the shown account is the logged-in one. This branch
            // never shows it again; entering edit mode does.
            if (companyUser.uid == SpManager.getInstance().currentUid) {
                findViewById<Button>(R.id.btn_ok).hide()
            }
            findViewById<TitleBar>(R.id.tb_title).setRightLayoutVisibility(View.VISIBLE)
            findViewById<Button>(R.id.btn_ok).text = "移除该账号"
            findViewById<ImageView>(R.id.iv_pwd).hide()
            findViewById<ImageView>(R.id.iv_con_name).hide()
            findViewById<ImageView>(R.id.iv_avatar_edit).hide()
            findViewById<ImageView>(R.id.iv_con_mobile).hide()
            findViewById<ImageView>(R.id.iv_con_email).hide()
        }
    }

    //图库
    val PHOTO_REQUEST_GALLERY = 104
    //照相
    val REQUEST_CODE_CAMERA = 105

    /**
     * Target of the last camera launch. onActivityResult reads it after the camera app has written
     * the photo there.
     */
    protected var cameraFile: File? = null

    //照相
    fun selectPicFromCamera() {
        try {
            // The name joins the current uid and the service time inside the app's image
            // directory. For example, uid 7 and time 1500 give 71500.jpg.
            cameraFile = File(MPathUtils.getInstance().imagePath, "${SpManager.getInstance().currentUid}${TimeManager.getInstance().serviceTime}.jpg")
            // Only the parent directories are created here, because the camera app writes the file
            // itself through EXTRA_OUTPUT.
            if (cameraFile!!.parentFile != null) {
                cameraFile!!.parentFile?.mkdirs()
            } else {
                cameraFile!!.createNewFile()
            }
            if (Build.VERSION.SDK_INT >= 24) {
                startActivityForResult(Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this, "com.melmetor.wanchang.fileprovider", cameraFile!!)),
                        REQUEST_CODE_CAMERA)
            } else {
                startActivityForResult(Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA)
            }
        } catch (e: Exception) {
            // Any failure here, such as a missing camera app, ends in a toast instead of a crash.
            e.printStackTrace()
            ToastUtil.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The gallery branch and the chain below are separate ifs. The chain has no gallery case, so a
     * gallery result is handled only once. A cancelled or failed result passes through both
     * without changing anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择头像
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
            if (data == null) {
                return
            }
            val selectedImage = data.data
            val filePathColumns = arrayOf(MediaStore.Images.Media.DATA)
            // Resolves the picked content URI to a file path through the DATA column, because
            // Luban is loaded by path. Without a row or the DATA column the URI's own path stands in.
            val cursor = contentResolver.query(selectedImage, filePathColumns, null, null, null)
            val columnIndex = cursor?.getColumnIndex(filePathColumns[0]) ?: -1
            val imagePath = if (columnIndex >= 0 && cursor!!.moveToFirst()) cursor.getString(columnIndex) else selectedImage.path
            cursor?.close()
            val loadingTipDialog = WidgetUtil.getLoadingDialog(this)
            loadingTipDialog.show()
            // Luban runs on a background thread here, and both of its callbacks dismiss the
            // loading dialog.
            thread {
                // ignoreBy(100) leaves files under about 100 KB uncompressed, and the filter skips
                // empty paths.
                Luban.with(this).load(imagePath).ignoreBy(100)
                        .filter(CompressionPredicate { path -> !TextUtils.isEmpty(path) })
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                loadingTipDialog.dismiss()
                                // NO_WRAP keeps the Base64 on one line. 完成 sends it.
                                avatar = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                            }

                            // On error only the dialog closes; avatar keeps its earlier value.
                            override fun onError(e: Throwable) {
                                loadingTipDialog.dismiss()
                            }
                        }).launch()
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESTCODE_MOBILE) {
                if (data == null) {
                    return
                }
                // The editor's value replaces both the field and the label directly, so an empty
                // return shows blank instead of 未设置.
                val mobile = data.getStringExtra(Constants.EXTRA_DATA)
                companyUser.co_mobile = mobile
                findViewById<TextView>(R.id.tv_con_mobile).text = mobile
            } else if (requestCode == REQUESTCODE_EMAIL) {
                if (data == null) {
                    return
                }
                val email = data.getStringExtra(Constants.EXTRA_DATA)
                companyUser.co_email = email
                findViewById<TextView>(R.id.tv_con_email).text = email
            } else if (requestCode == REQUESTCODE_NAME) {
                if (data == null) {
                    return
                }
                val name = data.getStringExtra(Constants.EXTRA_DATA)
                companyUser.co_name = name
                findViewById<TextView>(R.id.tv_con_name).text = name
            } else if (requestCode == REQUESTCODE_PWD) {
                if (data == null) {
                    return
                }
                // Only pwdEdit changes. The label keeps its fixed text.
                pwdEdit = data.getStringExtra(Constants.EXTRA_DATA)
                findViewById<TextView>(R.id.tv_pwd).text = "已设置"
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // Without a recorded target file there is no photo to read back.
                if (cameraFile == null) {
                    return
                }

                val imagePath = cameraFile!!.absolutePath
                // When BitmapUtil reports a nonzero rotation, the rotated bitmap overwrites the
                // captured file at JPEG quality 100, so Luban below reads the corrected image. A
                // degree of 0 skips the rewrite.
                val degree = BitmapUtil.getBitmapDegree(imagePath)
                val file = File(imagePath)
                if (degree != 0) {
                    //旋转图片
                    val bitmap = BitmapUtil.rotateBitmapByDegree(imagePath, degree)
                    if (bitmap != null) {
                        try {
                            val fos = FileOutputStream(file)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            fos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                // Unlike the gallery path, this runs on the calling thread with no loading dialog,
                // and an error leaves avatar unchanged.
                Luban.with(this).load(imagePath).ignoreBy(100)
                        .filter(CompressionPredicate { path -> !TextUtils.isEmpty(path) })
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                avatar = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                            }

                            override fun onError(e: Throwable) {
                            }
                        }).launch()
            }
        }
    }
}
