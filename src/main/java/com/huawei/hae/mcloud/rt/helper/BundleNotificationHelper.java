/*
 * Posts an upgrade notification whose tap opens DialogActivity with the alias and path arrays. The
 * same notification id and request code are used on every call, so a new call replaces the
 * previous notification and its extras.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.huawei.hae.mcloud.rt.activity.DialogActivity;
import com.huawei.hae.mcloud.rt.utils.Constants;

/**
 * bundle 升级通知（id 1000），点击后由 DialogActivity 询问下载或安装
 */
public class BundleNotificationHelper {

    private static final String CHANNEL_ID = "mcloud_bundle_upgrade";

    private BundleNotificationHelper() {
    }

    /**
     * @param upgrade true：安装 bundlePath 中已下载的文件；false：下载 serviceAlias 对应的 bundle
     */
    public static void showUpgradeNotification(Context context, String[] serviceAlias, String[] bundlePath,
            boolean upgrade) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("upgrade", upgrade);
        intent.putExtra("serviceAlias", serviceAlias);
        intent.putExtra("bundlePath", bundlePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap always carries the latest arrays. FLAG_IMMUTABLE stops the
        // receiver from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Constants.UPGRADE_NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0 a notification needs a channel. Creating an existing channel again does
        // not add a second one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bundle upgrade",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system download icon when the app has no icon resource.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_sys_download_done)
                .setContentTitle("Bundle upgrade")
                .setContentText((upgrade ? "Tap to install " : "Tap to download ") + serviceAlias.length
                        + " upgraded bundle(s)")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        nm.notify(Constants.UPGRADE_NOTIFY_ID, builder.build());
    }
}
