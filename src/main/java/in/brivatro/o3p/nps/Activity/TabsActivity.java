/*
 * Sets up a three-page ViewPager of login, news and contact fragments and ties a TabLayout to it.
 * The TabLayout takes its tab labels from getPageTitle. tabTitles alone sets the page count and
 * the labels, so getItem's switch must cover the same number of positions.
 */
package in.brivatro.o3p.nps.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import in.brivatro.o3p.nps.Fragments.Contactus;
import in.brivatro.o3p.nps.Fragments.LoginFragment;
import in.brivatro.o3p.nps.Fragments.NewsFragment;
import in.brivatro.o3p.nps.R;

/**
 * The signed-out home: tabs for Login, News and Contact Us.
 */
public class TabsActivity extends AppCompatActivity {

    final String[] tabTitles = {"Login", "News", "Contact Us"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter keeps page fragments in the fragment manager once they are made, so
        // getItem runs only for a page that has no fragment yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LoginFragment();
                    case 1:
                        return new NewsFragment();
                    default:
                        // Position 2, and any position above it, lands here.
                        return new Contactus();
                }
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must come after setAdapter, because the tabs are built from the adapter's count and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
