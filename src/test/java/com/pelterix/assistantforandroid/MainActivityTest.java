/*
 * Robolectric tests of MainActivity covering the three tabs and their link with the pager, the
 * System page's CPU and memory text, key handling, and the AppRater prompt over several launches.
 * Each launch() builds a fresh activity inside the same test, so the "apprater" preferences carry
 * the launch count from one launch to the next.
 */
package com.pelterix.assistantforandroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public SdCard sdCard = new SdCard();

    /**
     * Idles the main looper after setup so that work posted during startup has run before the test
     * looks.
     */
    MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsThreeTabsKeptInStepWithThePager() {
        MainActivity activity = launch();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        assertEquals(3, actionBar.getTabCount());
        assertEquals("System", actionBar.getTabAt(0).getText());
        assertEquals("Files", actionBar.getTabAt(1).getText());
        assertEquals("Apps", actionBar.getTabAt(2).getText());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdLayout).getVisibility());
        // This first launch is stored as a count of one.
        assertEquals(1, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));

        // Selection runs both ways: choosing a tab moves the pager, and changing the page moves
        // the selected tab.
        actionBar.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        MainActivity activity = launch();
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void systemPageShowsCpuAndMemoryReadAgainOnResume() {
        // With 500 MB available out of 2000, the page is expected to show 2000 − 500 = 1500 MB
        // used.
        WidgetTest.memory(500, 2000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The CPU figure depends on the host's /proc/stat, so only its format is checked, with one
        // to three digits.
        assertTrue(((TextView) activity.findViewById(R.id.txtCpu)).getText().toString().matches("CPU usage : \\d{1,3}%"));
        assertEquals("Memory used : 1500 MB", ((TextView) activity.findViewById(R.id.txtMemUsed)).getText().toString());
        assertEquals("Memory free : 500 MB", ((TextView) activity.findViewById(R.id.txtMemFree)).getText().toString());

        WidgetTest.memory(800, 2000);
        // The pause and resume reads memory again: 800 free out of 2000 leaves 1200 used.
        controller.pause().resume();
        assertEquals("Memory used : 1200 MB", ((TextView) activity.findViewById(R.id.txtMemUsed)).getText().toString());
        assertEquals("Memory free : 800 MB", ((TextView) activity.findViewById(R.id.txtMemFree)).getText().toString());
    }

    @Test
    public void rateDialogFromTheThirdLaunchOpensTheStorePage() {
        launch();
        launch();
        // Two launches stay below the threshold of three.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Rate on the third launch's dialog opens the store details page for the app's own
        // package.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelterix.assistantforandroid", store.getDataString());

        // reset clears the recorded dialog, so a null below means that no new dialog was shown.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainAndNoThanksNever() {
        launch();
        launch();
        launch();
        // Later leaves the flag unset, so launch four asks again; No thanks sets it, so launch
        // five does not.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.reset();
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
