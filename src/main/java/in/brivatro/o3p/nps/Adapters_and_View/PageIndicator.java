/*
 * Declares a page indicator attached to a ViewPager, optionally at a start page, that forwards
 * page events and refreshes on data changes.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setCurrentItem(int item);

}
