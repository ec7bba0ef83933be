/*
 * Builds the home screen's three swipeable tabs (recordings, location lookup and settings) and
 * wires them to a sliding tab strip. onCreate fills the shared tabs list; onViewCreated hands it
 * to HomePagerAdapter, which creates each page's fragment by position, and to the tab colorizer,
 * which reads each tab's indicator color. The host activity can switch paging on or off, and
 * forwards back presses through handleBack. handleBack finds the live settings fragment by the tag
 * that FragmentPagerAdapter gives each page. An intent extra can open the settings tab directly.
 */
package com.app.autocallrecorder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder.views.CustomViewPager;
import com.app.autocallrecorder.views.slidingtabs.SlidingTabLayout;
import com.app.autocallrecorder_pro.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private SlidingTabLayout tabLayout;
    /**
     * Holds exactly three entries, built in onCreate. The adapter, the page titles and the tab
     * colorizer all index into this list by page position.
     */
    private List<TabInfo> tabs = new ArrayList<>();
    /**
     * Stays null until onViewCreated runs. handleBack and setPagingEnabled check for that.
     */
    public CustomViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first means the list always holds three tabs, even if onCreate runs again on
        // the same instance.
        tabs.clear();
        tabs.add(new TabInfo(getString(R.string.recording), -1, 0,false));
        tabs.add(new TabInfo(getString(R.string.location), -1, 0,false));
        tabs.add(new TabInfo(getString(R.string.settings), -1, 0,false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter uses the child fragment manager, so the page fragments are nested in this
        // fragment. getPageFragment must search that same manager.
        viewPager = (CustomViewPager) view.findViewById(R.id.activity_home_vw_fragments);
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.activity_home_lyt_sliding_tabs);
        tabLayout.setViewPager(viewPager);
        // A limit of 3 covers all three pages, so every page fragment stays attached. This lets
        // getPageFragment find the settings page even when another tab is showing.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                // Every tab stores -1, which as an ARGB int is 0xFFFFFFFF, so the indicator is
                // opaque white on all tabs.
                return tabs.get(i).getIndicatorColor();
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change re-applies the saved language. The choice is read from the
                // "PREF_LANGUAGE_POSTION" preference and defaults to index 0.
                MainActivity.setLocale(getContext(),PrefHelper.getInt(getContext(),"PREF_LANGUAGE_POSTION",0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Position 2 is the AppState settings page. This runs after the adapter is set, so the
        // pager can jump there straight away.
        if(getActivity().getIntent().getBooleanExtra("open_setting",false))
        {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Returns true on every call, so the caller always lets back through to this fragment.
     */
    public boolean isBackAllowed() {
        return true;
    }

    /**
     * Only page 2, the settings tab, is forwarded the back press. Always returns true, so the caller treats back as
     * handled on every page.
     */
    public boolean handleBack() {
        if (viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case 2:
                    Fragment fragment = getPageFragment(viewPager, 2);
                    if (fragment instanceof AppState) {
                        ((AppState) fragment).onBackPressed();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Does nothing before onViewCreated has set viewPager, so the call is simply dropped at that
     * point.
     */
    public void setPagingEnabled(boolean isEnable) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(isEnable);
        }
    }

    /**
     * Returns null if the adapter has not yet created the page at that position in the child
     * fragment manager.
     */
    public Fragment getPageFragment(ViewPager viewPager, int currentSelectedTab) {
        final String fragmentTag = makeFragmentTag(viewPager.getId(), currentSelectedTab);
        return getChildFragmentManager().findFragmentByTag(fragmentTag);
    }


    /**
     * Builds the same tag format that FragmentPagerAdapter gives its pages. For example, a pager
     * id of 7 and position 2 give "android:switcher:7:2".
     */
    private static String makeFragmentTag(int viewPagerId, int position) {
        return "android:switcher:" + viewPagerId + ":" + position;
    }

    /**
     * Serves pages from the tabs list. FragmentPagerAdapter calls getItem only when no fragment
     * with that position's tag exists yet.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }


    }


    /**
     * Keeps a tab's title and colors. The fragment it creates depends only on the position passed
     * in, not on any field.
     */
    static class TabInfo {
        private final CharSequence mTitle;
        private final int indicatorColor;
        private final int dividerColor;

        TabInfo(CharSequence title, int indicatorColor, int dividerColor, boolean allowScrolling) {
            this.mTitle = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
        }

        /**
         * getCount is 3, so only positions 0 to 2 are asked for. Any other position returns null.
         */
        Fragment createFragment(int position) {
            if (position == 0) {
                return RecordedFragment.newInstance();
            } else if (position == 1) {
                return LocationFragment.newInstance();
            } else if (position == 2) {
                return AppState.newInstance();
            }
            return null;
        }

        CharSequence getTitle() {
            return mTitle;
        }

        int getIndicatorColor() {
            return indicatorColor;
        }

    }
}
