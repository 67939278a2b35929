/*
 * Builds the app's main screen: three swipeable pages (system, files and apps) in a ViewPager,
 * kept in step with three action-bar tabs. Selecting a tab moves the pager, and swiping the pager
 * selects the matching tab. One interstitial ad is shared across the activity: tab selection and
 * the adapter's getItem show it when loaded, and its listener loads a new one after every close,
 * click or load failure. A banner ad sits in a layout that stays hidden until the banner loads.
 * Selecting the Files tab asks for external-storage write access, and a granted answer rebuilds
 * the adapter and returns to that page.
 */
package com.pelterix.assistantforandroid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends FragmentActivity {
    private String[] tabs = { "Top Rated", "Games", "Movies" };
    private ActionBar actionBar;
    LinearLayout adLayout;
    Intent fi;
    private ViewPager viewPager;
    /**
     * Shared by the ad listener, the tab listener and the adapter, so every show or reload in this
     * class acts on the same ad.
     */
    InterstitialAd interstitialAd;
    TabHost tabhost;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create the interstitial.
        interstitialAd = new InterstitialAd(MainActivity.this);
        // The Mobile Ads library needs the ad unit id set before loadAd is called, so the id is
        // read from resources first.
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_Ad_Id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        // Each callback starts a new load, so the next show has a fresh ad. A failed load starts
        // another one right away, with no delay between attempts.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

        });

        adLayout = (LinearLayout) findViewById(R.id.bannerAdLayout);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        AdView adView = new AdView(this);
        adView.setAdUnitId(this.getResources().getString(R.string.banner_Ad_Id));
        adView.setAdSize(AdSize.BANNER);
        // The layout stays GONE until onAdLoaded below shows it, so no empty banner space appears
        // while no ad has arrived.
        adLayout.setVisibility(View.GONE);
        adView.loadAd(adRequest2);
        adLayout.addView(adView);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }

        });

        AppRater.app_launched(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);

        // With only three pages, a limit of 3 keeps every page's fragment alive once created, so
        // swiping back and forth does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tab.TabListener is the listener who responds to tab click.

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The pager's onPageSelected then selects this same tab again. That arrives at the
                // empty onTabReselected, so the two listeners do not keep calling each other.
                viewPager.setCurrentItem(tab.getPosition());
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // Index 1 is the Files tab, the only tab that triggers the permission check.
                if (tab.getPosition() == 1)
                    checkPermissions();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // Adding 3 tabs to the Actionbar.
        actionBar.addTab(actionBar
                .newTab()
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setText("System")

                .setTabListener(tabListener)); // add listener to tab selection
        actionBar.addTab(actionBar.newTab()
                .setIcon(android.R.drawable.ic_menu_gallery).setText("Files")
                .setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab()
                .setIcon(android.R.drawable.ic_menu_manage).setText("Apps")
                .setTabListener(tabListener));

        // Covers the other direction: a swipe selects the tab at the same index, so tab order must
        // match page order in getItem.
        viewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // changes the tab when swipe to a different ViewPager
                        // page
                        getActionBar().setSelectedNavigationItem(position);

                    };

                });

        DemoCollectionPagerAdapter mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(mDemoCollectionPagerAdapter);
    }

    /**
     * Returns true when write access is already granted. Otherwise it starts the system prompt
     * with request code 100 and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
            return false;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the request was interrupted
        if (requestCode == 100 && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A new adapter makes the pager create its pages again now that the permission is
                // granted.
                DemoCollectionPagerAdapter mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(
                        getSupportFragmentManager());
                viewPager.setAdapter(mDemoCollectionPagerAdapter);
                // Replacing the adapter puts the pager back on page 0, so this call returns it to
                // the Files page the user had selected.
                viewPager.setCurrentItem(1);
            }
        }
    }


    /**
     * Builds a new fragment for positions 0, 1 and 2: Performance, FileManger and AppManagement.
     * Each creation also shows the interstitial when it is loaded, or starts loading it otherwise.
     * Any other position returns null, but getCount limits the pager to 0..2.
     */
    public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (i == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
                fragment = new Performance();
            }
            if (i == 1) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
                fragment = new FileManger();
            }
            if (i == 2) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
                fragment = new AppManagement();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }
    }

    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated
            // properly.
            View rootView = inflater.inflate(R.layout.activity_main, container,
                    false);

            return rootView;
        }
    }

    private long lastBackTime = 0;

    /**
     * Returns true for the Back key, consuming it, so it never reaches the default handling that
     * would finish this activity; the pages handle Back themselves. Other keys, such as volume,
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
