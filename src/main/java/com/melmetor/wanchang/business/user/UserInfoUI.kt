/*
 * An activity that fetches the user's profile from NetInfo.USER_INFO, caches it in APP and
 * SpManager, and fills the profile rows. onResume calls loadData, so the screen refreshes each
 * time it comes back to the front, including after the edit screens close. Each row opens a
 * dialog, a picker task or an edit activity with its own request code. onActivityResult matches
 * that code, posts the changed field back to NetInfo.USER_INFO and reloads once the request
 * succeeds. cameraFile is shared between selectPicFromCamera and the camera branch of
 * onActivityResult, and picked or captured photos are passed to PhotoCompressTask or Luban.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.task.AddressPickTask
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.ToastUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.BoundImageView
import com.melmetor.wanchang.widget.SelectGenderDialog
import com.melmetor.wanchang.widget.SelectPhotoDialog
import com.melmetor.wanchang.widget.TitleBar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread
import top.zibin.luban.Luban

class UserInfoUI : BaseUI() {
    /**
     * Both dialogs are built in initView, which runs from onCreate, so they cannot be touched
     * before then without an UninitializedPropertyAccessException.
     */
    lateinit var genderDialog: SelectGenderDialog
    lateinit var photoDialog: SelectPhotoDialog
    /**
     * Set by selectPicFromCamera and read when the camera result arrives; null means no capture
     * target was prepared.
     */
    protected var cameraFile: File? = null
    /**
     * Request codes pair each started activity with its branch in onActivityResult, so they must
     * stay distinct.
     */
    val PHOTO_REQUEST_GALLERY = 100
    val REQUESTCODE_NAME = 101
    val REQUESTCODE_EMAIL = 102
    val REQUEST_CODE_CAMERA = 103
    val REQUESTCODE_INVITE = 104
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        findViewById<TitleBar>(R.id.tb_user_info).setLeftLayoutClickListener {
            finish()
        }
        // initView must follow setContentView because every listener it attaches is found by view
        // id.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also refreshes the mobile row after UserBindMobileUI or
        // UserEditMobile1UI, which are started without a result.
        loadData()
    }

    fun loadData() {
        OkGo.get<String>(NetInfo.USER_INFO)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        // The profile is stored in APP and SpManager before the views are filled,
                        // because the click handlers and camera file naming read those copies
                        // later.
                        val info = gson.fromJson(data, UserInfo::class.java)
                        APP.getInstance().userInfo = info
                        SpManager.getInstance().currentUid = info.id
                        PictureUtil.loadAvatar(info.avatar, findViewById<BoundImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = info.nickname
                        // "0" shows nothing and "1" shows 男; any other value, such as "2" or null,
                        // shows 女.
                        findViewById<TextView>(R.id.tv_gender).text = if (info.sex == "0") {
                            ""
                        } else if (info.sex == "1") "男" else "女"
                        findViewById<TextView>(R.id.tv_address).text = info.address
                        // An empty mobile only sets a hint and leaves the text as "", which the
                        // ll_mobile click relies on to choose binding over editing.
                        if (isEmp(info.mobile)) {
                            findViewById<TextView>(R.id.tv_mobile).hint = "未绑定"
                        } else {
                            findViewById<TextView>(R.id.tv_mobile).text = info.mobile
                        }
                        if (isEmp(info.email)) {
                            findViewById<TextView>(R.id.tv_email).hint = "未绑定"
                        } else {
                            findViewById<TextView>(R.id.tv_email).text = info.email
                        }
                        findViewById<TextView>(R.id.tv_invite).text = info.recommend_id
                        // The arrow appears only when recommend_id is exactly "". A null id hides
                        // it, just as it counts as already set in the ll_invite click.
                        if (info.recommend_id == "") {
                            findViewById<ImageView>(R.id.iv_invite_go).show()
                        } else {
                            findViewById<ImageView>(R.id.iv_invite_go).hide()
                        }
                    }

                })
    }

    private fun initView() {
        genderDialog = SelectGenderDialog(this)
        // Both listeners receive this activity so they can act on the screen.
        genderDialog.setChooseRolListener(GenderChooseListener(this))
        photoDialog = SelectPhotoDialog(this)
        photoDialog.setChooseRolListener(PhotoChooseListener(this))
        findViewById<LinearLayout>(R.id.ll_avatar).setOnClickListener {
            photoDialog.show()
        }
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener {
            // Each edit screen gets a title, the current value and a field label; the edited value
            // comes back under Constants.EXTRA_DATA with the matching request code.
            startActivityForResult(Intent(this@UserInfoUI, UserEditUI::class.java)
                    .putExtra(Constants.TITLE, "修改昵称")
                    .putExtra(Constants.EXTRA_DATA, APP.getInstance().userInfo?.nickname)
                    .putExtra(Constants.DETAIL_DATA, "昵称"), REQUESTCODE_NAME)
        }
        findViewById<LinearLayout>(R.id.ll_invite).setOnClickListener {
            // A referrer can be set only once, and this requires loadData to have filled userInfo
            // already, since !! throws on null.
            if (APP.getInstance().userInfo!!.recommend_id != "") {
                return@setOnClickListener
            }
            startActivityForResult(Intent(this@UserInfoUI, UserEditUI::class.java)
                    .putExtra(Constants.TITLE, "设置推荐人")
                    .putExtra(Constants.EXTRA_DATA, APP.getInstance().userInfo?.recommend_id)
                    .putExtra(Constants.DETAIL_DATA, "推荐人"), REQUESTCODE_INVITE)
        }
        findViewById<LinearLayout>(R.id.ll_email).setOnClickListener {
            startActivityForResult(Intent(this@UserInfoUI, UserEditUI::class.java)
                    .putExtra(Constants.TITLE, "修改邮箱")
                    .putExtra(Constants.EXTRA_DATA, APP.getInstance().userInfo?.email)
                    .putExtra(Constants.DETAIL_DATA, "邮箱"), REQUESTCODE_EMAIL)
        }
        findViewById<LinearLayout>(R.id.ll_mobile).setOnClickListener {
            // The text is "" only when loadData found no mobile, so an empty row starts binding
            // and a filled row starts the edit flow.
            if (findViewById<TextView>(R.id.tv_mobile).text == "") {
                startActivity(Intent(this@UserInfoUI, UserBindMobileUI::class.java))
            } else {
                startActivity(Intent(this@UserInfoUI, UserEditMobile1UI::class.java))
            }
        }
        findViewById<LinearLayout>(R.id.ll_gender).setOnClickListener {
            genderDialog.show()
        }
        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            // A new AddressPickTask is built on every click.
            initAddressPicker()
        }
    }

    //直接从相机获取
    fun selectPicFromCamera() {
        try {
            // The file name joins the current uid and service time, so uid 42 with time 1500 gives
            // 421500.jpg inside imagePath.
            cameraFile = File(MPathUtils.getInstance().imagePath, "${SpManager.getInstance().currentUid}${TimeManager.getInstance().serviceTime}.jpg")
            // The folder is created so the camera app has somewhere to write; the file itself is
            // normally left for the camera to create.
            if (cameraFile!!.parentFile != null) {
                cameraFile!!.parentFile.mkdirs()
            } else {
                cameraFile!!.createNewFile()
            }

            if (Build.VERSION.SDK_INT >= 24) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this,
                        "com.melmetor.wanchang.fileprovider",
                        cameraFile!!)
                startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, uri),
                        REQUEST_CODE_CAMERA)
            } else {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                        REQUEST_CODE_CAMERA)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initAddressPicker() {
        val task = AddressPickTask(this);
        // Province and county columns both stay visible; AddressPickCallback receives this
        // activity.
        task.setHideProvince(false);
        task.setHideCounty(false)
        task.setCallback(AddressPickCallback(this))
        task.execute()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gallery result is a content URI, so the MediaStore DATA column is queried to get a
        // file path.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
            if (data == null) return;
            val imageUri = data.data;
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA);
            val cursor = contentResolver.query(imageUri, filePathColumn, null, null, null);
            // A null cursor yields -1, which sends the code to the URI path fallback.
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0]) ?: -1;
            // Without a row or the DATA column the URI's own path stands in.
            val imagePath = if (columnIndex >= 0 && cursor!!.moveToFirst()) cursor.getString(columnIndex) else imageUri.path;
            cursor?.close();
            // The loading dialog is shown here and passed to PhotoCompressTask along with the
            // path.
            val loadingDialog = WidgetUtil.getLoadingDialog(this)
            loadingDialog.show()
            // The compression task runs on a new background thread rather than the main thread.
            thread(block = PhotoCompressTask(this, imagePath, loadingDialog))
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_NAME) {//修改昵称
            val nickname = data?.getStringExtra(Constants.EXTRA_DATA)
            // An unchanged nickname sends nothing. Otherwise the row is updated right away, and
            // loadData replaces it with the server's value once the post succeeds.
            if (nickname == findViewById<TextView>(R.id.tv_name).text.toString()) return
            findViewById<TextView>(R.id.tv_name).text = nickname
            // Edits go to the same USER_INFO URL as a POST carrying only the changed field.
            OkGo.post<String>(NetInfo.USER_INFO)
                    .params("nickname", nickname)
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            ts("修改成功")
                            loadData()
                        }

                    })
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_EMAIL) {//修改邮箱
            val email = data?.getStringExtra(Constants.EXTRA_DATA)
            // This mirrors the nickname branch, but posts the email field.
            if (email == findViewById<TextView>(R.id.tv_email).text.toString()) return
            findViewById<TextView>(R.id.tv_email).text = email
            OkGo.post<String>(NetInfo.USER_INFO)
                    .params("email", email)
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            ts("修改成功")
                            loadData()
                        }

                    })
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            // Without a prepared cameraFile there is no photo to process.
            if (cameraFile == null) return
            val newFilePath = cameraFile!!.absolutePath
            // If the EXIF rotation is non-zero, the image is rotated and written back to the same
            // file at quality 100, so later steps see an upright image.
            val degree = BitmapUtil.getBitmapDegree(newFilePath)
            //将照片保存到文件中
            val cFile = File(newFilePath);
            if (degree != 0) {
                val newBitmap = BitmapUtil.rotateBitmapByDegree(newFilePath, degree)
                if (newBitmap != null) {
                    try {
                        val fos = FileOutputStream(cFile);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (e: IOException) {
                        e.printStackTrace();
                    }
                }
            }
            // Luban skips files under 100 KB, lets PhotoCompressPredicate filter the path, and
            // reports to PhotoCompressListener with this activity.
            Luban.with(this)
                    .load(newFilePath)
                    .ignoreBy(100)
                    .filter(PhotoCompressPredicate)
                    .setCompressListener(PhotoCompressListener(this))
                    .launch();
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_INVITE) {
            val recommendId = data?.getStringExtra(Constants.EXTRA_DATA)
            // An unchanged referrer sends nothing. After a successful post, loadData hides the
            // arrow, and the ll_invite click blocks any further changes.
            if (recommendId == findViewById<TextView>(R.id.tv_invite).text.toString()) {
                return
            }
            findViewById<TextView>(R.id.tv_invite).text = recommendId
            OkGo.post<String>(NetInfo.USER_INFO)
                    .params("recommend_id", recommendId)
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            ts("绑定成功")
                            loadData()
                        }
                    })
        }

    }
}
