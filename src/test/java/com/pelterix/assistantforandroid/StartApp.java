/*
 * Launches MainActivity under Robolectric and prints each action bar tab, marking the selected
 * one. It then prints the current pager page with the page count, followed by the text of every
 * TextView on the shown page, found by walking the view tree depth first.
 */
package com.pelterix.assistantforandroid;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, and prints what the screen holds. Not a test: run it
 * with "mvn -q test -Dtest=StartApp".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public SdCard sdCard = new SdCard();

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ActionBar actionBar = activity.getActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            System.out.println("Tab: " + tab.getText() + (tab == actionBar.getSelectedTab() ? "  (selected)" : ""));
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        System.out.println("Page shown: " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        printTexts(pager.getChildAt(pager.getCurrentItem()));
    }

    /**
     * Recurses only into ViewGroups. A TextView, which includes subclasses such as Button, prints
     * its text indented, and other leaf views print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
