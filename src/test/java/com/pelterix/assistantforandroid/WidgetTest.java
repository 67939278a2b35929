/*
 * Robolectric tests of the home-screen widget. Before each test, a widget is added through the
 * shadow AppWidgetManager while the shadow ActivityManager reports 500 MB free of 2000 MB. Each
 * test then runs the update service, the boost button or a tap, and reads back the text and
 * progress values from the widget's views. After each click the main looper is idled so that work
 * posted by the click has run before the asserts. Timer threads are found by comparing the live
 * threads with a snapshot taken before the service started.
 */
package com.pelterix.assistantforandroid;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {
    /**
     * The home screen's part: an update for the provider reaches each of its widgets, and the last
     * one is kept, as the system keeps it to rebuild the widget when the home screen restarts.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Static, so it outlives a single test; a test that rebuilds from it must first trigger a
         * provider-wide update.
         */
        static RemoteViews last;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            last = views;
            // Forwarding to the per-id overload makes widgets made by createWidget receive the
            // views too, which is what getViewFor later returns.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widgetId;

    /** Sets the memory info that the host's ActivityManager reports. */
    static void memory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // There are 1048576 bytes in a MB, so 500 becomes 524288000 availMem.
        mi.availMem = availMb * 1048576L;
        mi.totalMem = totalMb * 1048576L;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    int progress(int id) {
        return ((ProgressBar) widgets.getViewFor(widgetId).findViewById(id)).getProgress();
    }

    /** Rebuilds the widget from the last update, as a restarted home screen does, and taps it. */
    void tapRebuiltWidget(int id) {
        WidgetHost.last.apply(app, null).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The Timer threads alive now that were not in before, once as many as expected or after 2 s. */
    static Set<Thread> timersSince(Set<Thread> before, int expected) throws InterruptedException {
        Set<Thread> added = new HashSet<>();
        // The check runs at least once. It stops when the count matches or after 100 passes of 20
        // ms, about 2 s. The set is rebuilt on each pass because timer threads may still be
        // starting or ending.
        for (int i = 0; i < 100 && (i == 0 || added.size() != expected); i++) {
            Thread.sleep(20);
            added.clear();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Unnamed java.util.Timer threads are named "Timer-" plus a number.
                if (thread.getName().startsWith("Timer-") && !before.contains(thread)) added.add(thread);
            }
        }
        return added;
    }

    @Before
    public void addWidget() {
        memory(500, 2000);
        widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    @Test
    public void serviceFillsTheReadouts() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyWidgetProvider.UpdateService.class.getName(), service.getComponent().getClassName());
        // The broadcast is sticky, so a receiver registered after it was sent still gets level 80
        // of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        Robolectric.buildService(MyWidgetProvider.UpdateService.class, service).create().startCommand(0, 1);
        // The loop waits up to 250 × 20 ms = 5 s for the memory readout to fill. It then idles the
        // looper for any posted view updates.
        for (int i = 0; i < 250 && text(R.id.widgMemUsg).isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();

        // Used memory is 2000 − 500 = 1500 MB, and 1500 / 2000 gives 75 on the bar. The battery
        // bar is asserted at 100 − 80 = 20.
        assertEquals("1500M", text(R.id.widgMemUsg));
        assertEquals(75, progress(R.id.progressBarMem));
        assertEquals("80%", text(R.id.widgBatUsg));
        assertEquals(20, progress(R.id.progressBarBat));
        // The CPU reading varies between runs, so the test checks only its range and that the text
        // matches the bar.
        int cpu = progress(R.id.progressBarCpu);
        assertTrue(cpu >= 0 && cpu <= 100);
        assertEquals(cpu + "%", text(R.id.wigdProusage));

        tapRebuiltWidget(R.id.relativeLayout1);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartReplacesTheTimerAndStopEndsIt() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<MyWidgetProvider.UpdateService> service =
                Robolectric.buildService(MyWidgetProvider.UpdateService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, timersSince(before, 1).size());
        service.destroy();
        // Destroying the service must end its timer thread.
        assertEquals(0, timersSince(before, 0).size());
    }

    @Test
    public void batteryTextReadsFullLowOrPercent() {
        MyWidgetProvider.UpdateService service = Robolectric.buildService(MyWidgetProvider.UpdateService.class).get();
        String[] shown = new String[3];
        int[] levels = {100, 10, 11};
        for (int i = 0; i < 3; i++) {
            // The static level is set directly. The values 100, 10 and 11 bracket the "Full" and
            // "Low" cases against the plain percentage.
            MyWidgetProvider.UpdateService.level = levels[i];
            View view = service.buildUpdate(app).apply(app, null);
            shown[i] = ((TextView) view.findViewById(R.id.widgBatUsg)).getText().toString();
        }
        assertEquals(Arrays.asList("Full", "Low", "11%"), Arrays.asList(shown));
    }

    @Test
    public void boostKillsOtherProcessesAndReportsTheMemoryReleased() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.other";
        other.pkgList = new String[]{"com.example.other"};
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = app.getPackageName();
        // One foreign process and the app's own. The assert below expects the foreign package to
        // be the one killed.
        shadowOf(am).setProcesses(Arrays.asList(other, own));
        // The reading is taken at 500 MB free, then free memory rises to 800. The expected release
        // is 800 − 500 = 300 MB.
        ReadUsages.readMemUsage(app);
        memory(800, 2000);
        // Clearing the started services makes the later check see only the restart caused by the
        // boost.
        shadowOf(app).clearStartedServices();

        widgets.getViewFor(widgetId).findViewById(R.id.btnWidgetBoost).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        Intent toast = shadowOf(app).getNextStartedActivity();
        assertEquals("300 MB memory released", toast.getStringExtra("MSG"));
        // Right after the boost, the readouts are asserted as zeroed.
        assertEquals("0M", text(R.id.widgMemUsg));
        assertEquals("0%", text(R.id.wigdProusage));
        assertEquals(MyWidgetProvider.UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Launched with the boost's intent, ToastActivity must show the MSG text in a toast and
        // finish itself.
        ToastActivity shown = Robolectric.buildActivity(ToastActivity.class, toast).setup().get();
        assertEquals("300 MB memory released",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString());
        assertTrue(shown.isFinishing());

        // The boost button rebuilt from the kept views must still start ToastActivity.
        tapRebuiltWidget(R.id.btnWidgetBoost);
        assertEquals(ToastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheApp() {
        widgets.getViewFor(widgetId).findViewById(R.id.relativeLayout1).performClick();
        shadowOf(getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity context.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
