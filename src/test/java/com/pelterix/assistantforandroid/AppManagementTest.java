/*
 * Robolectric tests of the Apps tab. The setup installs five fake packages on the shadow package
 * manager, opens MainActivity on its third tab and waits until the AppManagement fragment has
 * built its list. The tests then drive the rows, the option bar and the uninstall button, check
 * the AppInfo screen reached from a row's info icon, and check the double back press that leaves
 * the app. The system-flagged package and the one with no installer are expected to be left out,
 * so three rows appear.
 */
package com.pelterix.assistantforandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagementTest {
    /**
     * Epoch milliseconds used as every fake package's install and update times; the tests expect
     * them rendered in year-month-day form.
     */
    static final long MAY_6_2024 = 1714996800000L, JUNE_7_2025 = 1749297600000L;

    /**
     * Creates /mnt/sdcard before each test and afterwards removes what it added.
     */
    @Rule
    public SdCard sdCard = new SdCard();

    ShadowPackageManager packages;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    AppManagement apps;

    /**
     * Registers a package with version 2.1 / 21 and the two fixed times, then records its
     * installer. Passing a null installer leaves the package with none, and FLAG_SYSTEM in flags
     * marks it as a system app.
     */
    void install(String packageName, String label, String installer, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.firstInstallTime = MAY_6_2024;
        info.lastUpdateTime = JUNE_7_2025;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
        getApplication().getPackageManager().setInstallerPackageName(packageName, installer);
    }

    @Before
    public void openAppsTab() throws InterruptedException {
        packages = shadowOf(getApplication().getPackageManager());
        install("com.example.zeta", "Zeta", "com.android.vending", 0);
        install("com.example.banana", "banana", "com.android.vending", 0);
        install("com.example.apple", "Apple", "com.android.vending", 0);
        install("com.example.system", "System app", "com.android.vending", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.sideloaded", "Sideloaded", null, 0);
        getApplication().getPackageManager().setInstallerPackageName(getApplication().getPackageName(), "com.android.vending");

        // setup() drives the activity through create, start and resume before the tab is chosen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tab index 2 is Apps; selecting it moves the pager so that the AppManagement fragment is
        // attached and can be found below.
        activity.getActionBar().getTabAt(2).select();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppManagement) apps = (AppManagement) f;
        }
        // Waits at most 250 × 20 ms, about 5 s, for listView to be set. The main looper is idled
        // after each real-time sleep so that work posted to it can run.
        for (int i = 0; i < 250 && apps.listView == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // One more idle after listView appears lets the list lay out the rows that the tests read
        // with getChildAt.
        shadowOf(getMainLooper()).idle();
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The order ignores case, so lowercase banana lands between Apple and Zeta; a case-sensitive
     * order would put it last.
     */
    @Test
    public void listsUserAppsSortedByNameIgnoringCase() {
        ListView list = apps.listView;
        assertEquals(3, list.getCount());
        assertEquals("Apple", text(list.getChildAt(0), R.id.list_text));
        assertEquals("banana", text(list.getChildAt(1), R.id.list_text));
        assertEquals("Zeta", text(list.getChildAt(2), R.id.list_text));
        assertEquals("Install : 2024-05-06", text(list.getChildAt(0), R.id.txtInst));
        assertEquals("Update : 2025-06-07", text(list.getChildAt(0), R.id.txtUpd));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ImageItem)).getDrawable());
    }

    @Test
    public void uninstallsCheckedAppsAndReloadsOnResume() {
        ListView list = apps.listView;
        list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        list.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, apps.optionLy.getVisibility());
        // Tapping Apple's name toggles Apple back off. The bar stays visible because Zeta is still
        // checked, and only Zeta's delete request follows.
        list.getChildAt(0).findViewById(R.id.list_text).performClick();
        assertEquals(View.VISIBLE, apps.optionLy.getVisibility());

        // One ACTION_DELETE is expected per checked app; the null check below proves that none was
        // sent for Apple.
        apps.myButton.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.zeta", delete.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The package is removed before the result is delivered, as the system would do after
        // uninstalling, so the reload sees two apps.
        packages.deletePackage("com.example.zeta");
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, apps.optionLy.getVisibility());
        // The list count changes only after this pause and resume cycle, which rebuilds the list
        // from the package manager.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, apps.listView.getCount());
        assertEquals("banana", text(apps.listView.getChildAt(1), R.id.list_text));
    }

    /**
     * The bar follows the number of checked apps: it appears at one and hides again at zero.
     */
    @Test
    public void uncheckingTheLastAppHidesTheBar() {
        View box = apps.listView.getChildAt(1).findViewById(R.id.checkBox1);
        box.performClick();
        assertEquals(View.VISIBLE, apps.optionLy.getVisibility());
        box.performClick();
        assertEquals(View.GONE, apps.optionLy.getVisibility());
    }

    @Test
    public void infoIconOpensAppInfo() {
        apps.listView.getChildAt(0).findViewById(R.id.imgInfo).performClick();
        // Handed on as the system does: parcelled, so the App comes without its icon.
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfo.class.getName(), show.getComponent().getClassName());

        // AppInfo is built from a parcelled copy of the intent, so it has to fetch the icon again
        // by package name.
        AppInfo info = Robolectric.buildActivity(AppInfo.class, AppTest.throughParcel(show, Intent.CREATOR)).setup().get();
        assertEquals("Apple", ((TextView) info.findViewById(R.id.txtName)).getText().toString());
        assertEquals("com.example.apple", ((TextView) info.findViewById(R.id.txtPackage)).getText().toString());
        assertEquals("2.1", ((TextView) info.findViewById(R.id.txtVName)).getText().toString());
        assertEquals("21", ((TextView) info.findViewById(R.id.txtVCode)).getText().toString());
        assertEquals("2024-05-06", ((TextView) info.findViewById(R.id.txtInstall)).getText().toString());
        assertEquals("2025-06-07", ((TextView) info.findViewById(R.id.txtupdate)).getText().toString());
        assertNotNull(((ImageView) info.findViewById(R.id.imageView)).getDrawable());

        // After the package is deleted, that lookup has nothing to find, so the image view is left
        // without a drawable.
        packages.deletePackage("com.example.apple");
        info = Robolectric.buildActivity(AppInfo.class, AppTest.throughParcel(show, Intent.CREATOR)).setup().get();
        assertNull(((ImageView) info.findViewById(R.id.imageView)).getDrawable());
    }

    /**
     * The first back press only shows a warning toast; a second one finishes the activity.
     */
    @Test
    public void backTwiceLeaves() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
