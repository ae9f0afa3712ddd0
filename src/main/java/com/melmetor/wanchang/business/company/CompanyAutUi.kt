/*
 * Collects a company's certification details and a photo, then posts the details to the server.
 * Each text row opens UserEditUI for a result, and onActivityResult matches the request code,
 * stores the returned text in requestMap under a server parameter name and mirrors it into the
 * row's TextView. submit sends whatever requestMap holds at that moment, so rows the user never
 * edited are absent from the post. The photo row opens SelectPhotoDialog, which checks a runtime
 * permission and then starts the camera or the gallery; the returned image is compressed with
 * Luban, and camera shots are first rotated upright on disk. The camera branch depends on
 * selectPicFromCamera having set cameraFile before the camera result arrives.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import android.provider.MediaStore

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.user.UserEditUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.ToastUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectPhotoDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_company_aut.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Activity screen whose layout views are reached through Kotlin synthetic properties generated
 * from activity_company_aut.
 */
class CompanyAutUi : BaseUI() {

    /**
     * Request codes 100 to 108 are all distinct, and onActivityResult relies on that to tell which
     * screen returned; each of codes 100 to 106 maps to exactly one requestMap key.
     */
    val REQUESTCODE_NAME = 100
    val REQUESTCODE_CODE = 101
    val REQUESTCODE_FAREN = 102
    val REQUESTCODE_ID_CARD = 103
    val REQUESTCODE_CONNECT_NAME = 104
    val REQUESTCODE_CONNECT_MOBILE = 105
    val REQUESTCODE_CONNECT_EMAIL = 106

    /**
     * Created once in initView and reused for every tap on the photo row; being lateinit, it must
     * not be read before initView has run.
     */
    lateinit var photoDialog: SelectPhotoDialog
    /**
     * 打开相册的请求码
     */
    val PHOTO_REQUEST_GALLERY = 107
    /**
     * 打开相机的请求码
     */
    val REQUEST_CODE_CAMERA = 108
    /** 相机拍照的照片 */
    protected var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_aut)
        initView()
    }

    /**
     * Form fields keyed by the server's parameter names, written only by onActivityResult and read
     * by submit. put replaces any earlier entry, so editing a row twice keeps only the latest
     * value.
     */
    val requestMap = HashMap<String, String>()

    /**
     * Wires every text row to its editor screen and the photo row to the dialog; it is called from
     * onCreate after setContentView because the synthetic views need the inflated layout.
     */
    private fun initView() {
        tb_company_aut.setLeftLayoutClickListener(
            View.OnClickListener { finish() }
        )
        btn_submit.setOnClickListener {
            submit()
        }
        ll_name.setOnClickListener(
            View.OnClickListener {
                // Every editor launch passes an empty EXTRA_DATA, so the editor receives no
                // current value even when the row already shows one; the result comes back under
                // the request code given here.
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改企业名称（全称）")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "企业名称（全称）"), REQUESTCODE_NAME
                )
            }
        )
        ll_code.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改统一社会信用代码")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "统一社会信用代码"), REQUESTCODE_CODE
                )
            }
        )
        ll_faren.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改法定代表人")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "法定代表人"), REQUESTCODE_FAREN
                )
            }
        )
        ll_id_num.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改身份证号")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "身份证号"), REQUESTCODE_ID_CARD
                )
            }
        )
        ll_connect_name.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改联系人")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "联系人"), REQUESTCODE_CONNECT_NAME
                )
            }
        )
        ll_connect_mobile.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改手机号码")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "手机号码"), REQUESTCODE_CONNECT_MOBILE
                )
            }
        )
        ll_connect_email.setOnClickListener(
            View.OnClickListener {
                startActivityForResult(
                    Intent(
                        this@CompanyAutUi,
                        UserEditUI::class.java
                    )
                        .putExtra(Constants.TITLE, "修改邮箱")
                        .putExtra(Constants.EXTRA_DATA, "")
                        .putExtra(Constants.DETAIL_DATA, "邮箱"), REQUESTCODE_CONNECT_EMAIL
                )
            }
        )

        // 选择照片 dialog
        photoDialog = SelectPhotoDialog(this)
        // As this listener reads it, type 1 means camera and type 2 means gallery; any other value
        // does nothing.
        photoDialog.setChooseRolListener(object : OkIListener {
            override fun onFinish(type: Int) {
                // If the camera permission is already held, selectPicFromCamera runs at once;
                // otherwise it runs only after the user grants the permission.
                if (type == 1) {
                    // 调用相机
                    if (XXPermissions.isHasPermission(
                            this@CompanyAutUi,
                            Permission.CAMERA
                        )
                    ) {
                        selectPicFromCamera()
                    } else {
                        XXPermissions.with(this@CompanyAutUi)
                            .permission(Permission.CAMERA)
                            .request(object : OnPermission {
                                override fun hasPermission(
                                    granted: List<String>,
                                    isAll: Boolean
                                ) {
                                    selectPicFromCamera()
                                }

                                // A denial has no handler body, so no camera is opened and nothing
                                // is shown.
                                override fun noPermission(
                                    denied: List<String>,
                                    quick: Boolean
                                ) {
                                }
                            })
                    }
                } else if (type == 2) {
                    // 调用图库选取图片
                    try {
                        // Gallery picking asks for the whole storage group. Both branches build
                        // the same ACTION_PICK intent, so the result always returns under
                        // PHOTO_REQUEST_GALLERY.
                        if (XXPermissions.isHasPermission(
                                this@CompanyAutUi, *Permission.Group.STORAGE
                            )
                        ) {
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                        } else {
                            XXPermissions.with(this@CompanyAutUi)
                                .permission(*Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(
                                        granted: List<String>,
                                        isAll: Boolean
                                    ) {
                                        val intent =
                                            Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                            )
                                        startActivityForResult(
                                            intent,
                                            PHOTO_REQUEST_GALLERY
                                        )
                                    }

                                    override fun noPermission(
                                        denied: List<String>,
                                        quick: Boolean
                                    ) {
                                    }
                                })
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })

        ll_photo.setOnClickListener(
            View.OnClickListener {
                photoDialog.show()
            }
        )
    }

    /**
     * Posts requestMap as form parameters without any check for empty or missing fields.
     */
    private fun submit() {
        OkGo.post<String>(NetInfo.COMPANY_AUTH)
            .params(requestMap)
            .execute(object : DataStringCallback() {
                // getData is the only override here, and the screen closes only when it is called.
                override fun getData(data: String) {
                    ts("提交申请成功")
                    finish()
                }
            })
    }

    /**
     * Two RESULT_OK blocks run in sequence: the first handles the gallery, and the second handles
     * the text editors and the camera. PHOTO_REQUEST_GALLERY matches no branch of the second
     * chain, so a gallery result is not handled twice. Any result code other than RESULT_OK
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                // A null intent returns from the whole method, which skips nothing because the
                // second block has no branch for this code.
                if (data == null) return
                val uri = data.data
                // The DATA column holds a file path, which Luban below loads by path.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                // 查询
                val cursor =
                    contentResolver.query(
                        uri,
                        filePathColumn,
                        null,
                        null,
                        null
                    )
                // Determine the row's column index of "ImageColumns.DATA"
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0]) ?: -1
                // Extract the data (path to the image) from the column; without a row or the DATA
                // column the URI's own path stands in.
                val path = if (columnIndex >= 0 && cursor!!.moveToFirst()) cursor.getString(columnIndex) else uri.path
                // The cursor is closed once the path is read and before the background thread
                // starts, so the thread never touches it.
                cursor?.close()
                // The loading dialog stays up until Luban reports either success or an error.
                val dialog = WidgetUtil.getLoadingDialog(this)
                dialog.show()
                // Compression is started off the main thread. Both callbacks go through
                // runOnUiThread, so the dialog is dismissed on the main thread whichever thread
                // calls back.
                thread {
                    // ignoreBy(100) leaves images under 100 KB uncompressed. The filter returns
                    // false for empty paths and GIFs, and it lowercases the path first, so
                    // photo.GIF is also excluded.
                    Luban.with(this)
                        .load(path)
                        .ignoreBy(100)
                        .filter { path ->
                            !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                        }
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File?) {
                                runOnUiThread {
                                    dialog.dismiss()
                                }
                            }

                            override fun onError(e: Throwable?) {
                                runOnUiThread {
                                    dialog.dismiss()
                                    ts("压缩失败")
                                }
                            }
                        }).launch()
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // Each editor code writes one server key; for example, REQUESTCODE_FAREN stores into
            // owner_name and REQUESTCODE_ID_CARD into owner_sn. The same value goes into the row's
            // TextView, so the screen shows what submit will post.
            if (requestCode == REQUESTCODE_NAME) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("name", value)
                tv_name.text = value
            } else if (requestCode == REQUESTCODE_CODE) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("sn", value)
                tv_code.text = value
            } else if (requestCode == REQUESTCODE_CONNECT_NAME) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("contact_name", value)
                tv_connect_name.text = value
            } else if (requestCode == REQUESTCODE_CONNECT_MOBILE) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("contact_phone", value)
                tv_connect_mobile.text = value
            } else if (requestCode == REQUESTCODE_FAREN) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("owner_name", value)
                tv_faren.text = value
            } else if (requestCode == REQUESTCODE_ID_CARD) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("owner_sn", value)
                tv_id_num.text = value
            } else if (requestCode == REQUESTCODE_CONNECT_EMAIL) {
                if (data == null) return
                val value = data.getStringExtra(Constants.EXTRA_DATA)
                requestMap.put("contact_email", value)
                tv_connect_email.text = value
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // 调用相机

                if (cameraFile == null) return
                // cameraFile is the file that selectPicFromCamera passed as EXTRA_OUTPUT, so the
                // camera app wrote the photo there; if the field is null, the result is dropped.
                val srcPath = cameraFile!!.getAbsolutePath()
                // getBitmapDegree reads the photo's rotation; a value of 0 means the photo is
                // upright and skips the rewrite.
                val degree = com.lzy.imagepicker.util.BitmapUtil.getBitmapDegree(srcPath)
                val srcFile = File(srcPath)
                // 照片带有旋转角度时，手动把图片矫正一下
                if (degree != 0) {
                    // The rotated bitmap overwrites the original file as JPEG at quality 100, so
                    // Luban below reads an upright image from srcPath; for example, a shot tagged
                    // 90 degrees is turned and saved before compression. An IOException is only
                    // logged, and compression still runs on whatever srcPath then holds.
                    val bm = BitmapUtil.rotateBitmapByDegree(srcPath, degree)
                    if (bm != null) {
                        var fos: FileOutputStream? = null
                        try {
                            fos = FileOutputStream(srcFile)
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos) //将矫正后的图片写回原文件
                            fos!!.flush()
                            fos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                // This uses the same 100 KB threshold and GIF filter as the gallery path, but it
                // runs on the calling thread without a loading dialog, and only an error produces
                // a toast.
                Luban.with(this)
                    .load(srcPath)
                    .ignoreBy(100)
                    .filter { path ->
                        !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                    }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(file: File?) {
                        }

                        override fun onError(e: Throwable?) {
                            ts("压缩失败")
                        }

                    }).launch()
            }
        }

    }

    /**
     * 拍照获取图片
     */
    fun selectPicFromCamera() {
        // The file name joins the current user id and the server time, so uid "42" at time 123
        // gives 42123.jpg in the app's image directory.
        try {
            cameraFile = File(
                MPathUtils.getInstance().getImagePath(),
                SpManager.getInstance().getCurrentUid() + TimeManager.getInstance().getServiceTime()
                    .toString() + ".jpg"
            )
            // Creates any missing parent directories so the camera app can write into them; the
            // file itself is created here only when it has no parent.
            if (cameraFile!!.parentFile != null) {
                cameraFile!!.parentFile.mkdirs()
            } else {
                cameraFile!!.createNewFile()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(
                    this,
                    "com.melmetor.wanchang.fileprovider",
                    cameraFile!!
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            } else {
                //否则使用Uri.fromFile(file)方法获取Uri
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile)
                )
                // Before Android 7.0 the camera app accepts a plain file Uri as the output target.
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
        } catch (e: Exception) {
            // Any failure, from creating directories to resolving the Uri or starting the camera,
            // is logged and shown as a toast, and cameraFile may still hold the new path.
            e.printStackTrace()
            ToastUtil.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show()
        }

    }
}
