/*
 * Handles the camera-or-gallery choice on UserUI. Each branch checks its permission with
 * XXPermissions and acts at once when it is held. Otherwise it requests the permission and leaves
 * the next step to AvatarCameraPermission or AvatarGalleryPermission. ui.activity is dereferenced
 * with !!, so this must run while the fragment is attached.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.provider.MediaStore

import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melmetor.wanchang.callback.OkIListener

/**
 * 选择照相或相册后续操作监听器
 */

class AvatarChooseListener(val ui: UserUI) : OkIListener {


    /**
     * Type 1 opens the camera and type 2 the gallery; any other value does nothing.
     */
    override fun onFinish(type: Int) {
        if (type == 1) {
            if (XXPermissions.isHasPermission(ui.activity!!, Permission.CAMERA)) {
                ui.selectPicFromCamera()
            } else {
                // AvatarCameraPermission gets this listener so the camera step can go on after the
                // prompt.
                XXPermissions.with(ui.activity!!).permission(Permission.CAMERA).request(AvatarCameraPermission(this))
            }
        } else if (type == 2) {
            // Any exception from the storage check, request or picker launch is caught and
            // dropped, so the tap then does nothing.
            try {
                // Every permission in the storage group must be held before the picker opens.
                if (XXPermissions.isHasPermission(ui.activity!!, *Permission.Group.STORAGE)) {
                    // The picked image comes back to UserUI under its PHOTO_REQUEST_GALLERY code.
                    ui.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ui.PHOTO_REQUEST_GALLERY)
                } else {
                    XXPermissions.with(ui.activity!!).permission(*Permission.Group.STORAGE).request(AvatarGalleryPermission(this))
                }
            } catch (e: Exception) {
            }

        }
    }
}
