/*
 * Groups three Bluetooth permission names from the Android Manifest into one public static string
 * array.
 */
package com.melmetor.wanchang.constants.permission;

import android.Manifest;

public class PermissionCollectConstants {

    public static String[] bluetoothPermissons = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_PRIVILEGED};

}
