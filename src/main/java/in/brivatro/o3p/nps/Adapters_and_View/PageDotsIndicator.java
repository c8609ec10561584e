/*
 * Draws one dot per page of a ViewPager and keeps the current page's dot selected. setViewPager
 * must be called first: it registers this view as the pager's page-change listener and builds the
 * dots, and later calls read the pager's adapter count. Page events update currentPage and the
 * dots, then pass on to the listener given to setOnPageChangeListener, because this view takes the
 * pager's own listener slot.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import in.brivatro.o3p.nps.R;

/**
 * A row of dots, one for each page of a ViewPager, the current page's dot selected. It takes the
 * pager's page changes and passes them on to the listener given to setOnPageChangeListener.
 */
public class PageDotsIndicator extends LinearLayout implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public PageDotsIndicator(Context context) {
        this(context, null);
    }

    public PageDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // setOnPageChangeListener holds a single listener, so this replaces any listener set on
        // the pager before.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager runs first so viewPager is set before setCurrentItem uses it.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // A pager with no adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // This is 8 dp in pixels. At density 2.0 that gives 16 px dots with 8 px margins on every
        // side, so each dot takes 32 px of the row.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.page_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
        markCurrentPage();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // currentPage is set here as well as in onPageSelected, so the dots follow this call
        // directly.
        currentPage = item;
        markCurrentPage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        markCurrentPage();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private void markCurrentPage() {
        // Exactly one child is selected when currentPage is in range; an out-of-range page selects
        // none.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentPage);
        }
    }
}
