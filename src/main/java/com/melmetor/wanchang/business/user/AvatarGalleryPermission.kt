/*
 * Once the permission library reports a grant, opens the system image picker from the fragment
 * with PHOTO_REQUEST_GALLERY, so the returned result carries that request code.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.provider.MediaStore

import com.hjq.permissions.OnPermission

class AvatarGalleryPermission(private val listener: AvatarChooseListener) : OnPermission {
    override fun hasPermission(granted: List<String>, isAll: Boolean) {
        listener.ui.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), listener.ui.PHOTO_REQUEST_GALLERY)
    }

    override fun noPermission(denied: List<String>, quick: Boolean) {

    }
}
