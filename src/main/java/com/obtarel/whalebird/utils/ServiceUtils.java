/*
 * Schedules a repeating alarm that starts a given service at a fixed interval, and cancels it.
 * Both methods build their PendingIntent through pollingIntent, so a stop matches the alarm only
 * when it gets the same class and action as the start.
 */
package com.obtarel.whalebird.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again and again at a fixed interval through the alarm manager, and stops it.
 */
public class ServiceUtils {

    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = pollingIntent(context, cls, action);
        // The first start fires right away, then repeats every interval. ELAPSED_REALTIME does not
        // wake a sleeping device, and the system may batch repeats, so the timing is not exact.
        // Multiplying by 1000L keeps large second counts from overflowing an int.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                seconds * 1000L, pendingIntent);
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = pollingIntent(context, cls, action);
        // Cancels every alarm whose intent matches this one, with the same component and action.
        manager.cancel(pendingIntent);
        // Also stops an instance that is running at that moment.
        context.stopService(new Intent(context, cls));
    }

    private static PendingIntent pollingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent per class and action.
        // FLAG_IMMUTABLE is needed on newer Android versions.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
