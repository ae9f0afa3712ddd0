/*
 * Outcome of the camera permission request that AvatarChooseListener makes. It reaches the screen
 * through chooser.ui to continue the capture.
 */
package com.melmetor.wanchang.business.user

import com.hjq.permissions.OnPermission

/**
 * Camera capture starts on any grant, even when isAll is false.
 */
class AvatarCameraPermission(private val chooser: AvatarChooseListener) : OnPermission {
    override fun hasPermission(granted: List<String>, isAll: Boolean) {
        chooser.ui.selectPicFromCamera()
    }

    /**
     * Denial leaves the avatar unchanged without telling the user.
     */
    override fun noPermission(denied: List<String>, quick: Boolean) {
    }
}
