/*
 * Keeps a long job running in the foreground. Each start ensures the channel exists, posts an
 * indeterminate progress notification and holds a shared partial wake lock until the service is
 * destroyed. The static helpers let other code post progress or completion notifications on the
 * same channel; tapping one brings the main activity to the front.
 */
package com.elviria.videostudio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.PowerManager;

public class ExportService extends Service {
    static final String CH = "export";
    /**
     * Static, so it is created once and shared by every start of the service.
     */
    static PowerManager.WakeLock wl;

    static void channel(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(CH) == null) {
            NotificationChannel ch = new NotificationChannel(CH, "مهام جارية (تصدير/تفريغ)", NotificationManager.IMPORTANCE_LOW);
            ch.setShowBadge(false);
            nm.createNotificationChannel(ch);
        }
    }

    static Notification build(Context c, int pct, String text, boolean done) {
        Intent it = new Intent(c, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pi = PendingIntent.getActivity(c, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = new Notification.Builder(c, CH)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(done ? "MQ Studio" : ("MQ Studio • جارٍ العمل " + pct + "%"))
                .setContentText(text).setContentIntent(pi).setOnlyAlertOnce(true).setShowWhen(false);
        if (done) b.setAutoCancel(true);
        else b.setOngoing(true).setProgress(100, pct, pct <= 0);
        return b.build();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        channel(this);
        startForeground(1, build(this, 0, "جارٍ العمل…", false), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        if (wl == null) wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "studio:export");
        // The isHeld check stops repeated starts from stacking acquires; the 14,400,000 ms timeout
        // ends the hold even if onDestroy never runs.
        if (!wl.isHeld()) wl.acquire(4 * 60 * 60 * 1000L); // حدّ 4 ساعات
        return START_STICKY;
    }
    @Override public void onDestroy() {
        // The timeout may already have released the lock, so release only while it is held.
        if (wl != null && wl.isHeld()) wl.release();
        super.onDestroy();
    }
    @Override public IBinder onBind(Intent intent) { return null; }
}
