/*
 * Shows the company profile: the details are fetched from NetInfo.COMPANY_INFO at creation and
 * again after every successful change, and CompanyInfoDataCallback handles the response. Edit
 * screens are launched with a request code and send their text back; onActivityResult maps each
 * code to a form key and posts it. Plain fields go through map to COMPANY_INFO_UPDATE, and review
 * fields build up in mapExa for COMPANY_INFO_EXA. A logo picked from the gallery or the camera is
 * turned upright by its EXIF degree, compressed by Luban and uploaded to CHANGE_AVATAR, and the
 * returned url is loaded into iv_company_logo. cameraFile carries the camera's output path from
 * selectPicFromCamera to the result handler.
 */
package com.melmetor.wanchang.business.company

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.GlideUtils
import com.melmetor.wanchang.util.JsonUtil
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.ToastUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectPhotoDialog
import com.melmetor.wanchang.widget.TitleBar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import kotlin.concurrent.thread
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 我的企业
 */
class CompanyInfoUI : BaseUI() {

    lateinit var photoDialog: SelectPhotoDialog
    /**
     * Each code pairs a launched edit screen with one form key in onActivityResult, so the codes
     * must stay distinct from each other and from 117 to 119; for example,
     * EditAddressClickListener launches with 101, and a result with that code is posted as
     * "address".
     */
    val REQUESTCODE_EDIT_POSITION = 100
    val REQUESTCODE_EDIT_ADDRESS = 101
    val REQUESTCODE_EDIT_BUSINESS = 102
    val REQUESTCODE_EDIT_CONTACT_NAME = 103
    val REQUESTCODE_EDIT_CONTACT_EMAIL = 104
    val REQUESTCODE_EDIT_CONTACT_PHONE = 105
    val REQUESTCODE_EDIT_NAME = 110
    val REQUESTCODE_EDIT_SN = 111
    val REQUESTCODE_EDIT_FAREN = 113
    val REQUESTCODE_EDIT_NUM = 114
    /**
     * Holds only the field from the latest edit result, because onActivityResult clears it before
     * each put; submit posts its contents.
     */
    val map = HashMap<String, String>()
    /**
     * Never cleared, so every review field edited while this screen lives stays in it and is
     * posted again by each later submitExa.
     */
    val mapExa = HashMap<String, String>()

    val PHOTO_REQUEST_GALLERY = 117
    val REQUEST_CODE_CAMERA = 118

    val REQUESTCODE_EDIT_INVITE = 119

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_manager_info)
        initView()
        loadData()
    }


    /**
     * Called from onCreate and from the success callbacks of submit and submitExa, so the screen
     * shows the server's values after each change.
     */
    private fun loadData() {
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(CompanyInfoDataCallback(this))
    }

    private fun initView() {
        findViewById<TitleBar>(R.id.tb_company_info).setLeftLayoutClickListener {
            finish()
        }

        // The dialog reports its choice as a type: 1 takes a photo, 2 picks from the gallery, and
        // any other value does nothing.
        photoDialog = SelectPhotoDialog(this)
        photoDialog.setChooseRolListener(object : OkIListener {
            override fun onFinish(type: Int) {
                if (type == 1) {//相机

                    // The camera is opened straight away if the permission is already held;
                    // otherwise it is requested and selectPicFromCamera runs from hasPermission.
                    if (XXPermissions.isHasPermission(this@CompanyInfoUI, Manifest.permission.CAMERA)) {
                        selectPicFromCamera()
                    } else {
                        XXPermissions.with(this@CompanyInfoUI)
                            .permission(Manifest.permission.CAMERA)
                            .request(object : OnPermission {
                                // Runs selectPicFromCamera whatever the value of isAll is.
                                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                    selectPicFromCamera()
                                }

                                override fun noPermission(denied: List<String>, quick: Boolean) {

                                }
                            });
                    }

                } else if (type == 2) {//相册
                    try {
                        if (XXPermissions.isHasPermission(
                                this@CompanyInfoUI,
                                *Permission.Group.STORAGE
                            )
                        ) {
                            // ACTION_PICK on the external image store; the chosen URI comes back
                            // to onActivityResult under PHOTO_REQUEST_GALLERY.
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                        } else {
                            // If the storage group is missing it is requested, and the same pick
                            // intent is started once it is granted.
                            XXPermissions.with(this@CompanyInfoUI)
                                .permission(*Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(
                                        granted: List<String>,
                                        isAll: Boolean
                                    ) {
                                        val intent = Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                        )
                                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                                    }

                                    override fun noPermission(
                                        denied: List<String>,
                                        quick: Boolean
                                    ) {

                                    }
                                });
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the gallery pick; afterwards control still reaches the second RESULT_OK block,
        // which returns there unless the result also carries EXTRA_DATA.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
            if (data == null) {
                return
            }
            val uri = data.data
            // Asks the media store for the DATA column so that the content URI can be turned into
            // a file path that BitmapUtil and Luban can read.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(
                uri, proj, null, null, null
            )
            val columnIndex =
                cursor?.getColumnIndex(MediaStore.Images.Media.DATA) ?: -1
            // A single picked URI yields one row, so only the first row is read. Without a row or
            // the DATA column the URI's own path stands in.
            val imagePath = if (columnIndex >= 0 && cursor!!.moveToFirst())
                cursor.getString(columnIndex) else uri.path
            cursor?.close()

            // Shown on the main thread before the worker starts; it is closed in the compression
            // onError or in the upload's onFinish.
            val dialog = WidgetUtil.getLoadingDialog(this)
            dialog.show()

            // Rotation, compression and the upload start off the main thread, so decoding a large
            // picture does not block the screen.
            thread {

                val file = File(imagePath)

                // A non-zero EXIF degree means the pixels are stored sideways; the rotated bitmap
                // is written back over imagePath as JPEG at quality 100, so Luban then reads the
                // upright image.
                var degree = BitmapUtil.getBitmapDegree(imagePath)
                if (degree != 0) {
                    val bitmap = BitmapUtil.rotateBitmapByDegree(imagePath, degree);
                    if (bitmap != null) {
                        try {
                            val fos = FileOutputStream(file);
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG, 100, fos
                            );
                            fos.flush();
                            fos.close();
                        } catch (e: IOException) {
                            e.printStackTrace();
                        }
                    }
                }

                // ignoreBy(100) makes Luban leave files under 100 KB uncompressed, and the filter
                // drops null or empty paths before compression.
                Luban.with(this).load(imagePath).ignoreBy(100).filter {
                    return@filter !it.isNullOrEmpty()
                }.setCompressListener(object : OnCompressListener {

                    override fun onStart() {

                    }

                    override fun onError(e: Throwable?) {
                        Log.e("luban", e?.localizedMessage)
                        SystemClock.sleep(100)
                        dialog.dismiss()

                        ts("图片上传失败")
                    }

                    override fun onSuccess(file: File) {
                        // Sends the compressed file as the multipart part "file".
                        OkGo.post<String>(NetInfo.CHANGE_AVATAR)
                            .params("file", file).execute(
                                object : DataStringCallback() {
                                    override fun getData(data: String) {
                                        // The new logo address is read from the response; if it is
                                        // null or empty the current logo stays on screen.
                                        val url = JsonUtil.parseJsonFrist(data, "url")
                                        if (!url.isNullOrEmpty()) {
                                            GlideUtils.loadImg(
                                                this@CompanyInfoUI,
                                                url,
                                                this@CompanyInfoUI.findViewById<ImageView>(R.id.iv_company_logo)
                                            )
                                        }
                                    }

                                    // Closes the loading dialog once the upload request has
                                    // finished.
                                    override fun onFinish() {
                                        SystemClock.sleep(100)
                                        dialog.dismiss()
                                    }

                                }
                            )
                    }

                }).launch()
            }

        }

        // Handles the edit screens and the camera.
        if (resultCode == Activity.RESULT_OK) {
            // Edit screens return the new text under EXTRA_DATA. Without it nothing is submitted,
            // but the camera returns no data: its photo is read from cameraFile.
            var value = data?.getStringExtra(Constants.EXTRA_DATA) ?: if (requestCode == REQUEST_CODE_CAMERA) "" else return
            // Clearing map here means submit posts only the one field just edited; mapExa is left
            // as it is.
            map.clear()
            // Trace: the address screen returns "No. 5 Road" with code 101, map becomes
            // {address=No. 5 Road}, submit posts it, and on success loadData refreshes the screen.
            if (requestCode == REQUESTCODE_EDIT_POSITION) {
                map.put("position", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_ADDRESS) {
                map.put("address", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_BUSINESS) {
                map.put("business", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_CONTACT_NAME) {
                map.put("contact_name", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_CONTACT_PHONE) {
                map.put("contact_phone", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_CONTACT_EMAIL) {
                map.put("contact_email", value)
                submit()
            } else if (requestCode == REQUESTCODE_EDIT_NAME) {
                // The name, registration and owner fields are sent for review, so they go through
                // mapExa and submitExa instead of the plain update.
                mapExa.put("exa_name", value)
                submitExa()
            } else if (requestCode == REQUESTCODE_EDIT_SN) {
                mapExa.put("exa_sn", value)
                submitExa()
            } else if (requestCode == REQUESTCODE_EDIT_FAREN) {
                mapExa.put("exa_owner_name", value)
                submitExa()
            } else if (requestCode == REQUESTCODE_EDIT_NUM) {
                mapExa.put("exa_owner_sn", value)
                submitExa()
            } 
            else if (requestCode == REQUESTCODE_EDIT_INVITE) {
                map.put("recommend_id", value)
                submit()
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // cameraFile is set only by selectPicFromCamera, so a camera result without it has
                // no photo to read.
                if (cameraFile == null) return
                val cameraPath = cameraFile!!.absolutePath
                //修复拍照旋转问题
                var degree: Int = BitmapUtil.getBitmapDegree(cameraPath)
                var file = File(cameraPath)
                if (degree != 0) {
                    val bitmap = BitmapUtil.rotateBitmapByDegree(cameraPath, degree);
                    if (bitmap != null) {
                        try {
                            val fos = FileOutputStream(file);
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG, 100, fos
                            );
                            fos.flush();
                            fos.close();
                        } catch (e: IOException) {
                            e.printStackTrace();
                        }
                    }
                }

                // Unlike the gallery path, this runs on the calling thread with no loading dialog,
                // and a compression error is only logged.
                Luban.with(this).load(cameraPath)
                    .ignoreBy(100).filter {
                        return@filter !it.isNullOrEmpty()
                    }.setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            LogUtil.e("onStart")
                        }

                        override fun onError(e: Throwable?) {
                            LogUtil.e("onError")
                        }

                        override fun onSuccess(file: File?) {
                            LogUtil.e("onSuccess")
                            // Uploads the result in the same way as the gallery path and shows the
                            // returned url in iv_company_logo.
                            OkGo.post<String>(NetInfo.CHANGE_AVATAR).params("file", file).execute(
                                object : DataStringCallback() {
                                    override fun getData(data: String) {
                                        val url = JsonUtil.parseJsonFrist(data, "url")
                                        if (!url.isNullOrEmpty()) {
                                            GlideUtils.loadImg(
                                                this@CompanyInfoUI,
                                                url,
                                                this@CompanyInfoUI.findViewById<ImageView>(R.id.iv_company_logo)
                                            )
                                        }
                                    }
                                }
                            )
                        }

                    }).launch()


            }
        }
    }

    /**
     * Posts whatever map holds when it is called, so the caller must fill map first; on success
     * the screen is reloaded.
     */
    private fun submit() {
        OkGo.post<String>(NetInfo.COMPANY_INFO_UPDATE).params(map).execute(object :
            DataStringCallback() {
            override fun getData(data: String) {
                loadData()

            }

        })
    }

    /**
     * Posts every review field collected so far in mapExa; on success it calls ts with a
     * confirmation text and reloads.
     */
    internal fun submitExa() {
        OkGo.post<String>(NetInfo.COMPANY_INFO_EXA).params(mapExa).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                ts("提交审核成功")
                loadData()
            }
        })
    }

    /**
     * Written by selectPicFromCamera before the camera starts and read when REQUEST_CODE_CAMERA
     * comes back, because the camera returns no data of its own.
     */
    protected var cameraFile: File? = null

    /**
     * The file name is the current uid followed by the service time and ".jpg"; for example, uid
     * "7" and time 123 give "7123.jpg" in MPathUtils' image directory.
     */
    internal fun selectPicFromCamera() {
        try {
            cameraFile = File(
                MPathUtils.getInstance().imagePath,
                SpManager.getInstance().currentUid + TimeManager.getInstance().serviceTime + ".jpg"
            )
            val file = cameraFile!!;
            // Only the directories are created here, and the camera app writes the file itself;
            // the file is created directly only when there is no parent.
            if (file.parentFile != null) {
                file.parentFile.mkdirs();
            } else {
                file.createNewFile();
            }
            if (Build.VERSION.SDK_INT >= 24) {
                val mCameraIntent =
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                val contentUri = FileProvider.getUriForFile(
                    this,
                    "com.melmetor.wanchang.fileprovider",
                    file
                );
                mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(mCameraIntent, REQUEST_CODE_CAMERA);
            } else {

                // Below API 24 a plain file URI can be given to the camera app.
                startActivityForResult(
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA
                );
            }
        } catch (e: Exception) {
            // Any failure while preparing the file or starting the camera is logged and reported
            // with a short toast.
            e.printStackTrace()
            ToastUtil.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show()
        }
    }

}
