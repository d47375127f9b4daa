/*
 * Main screen: a four-page ViewPager of pages built by CalendarFragment, NotesFragment,
 * TimelineFragment and SettingsFragment, with icon-only tabs, a banner ad and the shared
 * BaseActivity behavior. The launching intent can choose the starting tab. A page change that
 * begins settling straight from idle triggers BaseActivity.showInterstitial, and each resume calls
 * schedulePrompt so that a pending rate dialog can appear. linkToStore opens the app's store page,
 * with a web fallback.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends BaseActivity implements CalendarFragment.OnFragmentInteractionListener, NotesFragment.OnNotesFragmentListener, SettingsFragment.OnSettingsFragmentListener, TimelineFragment.OnFragmentInteractionListener {

    /**
     * Tab index from the launching intent's "fragment" extra, 0 when the extra is absent.
     */
    protected int fragmentIndex;
    protected int notificationId;
    protected Toolbar toolbar;
    /**
     * Static so other code can reach the toolbar title; each new MainActivity replaces it in
     * onCreate.
     */
    protected static TextView titleText;
    private CustomViewPager viewPager;
    private SectionsPagerAdapter adapter;

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by tab position; onCreate gives tab i the icon in entry i, so this order must
         * match the cases in getItem.
         */
        private int[] tabIcons = new int[4];

        private Activity activity;

        public SectionsPagerAdapter(MainActivity context, FragmentManager fm) {
            super(fm);
            // initialize resource identifiers for the tab icons
            tabIcons[0] = R.drawable.ic_menu_calendar;
            tabIcons[1] = R.drawable.ic_menu_notes;
            tabIcons[2] = R.drawable.ic_menu_graph;
            tabIcons[3] = R.drawable.ic_menu_settings;

            activity = context;
        }

        /**
         * @param position
         * @return a Fragment corresponding to one of the
         * sections/tabs/pages.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 return null, and getCount keeps the pager within that
            // range. Each fragment gets the outer activity's tracker, and only the settings page
            // also gets the Firebase instance.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CalendarFragment.newInstance(activity, tracker);
                    break;
                case 1:
                    fragment = NotesFragment.newInstance(activity, tracker);
                    break;
                case 2:
                    fragment = TimelineFragment.newInstance(activity, tracker);
                    break;
                case 3:
                    fragment = SettingsFragment.newInstance(activity, tracker, firebaseAnalytics);
                    break;
            }
            return fragment;
        }

        /**
         * @return the number of pages to display.
         */
        @Override
        public int getCount() {
            // Must equal the length of tabIcons and the number of cases in getItem, because
            // onCreate sets one icon per tab.
            return 4;
        }

        /**
         * @param position
         * @return the title of the selected page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // With no titles, the tabs that onCreate sets up show icons only.
            return null;
        }

    }


    public void linkToStore(View view) {
        // Tries the store app's market scheme first; if no activity can handle it, the catch opens
        // the web store page for the same package.
        Uri uri = Uri.parse("market://details?id=" + AppConstants.packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + AppConstants.packageName)));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fragmentIndex = intent.getIntExtra("fragment", 0);
        notificationId = intent.getIntExtra("notificationId", 0);

        setContentView(R.layout.activity_main);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.app_name);


        this.adapter = new MainActivity.SectionsPagerAdapter(this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.

        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.setAdapter(this.adapter);

        // 0 means the first tab, which is already the default. Higher values call setCurrentItem
        // after the adapter is set, so the index is valid, and before the listener is added, so
        // this jump shows no ad.
        if (fragmentIndex > 0) {
            viewPager.setCurrentItem(fragmentIndex);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastState = -1;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager scroll states are 0 idle, 1 dragging and 2 settling. lastState is -1
                // only after idle, so the ad shows when settling starts straight from idle, as on
                // a tab tap, and not after a finger drag, which passes through state 1 first.
                if (lastState == -1 && state == 2) {
                    showInterstitial();
                }
                lastState = state;
                // A return to idle resets the marker so that the next settle from idle is caught.
                if (state == 0) {
                    lastState = -1;
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

        });

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter, so the icons are set afterwards;
        // the loop assumes the tab count matches the tabIcons length.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(adapter.tabIcons[i]);
        }

        final AdView adView = (AdView) findViewById(R.id.adMainBanner);
        // The banner becomes visible only once an ad loads, and it is removed from the layout if
        // loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void  onResume() {
        super.onResume();
        // Runs on every resume, after BaseActivity.onResume has restarted the session timing.
        schedulePrompt(this);

    }
}
