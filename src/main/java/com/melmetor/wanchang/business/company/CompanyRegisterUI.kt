/*
 * Runs a company sign-up screen where the user fills in text fields, requests an email code,
 * attaches a photo and submits everything in one POST. The account name and email are checked
 * against the server as they are typed, and each result shows or hides an error label under its
 * field. The photo comes from the camera or the gallery through SelectPhotoDialog and returns in
 * onActivityResult. There it is compressed with Luban and uploaded, and the upload's response body
 * is kept in requestMap and later sent with the registration. Submitting is refused until an
 * upload has stored that value, so the photo step must finish before registering.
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
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.imagepicker.util.BitmapUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.business.common.WebUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.OkIListener
import com.melmetor.wanchang.callback.ParamStringCallBack
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.getCode
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.setEditTextInhibitInputSpeChat
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MPathUtils
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.TimeManager
import com.melmetor.wanchang.util.ToastUtil
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectPhotoDialog
import com.melmetor.wanchang.widget.TimeButton

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlin.concurrent.thread

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CompanyRegisterUI : BaseUI() {
    /**
     * Set by selectPicFromCamera just before the camera is launched and read back in
     * onActivityResult for REQUEST_CODE_CAMERA; while it is null a camera result is ignored.
     */
    protected var cameraFile: File? = null
    /**
     * Assigned in initView, so it may only be touched after onCreate has called initView.
     */
    lateinit var photoDialog: SelectPhotoDialog
    /**
     * Together with REQUEST_CODE_CAMERA (107 and 108), this lets onActivityResult tell a gallery
     * result from a camera result; the two values must stay distinct.
     */
    val PHOTO_REQUEST_GALLERY = 107
    val REQUEST_CODE_CAMERA = 108
    /**
     * Only the key "co_image" is used. Each successful upload writes its raw response body there,
     * replacing any earlier value, and the submit button both checks it and sends it as pic_up.
     */
    val requestMap = HashMap<String,String>()
    /**
     * The layout must be set before initView, because every step in initView looks its views up
     * with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_register)
        initView()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<TimeButton>(R.id.tb_code).getCode(findViewById<EditText>(R.id.et_company_user_mobile))
        // The email code is requested only after two checks: the field is not empty, and
        // MyUtil.isEmail accepts the text. A failed check shows a toast and sends nothing.
        findViewById<TimeButton>(R.id.tb_code_email).setOnClickListener {
            if(findViewById<EditText>(R.id.et_company_email).isEmp()){
                "请输入邮箱地址".ts()
                return@setOnClickListener
            }
            if (!MyUtil.isEmail(findViewById<EditText>(R.id.et_company_email).text.toString())){
                "请输入正确的邮箱地址".ts()
                return@setOnClickListener
            }
            OkGo.get<String>(NetInfo.PUB_EMAIL_CODE)
                    .params("email",findViewById<EditText>(R.id.et_company_email).text.toString())
                    .execute(object : DataStringCallback(){
                        override fun getData(data: String) {
                            // The countdown starts only once the callback delivers data, so a
                            // request that fails leaves the button ready to press again.
                            findViewById<TimeButton>(R.id.tb_code_email).startTimer()
                        }
                    })
        }

        photoDialog = SelectPhotoDialog(this)
        photoDialog.setChooseRolListener(object : OkIListener {
            // Type 1 opens the camera and type 2 the gallery; any other value does nothing. A
            // denied permission lands in an empty noPermission, so the choice then has no effect.
            override fun onFinish(type: Int) {
                if (type == 1) {
                    if (XXPermissions.isHasPermission(this@CompanyRegisterUI, Permission.CAMERA)) {
                        selectPicFromCamera()
                    } else {
                        XXPermissions.with(this@CompanyRegisterUI).permission(Permission.CAMERA).request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                selectPicFromCamera()
                            }

                            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                            }
                        })

                    }
                } else if (type == 2) {
                    // An exception thrown while checking or requesting storage permission or while
                    // starting the picker is caught and dropped, so the choice then does nothing.
                    try {
                        if (XXPermissions.isHasPermission(this@CompanyRegisterUI, *Permission.Group.STORAGE)) {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            // The picked image comes back in onActivityResult under
                            // PHOTO_REQUEST_GALLERY.
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                        } else {
                            XXPermissions.with(this@CompanyRegisterUI).permission(*Permission.Group.STORAGE).request(object : OnPermission {
                                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                                }

                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                }
                            })

                        }
                    } catch (e: Exception) {

                    }
                }
            }
        })
        // The dialog reports the user's choice through the listener set above.
        findViewById<TextView>(R.id.tv_company_photo).setOnClickListener { photoDialog.show() }
        findViewById<TextView>(R.id.tv_register_tips).text = Html.fromHtml("<font color='#2b333e'>点击注册即表示同意</font><font color='#fa8707'>《用户使用协议》</font>")
        // The whole label is clickable. It opens WebUI with EXTRA_DATA set to "agree" and a title
        // extra.
        findViewById<TextView>(R.id.tv_register_tips).setOnClickListener { startActivity(Intent(this@CompanyRegisterUI, WebUI::class.java).putExtra(Constants.EXTRA_DATA, "agree").putExtra(Constants.TITLE, "用户协议")) }

        findViewById<EditText>(R.id.et_company_account).setEditTextInhibitInputSpeChat()
        findViewById<EditText>(R.id.et_company_account).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The text is read from the field rather than from s. There are three cases: empty
            // hides the label; 1 to 5 characters, for example "abcde" at length 5, shows the
            // too-short text; 6 or more hides the label and asks the server.
            override fun afterTextChanged(s: Editable?) {
                val acc = findViewById<EditText>(R.id.et_company_account).text
                if (acc.isEmpty()) {
                    findViewById<TextView>(R.id.tv_username_error).hide()
                } else if (acc.length < 6) {

                    findViewById<TextView>(R.id.tv_username_error).text = "长度太短"
                    findViewById<TextView>(R.id.tv_username_error).show()
                } else {
                    findViewById<TextView>(R.id.tv_username_error).hide()
                    // Every edit of a name of 6 or more characters sends its own request; a
                    // response for a name typed over since leaves the label to the newer one.
                    val name = acc.toString()
                    OkGo.get<String>(NetInfo.PUB_CHECK_USER).tag(javaClass::getSimpleName)
                            .params("key", "co_username")
                            .params("val", name)
                            .execute(object : ParamStringCallBack() {
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    if (name != findViewById<EditText>(R.id.et_company_account).text.toString()) return
                                    // A code of "200" shows the taken-name text and "100" hides
                                    // the label. Any other code, or a missing one (optString then
                                    // returns ""), leaves the label as it was.
                                    val code = JSONObject(response.body()).optString("code")
                                    if (code == "200") {
                                        findViewById<TextView>(R.id.tv_username_error).text = "账号名已存在"
                                        findViewById<TextView>(R.id.tv_username_error).show()
                                    } else if (code == "100") {
                                        findViewById<TextView>(R.id.tv_username_error).hide()
                                    }
                                }
                            })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        // Uses the same pattern as the account field: empty hides the label, a format
        // MyUtil.isEmail rejects shows the format error, and a valid format sends a co_email
        // check.
        findViewById<EditText>(R.id.et_company_email).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val email = findViewById<EditText>(R.id.et_company_email).text
                if (email.isEmpty()){
                    findViewById<TextView>(R.id.tv_email_error).hide()
                }else if (!MyUtil.isEmail(email.toString())){
                    findViewById<TextView>(R.id.tv_email_error).text = "邮箱格式错误"
                    findViewById<TextView>(R.id.tv_email_error).show()
                }else{
                    findViewById<TextView>(R.id.tv_email_error).hide()
                    OkGo.get<String>(NetInfo.PUB_CHECK_USER).tag(CompanyRegisterUI::class.java.simpleName)
                            .params("key", "co_email")
                            .params("val", email.toString())
                            .execute(object : ParamStringCallBack() {
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    // Codes are read as in the account check: "200" shows the
                                    // exists text, "100" hides the label, and anything else leaves
                                    // the label unchanged.
                                    val code = JSONObject(response.body()).optString("code")
                                    if (code == "200") {
                                        findViewById<TextView>(R.id.tv_email_error).text = "邮箱已存在"
                                        findViewById<TextView>(R.id.tv_email_error).show()
                                    } else if (code == "100") {
                                        findViewById<TextView>(R.id.tv_email_error).hide()
                                    }
                                }
                            })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The checks run in a fixed order, and the first empty field shows its hint and stops the
        // submit. For example, with both real name and company name empty, only the real-name hint
        // appears. After the text fields, a stored photo upload is required, then the agreement
        // box must be checked.
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            if (findViewById<EditText>(R.id.et_company_accounts).isEmp()) {
                getString(R.string.hint_input_accounts_name).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_real_name).isEmp()) {
                getString(R.string.hint_input_real_name).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_name).isEmp()) {
                getString(R.string.hint_input_company_name).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_legal).isEmp()) {
                getString(R.string.hint_input_legal_person).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_user_mobile).isEmp()) {
                getString(R.string.hint_input_linkman_phone).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_linkman).isEmp()) {
                getString(R.string.hint_input_linkman_name).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_linkman_mobile).isEmp()) {
                getString(R.string.hint_input_linkman_mobile).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_code).isEmp()) {
                getString(R.string.hint_input_phone_code).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_email).isEmp()) {
                getString(R.string.hint_input_email).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_account).isEmp()) {
                getString(R.string.hint_input_account).ts()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_company_pass).isEmp()) {
                getString(R.string.hint_input_password).ts()
                return@setOnClickListener
            }
            if (requestMap["co_image"].isNullOrEmpty()){
                "请上传营业执照照片".ts()
                return@setOnClickListener
            }
            if (!findViewById<CheckBox>(R.id.cb_agree).isChecked) {
                "请先同意协议".ts()
                return@setOnClickListener
            }
            // Some fields map to parameters whose names differ from their view ids:
            // et_company_user_mobile goes as co_manager, and et_company_code goes as
            // co_email_code. co_audit is always "0", and pic_up carries the stored upload response
            // body.
            OkGo.post<String>(NetInfo.PUB_REGISTER).tag(CompanyRegisterUI::class.java.simpleName)
                    .params("co_org_code", findViewById<EditText>(R.id.et_company_accounts).text.toString())
                    .params("co_bar_name", findViewById<EditText>(R.id.et_company_real_name).text.toString())
                    .params("co_name", findViewById<EditText>(R.id.et_company_name).text.toString())
                    .params("co_legal", findViewById<EditText>(R.id.et_company_legal).text.toString())
                    .params("co_username", findViewById<EditText>(R.id.et_company_account).text.toString())
                    .params("co_manager", findViewById<EditText>(R.id.et_company_user_mobile).text.toString())
                    .params("co_man", findViewById<EditText>(R.id.et_company_linkman).text.toString())
                    .params("co_man_mob", findViewById<EditText>(R.id.et_company_linkman_mobile).text.toString())
                    .params("co_email_code", findViewById<EditText>(R.id.et_company_code).text.toString())
                    .params("co_email", findViewById<EditText>(R.id.et_company_email).text.toString())
                    .params("co_pass", findViewById<EditText>(R.id.et_company_pass).text.toString())
                    .params("co_audit", "0")
                    .params("pic_up", requestMap["co_image"])
                    .execute(object : ParamStringCallBack() {
                        override fun onSuccess(response: Response<String>) {
                            super.onSuccess(response)
                            "注册成功".ts()
                            // The screen closes only on success; otherwise it stays open with
                            // everything entered still in place.
                            finish()
                        }
                    })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with the gallery code gets here, so a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
            if (data == null) {
                return
            }
            val uri = data.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // Only the first row is read. The picked image's file path is taken from the DATA
            // column so Luban can load it by path; without a row or the column the URI's own path
            // stands in.
            val cursor = contentResolver.query(uri, filePathColumn, null, null, null)
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0]) ?: -1
            // For example, if the query returns no cursor, columnIndex becomes -1 and uri.path is
            // used. The same happens when the cursor has no first row.
            val picturePath = if (columnIndex >= 0 && cursor!!.moveToFirst()) cursor.getString(columnIndex) else uri.path
            cursor?.close()
            // The dialog is shown on the main thread before the worker starts, and each outcome
            // below dismisses it.
            val loadingDialog = WidgetUtil.getLoadingDialog(this)
            loadingDialog.show()
            // Luban.get compresses synchronously and does file IO, so it runs on a worker thread.
            // The loading dialog is dismissed on the success, the failed upload and the exception
            // path; the callbacks run on the main thread.
            thread {
                try {
                    // get(picturePath) writes the compressed copy into the app's image directory
                    // and returns that file. Anything it throws is caught below and reported as an
                    // upload failure.
                    val photoFile = Luban.with(this).load(picturePath).setTargetDir(MPathUtils.getInstance().imagePath.absolutePath).get(picturePath)
                    OkGo.post<String>(NetInfo.PUB_MEDIA_UPLOAD)
                            .params(
                                    "images", photoFile)
                            .execute(object : ParamStringCallBack() {
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    runOnUiThread {
                                        try {
                                            loadingDialog.dismiss()
                                        } catch (e: Exception) {

                                        }

                                    }
                                    // The body is stored unparsed. The submit button later checks
                                    // only that it is non-empty, and it replaces any earlier
                                    // upload.
                                    requestMap["co_image"] = response.body().toString()
                                    findViewById<TextView>(R.id.tv_company_photo).text = "已添加"
                                }

                                override fun onError(response: Response<String>?) {
                                    super.onError(response)
                                    loadingDialog.dismiss()
                                }
                            })
                } catch (e: Exception) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        "图片上传失败".ts()
                    }
                }

            }
        }
        // The captured photo is read from cameraFile, which selectPicFromCamera set before
        // launching the camera, so both must refer to the same file.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            if (cameraFile == null) {
                return
            }
            val path = cameraFile!!.getAbsolutePath()
            // The degree is read from the photo's orientation data. If it is, say, 90, the bitmap
            // is rotated 90 degrees and written back over the same file as a JPEG at quality 100,
            // so the later upload is upright. If rotation yields null or writing fails, the file
            // stays as the camera left it.
            val degree = BitmapUtil.getBitmapDegree(path)
            var bm: Bitmap? = null
            val newFile = File(path)
            if (degree != 0) {
                // 旋转图片
                bm = BitmapUtil.rotateBitmapByDegree(path, degree)
                if (bm != null) {
                    try {
                        val out = FileOutputStream(newFile)
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            // ignoreBy(100) leaves images smaller than 100 KB uncompressed. The filter keeps empty
            // paths and paths ending in ".gif" out of compression. launch runs asynchronously and
            // reports through the listener, and no loading dialog is shown on this path.
            Luban.with(this).load(path).ignoreBy(100).filter { !(TextUtils.isEmpty(it) || it.toLowerCase(Locale.getDefault()).endsWith(".gif")) }.setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // The compressed file is uploaded, and the response body is stored exactly as the
                // gallery path stores it.
                override fun onSuccess(file: File) {
                    OkGo.post<String>(NetInfo.PUB_MEDIA_UPLOAD)
                            .params("images", file)
                            .execute(object : ParamStringCallBack() {
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    requestMap["co_image"] = response.body().toString()
                                    findViewById<TextView>(R.id.tv_company_photo).text = "已添加"
                                }
                            })
                }

                override fun onError(e: Throwable) {
                    // Compression failed: upload the original photo
                    OkGo.post<String>(NetInfo.PUB_MEDIA_UPLOAD)
                            .params("images", File(path))
                            .execute(object : ParamStringCallBack() {
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    requestMap["co_image"] = response.body().toString()
                                    findViewById<TextView>(R.id.tv_company_photo).text = "已添加"
                                }
                            })
                }
            }).launch()
        }
    }

    /**
     * The capture file is named from the current uid, the server time and ".jpg". For example, uid
     * "42" with time "1500" gives "421500.jpg" inside the image directory. Parent directories are
     * created before the camera is asked to write there.
     */
    protected fun selectPicFromCamera() {
        try {
            cameraFile = File(MPathUtils.getInstance().imagePath,
                    SpManager.instance.currentUid + TimeManager.getInstance().serviceTime + ".jpg")
            if (cameraFile!!.getParentFile() != null) {
                cameraFile!!.getParentFile().mkdirs()
            } else {
                cameraFile!!.createNewFile()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val intent = Intent("android.media.action.IMAGE_CAPTURE").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, "com.melmetor.wanchang.fileprovider",
                        cameraFile!!)
                startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, uri),
                        REQUEST_CODE_CAMERA)
            } else {
                startActivityForResult(Intent("android.media.action.IMAGE_CAPTURE").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                        REQUEST_CODE_CAMERA)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while creating the file or starting the camera shows a toast. cameraFile
            // may already be set by then.
            ToastUtil.makeText(this, "打开相机失败", Toast.LENGTH_SHORT)
                    .show()
        }

    }
}
