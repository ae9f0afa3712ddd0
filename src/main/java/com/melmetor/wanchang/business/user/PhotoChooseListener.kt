/*
 * Handles the avatar photo choice on UserInfoUI. The matching permission is checked, requested if
 * missing, and once granted pick starts the camera or the gallery.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.provider.MediaStore
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melmetor.wanchang.callback.OkIListener

/** SelectPhotoDialog's choice on the profile: 1 camera, 2 gallery, each after its permission. */
class PhotoChooseListener(val ui: UserInfoUI) : OkIListener {
    override fun onFinish(type: Int) {
        // Any type other than 1 is treated as the gallery and asks for the whole storage group.
        val permissions = if (type == 1) arrayOf(Permission.CAMERA) else Permission.Group.STORAGE
        if (XXPermissions.isHasPermission(ui, *permissions)) return pick(type)
        XXPermissions.with(ui).permission(*permissions).request(object : OnPermission {
            // Any grant, even a partial one with isAll false, goes on to pick. A denial does
            // nothing.
            override fun hasPermission(granted: List<String>, isAll: Boolean) = pick(type)

            override fun noPermission(denied: List<String>, quick: Boolean) {}
        })
    }

    private fun pick(type: Int) {
        if (type == 1) {
            ui.selectPicFromCamera()
        } else {
            ui.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ui.PHOTO_REQUEST_GALLERY)
        }
    }
}
