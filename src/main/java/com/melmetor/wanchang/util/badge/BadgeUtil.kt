/*
 * Sets the count on a notification and posts it under notifyId.
 */
package com.melmetor.wanchang.util.badge

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

object BadgeUtil {
    /** Posts the notification with [count] as its number, which launchers show as the badge. */
    @JvmStatic fun sendBadgeNotification(notification: Notification, notifyId: Int, ctx: Context, number: Int, count: Int) {
        // The passed notification itself is changed, and posting again under the same notifyId
        // replaces the shown one, so the count updates in place.
        notification.number = count
        (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notifyId, notification)
    }
}
