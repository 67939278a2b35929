/*
 * Drives a home-screen widget that shows CPU, memory and battery use. onUpdate starts
 * UpdateService and wires the widget's taps. The service registers a receiver for battery
 * broadcasts, storing the values in static fields, and a Timer redraws the widget at once and then
 * every 15 seconds from ReadUsages figures. A tap comes back to this provider as a MAIN or BOOST
 * broadcast. MAIN opens MainActivity. BOOST runs BoostMemory.startBoost, stops the service, shows
 * a ToastActivity message, draws zeroed readings and starts the service again.
 */
package com.pelterix.assistantforandroid;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

public class MyWidgetProvider extends AppWidgetProvider {
    public static class UpdateService extends Service {
        /**
         * Static and written by the battery receiver, then read by buildUpdate on the Timer
         * thread. Both stay 0 until the first battery broadcast arrives.
         */
        static float level = 0;
        static float scale = 0;
        Timer timer;
        BroadcastReceiver batteryReceiver;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onStart(Intent intent, int startid) {
            readBatteryUsage();
            // Runs immediately and then every 15000 ms. Each onStart replaces the Timer and the
            // battery receiver of the start before, and onDestroy ends both.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    RemoteViews updateViews = buildUpdate(UpdateService.this);

                    ComponentName thisWidget = new ComponentName(
                            UpdateService.this, MyWidgetProvider.class);

                    AppWidgetManager manager = AppWidgetManager
                            .getInstance(UpdateService.this);
                    manager.updateAppWidget(thisWidget, updateViews);

                }
            }, 0, 15000);

        }

        @Override
        public void onDestroy() {
            // Together with the unregister below, this ends the periodic redraws and the battery
            // updates of the current start.
            timer.cancel();
            unregisterReceiver(batteryReceiver);
            super.onDestroy();
        }

        public RemoteViews buildUpdate(Context context) {

            ReadUsages.readMemUsage(context);
            ReadUsages.readProcUsage();

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            // Sums system and user CPU, truncates the sum to an int, takes its absolute value and
            // caps it at 100. For example, 63.7 + 48.9 = 112.6 becomes 112 and then 100.
            int cpuUsage = Math.abs((int) (ReadUsages.sysPro.doubleValue() + ReadUsages.userPro.doubleValue()));

            if (cpuUsage > 100)
                cpuUsage = 100;
            int memUsage = (int) ReadUsages.memUsed;

            int memAll = (int) ReadUsages.memFree + (int) ReadUsages.memUsed;
            // Example: 1500 used and 500 free give 1500 / 2000 * 100 = 75. If both are 0, the
            // division is NaN and Math.round returns 0.
            int memUsagePercent = Math.round(memUsage / (float) memAll * 100);

            // Every update replaces the widget's views, so the taps are wired again each time.
            new MyWidgetProvider().setTaps(context, views);
            views.setProgressBar(R.id.progressBarCpu, 100, cpuUsage, false);
            views.setProgressBar(R.id.progressBarMem, 100, memUsagePercent,
                    false);
            // The bar is filled with 100 minus the level, so a level of 80 fills 20. Before the
            // first battery broadcast, the level of 0 fills the whole bar.
            views.setProgressBar(R.id.progressBarBat, 100,
                    (100 - (int) level), false);

            views.setTextViewText(R.id.wigdProusage, String.valueOf(cpuUsage)
                    + "%");
            views.setTextViewText(R.id.widgMemUsg, String.valueOf(memUsage)
                    + "M");
            // A level of 100 shows "Full", 10 or below shows "Low" (including 0 before any
            // broadcast), and any other level shows, for example, "80%".
            if (level == 100)
                views.setTextViewText(R.id.widgBatUsg, "Full");
            else if (level <= 10)
                views.setTextViewText(R.id.widgBatUsg, "Low");
            else
                views.setTextViewText(R.id.widgBatUsg, String.valueOf((int) level) + "%");

            return views;
        }

        /**
         * ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the latest
         * battery state soon after registering. Removing the old receiver first keeps a single
         * registration across repeated starts.
         */
        private void readBatteryUsage() {
            if (batteryReceiver != null)
                unregisterReceiver(batteryReceiver);
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // getIntExtra falls back to -1 when the extra is missing.
                    level = intent.getIntExtra("level", -1);
                    scale = intent.getIntExtra("scale", -1);

                }
            };
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Starting the service from every onUpdate is harmless when it already runs, because
        // onStart replaces its Timer and receiver.
        context.startService(new Intent(context, UpdateService.class));
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        ComponentName watchWidget = new ComponentName(context,
                MyWidgetProvider.class);
        setTaps(context, remoteViews);
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    }

    /**
     * A tap on the widget sends MAIN and a tap on its Boost button sends BOOST.
     */
    void setTaps(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.relativeLayout1,
                getPendingSelfIntent(context, "MAIN"));
        views.setOnClickPendingIntent(R.id.btnWidgetBoost,
                getPendingSelfIntent(context, "BOOST"));
    }

    /**
     * Makes an explicit broadcast to this provider class carrying the given action. Request code
     * and flags are both 0. The two actions differ, so MAIN and BOOST still yield separate
     * PendingIntents rather than one reused intent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts, such as APPWIDGET_UPDATE reaching
        // onUpdate, before the custom MAIN and BOOST actions are checked.
        super.onReceive(context, intent);
        if ("BOOST".equals(intent.getAction())) {
            BoostMemory.startBoost(context);
            context.stopService(new Intent(context, UpdateService.class));
            Intent toastIntent = new Intent(context, ToastActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toastIntent.putExtra("MSG", ReadUsages.readMemUsage(context) + " MB memory released");
            context.startActivity(toastIntent);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            setTaps(context, views);
            // updateAppWidget replaces the whole view, so the CPU and battery bars and the battery
            // text fall back to their layout defaults until the restarted service redraws them.
            views.setProgressBar(R.id.progressBarMem, 100, 0, false);
            views.setTextViewText(R.id.wigdProusage, "0%");
            views.setTextViewText(R.id.widgMemUsg, "0M");

            ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, views);
            // Restarting the service resumes the 15-second redraws, which replace these zeros with
            // fresh readings.
            context.startService(new Intent(context,
                    UpdateService.class));

        }
        if ("MAIN".equals(intent.getAction())) {
            // FLAG_ACTIVITY_NEW_TASK is required because this receiver's context is not an
            // Activity.
            Intent mainIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }
}
