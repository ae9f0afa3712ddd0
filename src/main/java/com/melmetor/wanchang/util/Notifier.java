/*
 * Turns incoming chat and system messages into alerts: a status-bar notification with a badge
 * count when the app is in the background, plus a throttled vibration and ringtone. init must run
 * first, because it fills the context and system-service fields that every other method reads;
 * before it, the clear and cancel methods do nothing and the senders throw. Each onNewMsg checks
 * the user's message setting, then posts through the two-argument sendNotification, which builds
 * the notification and then wakes the screen, and then calls vibrateAndPlayTone. lastNotifiyTime
 * is shared by vibrate and vibrateAndPlayTone, so either one restarts the five-second quiet window
 * that vibrateAndPlayTone checks.
 */
package com.melmetor.wanchang.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melmetor.wanchang.APP;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.business.common.MainUI;
import com.melmetor.wanchang.business.message.MessageDetailUI;
import com.melmetor.wanchang.model.ChatSystem;
import com.melmetor.wanchang.model.Msg;
import com.melmetor.wanchang.other.Constants;
import com.melmetor.wanchang.util.badge.BadgeUtil;

import java.util.HashSet;

public class Notifier {
    private static final String TAG = "notify";
    /**
     * Notification ID used when sendNotification is called with isForeground true;
     * cancelNotificaton does not clear it.
     */
    protected static int foregroundNotifyID = 0x16d;
    /**
     * ID for background alerts: the one both onNewMsg paths post under and the one
     * cancelNotificaton removes.
     */
    protected static int notifyID = 0x155;
    protected Context appContext;
    protected String packageName;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    /**
     * Service time of the last sound or vibration. It starts at 0, so the first alert is throttled
     * only if the service time itself is below 5000.
     */
    protected long lastNotifiyTime;
    /**
     * Fetched lazily by vibrateAndPlayTone and reused, so a tone that is still playing is not
     * restarted.
     */
    Ringtone ringtone = null;
    protected HashSet<String> fromUsers = new HashSet<String>();
    /**
     * Passed to BadgeUtil as the badge count; resetNotificationCount sets it back to 1.
     */
    protected int notificationNum = 1;
    protected NotificationManager notificationManager = null;
    /**
     * Created in init. Each posted notification acquires it with a 5000 ms timeout, so the screen
     * wakes briefly and the lock then releases itself.
     */
    private PowerManager.WakeLock mWakelock;

    /**
     * Removes every notification this app has posted; does nothing until init has set
     * notificationManager.
     */
    public void clearAllNoti() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Stores the context and looks up the notification, audio, vibrator and power services,
     * returning this so that creation and init can be chained. SCREEN_DIM_WAKE_LOCK combined with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not only keeps it on.
     */
    public Notifier init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = appContext.getApplicationInfo().packageName;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) appContext
                .getSystemService(Context.POWER_SERVICE);
        mWakelock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "target");
        return this;
    }

    /**
     * 重置通知计数
     */
    public void reset() {
        try {
            // The count is reset before the cancel, so even if cancelling throws, the next
            // notification starts from 1 with no remembered senders.
            resetNotificationCount();
            cancelNotificaton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void resetNotificationCount() {
        notificationNum = 1;
        fromUsers.clear();
    }

    void cancelNotificaton() {
        if (notificationManager != null) {
            notificationManager.cancel(notifyID);
        }
    }

    /**
     * synchronized so that two messages arriving together cannot interleave the notification, the
     * wake lock and the throttle timestamp. The tray notification is posted only when the app is
     * not in the foreground or the app's back flag is set; sound and vibration are attempted in
     * both cases.
     */
    public synchronized void onNewMsg(Msg message) {
        if (!SpManager.Companion.getInstance().isMsgNotifyAllowed()) {
            return;
        }
        // 判断app是否在后台
        if (!MyUtil.INSTANCE.isAppRunningForeground(appContext) || APP.Companion.getInstance().getFlagBack()) {
            LogUtil.e("tag", "app is running in backgroud");
            sendNotification(message, false);
        }
        try {
            vibrateAndPlayTone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the Msg overload, but the resulting notification opens the main screen rather
     * than a message detail.
     */
    public synchronized void onNewMsg(ChatSystem.DataBean message) {
        if (!SpManager.Companion.getInstance().isMsgNotifyAllowed()) {
            return;
        }
        // 判断app是否在后台
        if (!MyUtil.INSTANCE.isAppRunningForeground(appContext) || APP.Companion.getInstance().getFlagBack()) {
            sendNotification(message, false);
        }
        try {
            vibrateAndPlayTone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送通知
     *
     * @param message
     * @param isForeground
     */
    protected void sendNotification(Msg message, boolean isForeground) {
        // Builds and posts first, then wakes the screen; the acquire has its own catch, so a
        // wake-lock failure does not affect the notification already posted.
        sendNotification(message, isForeground, true);

        try {
            mWakelock.acquire(5000l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sendNotification(ChatSystem.DataBean message, boolean isForeground) {
        sendNotification(message, isForeground, true);

        try {
            mWakelock.acquire(5000l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送通知栏提示
     *
     * @param msg
     * @param isForeground
     * @param fromViewMessage
     */
    protected void sendNotification(Msg msg, boolean isForeground, boolean fromViewMessage) {
        // Builds an alert with a fixed title and text whose tap opens MessageDetailUI for this
        // message's sn, then replaces any earlier alert. On Android O and later, a notification
        // needs a channel, so the channel is created on every call; creating one whose ID already
        // exists does not add a second channel. At low importance the system shows the alert
        // without sound, leaving audio to vibrateAndPlayTone.
        PackageManager pm = appContext.getPackageManager();
        String appname = (String) pm.getApplicationLabel(appContext.getApplicationInfo());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel("消息通知", "消息", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("消息");
            notificationManager.createNotificationChannel(notificationChannel);

            Intent notifyIntent = new Intent(appContext, MessageDetailUI.class);
            // IS_CHAT is true only when sn is neither null nor empty; for example, sn "" gives
            // false, with an empty EXTRA_DATA.
            notifyIntent.putExtra(Constants.INSTANCE.getIS_CHAT(), !TextUtils.isEmpty(msg.getSn()));
            notifyIntent.putExtra(Constants.INSTANCE.getEXTRA_DATA(), msg.getSn());
            // CLEAR_TOP closes any activities above an existing MessageDetailUI in the task, so
            // the tap lands on that instance.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT: the intent can be sent once, after which tapping
            // does nothing. FLAG_UPDATE_CURRENT puts this message's extras into a pending intent
            // still untapped from an earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext,
                    0, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "消息通知");
            builder.setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("新消息提醒")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            // Clears every notification this app has posted before showing the new one, so only
            // the latest alert stays in the tray.
            notificationManager.cancelAll();
            Notification notification = builder.build();
            // Both onNewMsg paths pass false, so they post under notifyID; notificationNum is
            // passed for both count arguments.
            if (isForeground) {
                BadgeUtil.sendBadgeNotification(notification, foregroundNotifyID, appContext, notificationNum, notificationNum);
            } else {
                BadgeUtil.sendBadgeNotification(notification, notifyID, appContext, notificationNum, notificationNum);
            }
        } else {

            // Before O there are no channels, so this branch builds the same intent and content
            // with the builder that takes no channel ID.
            Intent notifyIntent = new Intent(appContext, MessageDetailUI.class);
            notifyIntent.putExtra(Constants.INSTANCE.getIS_CHAT(), !TextUtils.isEmpty(msg.getSn()));
            notifyIntent.putExtra(Constants.INSTANCE.getEXTRA_DATA(), msg.getSn());
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext,
                    0, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    appContext)
                    .setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("新消息提醒")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Notification notification = mBuilder.build();
            if (isForeground) {
                BadgeUtil.sendBadgeNotification(notification, foregroundNotifyID, appContext, notificationNum, notificationNum);
            } else {
                BadgeUtil.sendBadgeNotification(notification, notifyID, appContext, notificationNum, notificationNum);
            }
        }
    }

    /**
     * 发送通知栏提示
     *
     * @param msg
     * @param isForeground
     * @param fromViewMessage
     */
    protected void sendNotification(ChatSystem.DataBean msg, boolean isForeground, boolean fromViewMessage) {
        PackageManager pm = appContext.getPackageManager();
        String appname = (String) pm.getApplicationLabel(appContext.getApplicationInfo());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel("消息通知", "消息", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("消息");
            notificationManager.createNotificationChannel(notificationChannel);

            // Opens MainUI with the boolean extra system set to true, carrying nothing from the
            // message itself.
            Intent notifyIntent = new Intent(appContext, MainUI.class);
            notifyIntent.putExtra("system", true);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Without FLAG_UPDATE_CURRENT, a matching pending intent that has not yet been used is
            // returned as it is; its extras are identical here anyway.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext,
                    0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "消息通知");
            builder.setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("新消息提醒")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            notificationManager.cancelAll();
            Notification notification = builder.build();
            if (isForeground) {
                BadgeUtil.sendBadgeNotification(notification, foregroundNotifyID, appContext, notificationNum, notificationNum);
            } else {
                BadgeUtil.sendBadgeNotification(notification, notifyID, appContext, notificationNum, notificationNum);
            }
        } else {

            // Pre-O path: same MainUI intent and content, built without a channel.
            Intent notifyIntent = new Intent(appContext, MainUI.class);
            notifyIntent.putExtra("system", true);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext,
                    0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    appContext)
                    .setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("新消息提醒")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Notification notification = mBuilder.build();
            if (isForeground) {
                BadgeUtil.sendBadgeNotification(notification, foregroundNotifyID, appContext, notificationNum, notificationNum);
            } else {
                BadgeUtil.sendBadgeNotification(notification, notifyID, appContext, notificationNum, notificationNum);
            }
        }
    }

    /**
     * Vibrates once without checking the user's vibration setting or the throttle, but still
     * records the time, so vibrateAndPlayTone stays quiet for the following 5 * 1000 of service
     * time.
     */
    public void vibrate() {
        try {
            lastNotifiyTime = TimeManager.getInstance().getServiceTime();
            // 如果为静音模式，不震动
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }

            //自定义震动效果
            long[] pattern = new long[]{0, 180, 80, 120};
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 声音和震动提示有新消息
     */
    public void vibrateAndPlayTone() {
        // 为了避免频繁震动，造成声音和震动的干扰，判断上次通知的时间，需要大于5秒
        if ((TimeManager.getInstance().getServiceTime() - lastNotifiyTime) < 5 * 1000) {
            return;
        }

        try {
            // The timestamp is taken before the silent-mode check, so a message received in silent
            // mode still starts a new quiet window.
            lastNotifiyTime = TimeManager.getInstance().getServiceTime();

            // 如果为静音模式，不震动
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }

            //判断是否开启震动通知
            if (SpManager.Companion.getInstance().isVirNotifyAllowed()) {
                //自定义震动效果
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
            }

            //判断是否开启声音通知
            if (SpManager.Companion.getInstance().isSoundNotifyAllowed()) {
                // The ringtone is fetched once and cached; if the system returns none, the method
                // ends here and the lookup is retried on the next message.
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
                    if (ringtone == null) {
                        return;
                    }
                }

                // A tone already playing is left to finish rather than being restarted.
                if (!ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
