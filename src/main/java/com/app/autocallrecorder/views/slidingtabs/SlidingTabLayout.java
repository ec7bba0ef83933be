/*
 * Builds one equal-width TextView tab per adapter page and keeps the tab strip and the pager in
 * step both ways. A tab's click sets the pager's current item. The pager's scroll and select
 * events come back through InternalPageChangeListener, which moves TabStrip's indicator, scrolls
 * the selected tab into view and then forwards each event to the listener given by
 * setOnPageChangeListener. TabStrip holds the indicator's position and offset and draws the line
 * itself in onDraw.
 */
package com.app.autocallrecorder.views.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above a ViewPager: one tab per page, titled by the adapter's page title. Tapping
 * a tab selects its page, and a line under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Lets callers pick the indicator colour for each page position; with none set, the line is
     * white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view; it holds the tabs and draws the indicator.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The strip fills the width when the tabs fit, and scrolls sideways with no bar when they
        // don't.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    // Receives the pager's events after the strip has followed them
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The pager's adapter must be set first, because its count and titles build the tabs; calling
     * this again clears the old tabs before adding new ones.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Padding of 16 density-independent pixels; at density 2.0 that is 32 pixels on every
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            // A final copy of the loop index, so each tab's click selects its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the strip's width.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new InternalPageChangeListener());
        // Marks and underlines the pager's current page at once, before any page event arrives.
        tabStrip.moveTo(pager.getCurrentItem(), 0f);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset runs from 0 at this position towards 1 at the next page, so the indicator
            // slides along with the finger.
            tabStrip.moveTo(position, positionOffset);
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.moveTo(position, 0f);
            View tab = tabStrip.getChildAt(position);
            // getChildAt returns null for a position with no tab; otherwise the view scrolls so
            // that the tab's left edge sits at its left edge.
            if (tab != null)
                smoothScrollTo(tab.getLeft(), 0);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator would never be
            // drawn.
            setWillNotDraw(false);
            // The indicator is 3 density-independent pixels thick.
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            // Only the tab at this position is selected, which lets tab views style the current
            // page.
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).setSelected(i == position);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            // There is no tab here, for example before setViewPager adds any, so nothing is drawn.
            if (tab == null)
                return;
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            // Between two pages the line is drawn part way towards the next tab
            if (offset > 0f && next != null) {
                // Both edges are interpolated: with this tab at 0–100, the next tab at 100–200 and
                // an offset of 0.25, left becomes 25 and right becomes 125.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // The colour is taken from the base position rather than the next one, so it only
            // switches once the position changes.
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            // Drawn as a band along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
