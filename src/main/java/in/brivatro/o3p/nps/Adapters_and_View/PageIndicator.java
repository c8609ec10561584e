package in.brivatro.o3p.nps.Adapters_and_View;

import android.support.v4.view.ViewPager;

/**
 * Contract for a page indicator bound to a ViewPager that also listens for its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager paramViewPager);

    void setViewPager(ViewPager paramViewPager, int paramInt);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);

    void setCurrentItem(int paramInt);

}
