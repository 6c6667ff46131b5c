/*
 * Shows the terms and conditions and the privacy policy as two swipeable tabs. Each tab is a
 * TermsAndConditionFragment that receives a local asset page under the "url" argument. The caller
 * chooses the opening tab with an int extra keyed by TermsAndConditionPage, which defaults to the
 * first tab.
 */
package com.mimero.crypviser.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.fragments.TermsAndConditionFragment;

import java.util.ArrayList;
import java.util.List;

public class TermsAndConditionActivity extends MyBaseActivity {

    /**
     * Intent extra key for the starting tab: 0 opens the terms and 1 the privacy policy, following
     * the order in which setupViewPager adds the fragments.
     */
    public static String TermsAndConditionPage = "terms_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        initViews();
    }

    private void initViews() {

        int pageIndex = getIntent().getIntExtra(TermsAndConditionPage, 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.mTabLayout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow closes the screen directly instead of going through the options
        // menu.
        toolbar.setNavigationOnClickListener(view -> finish());

        setupViewPager(viewPager);
        // The tabs are created from the adapter's pages, so setupViewPager must run first. The
        // next two lines expect exactly two tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.terms_and_conditions);
        tabLayout.getTabAt(1).setText(R.string.privacy_policy);

        viewPager.setCurrentItem(pageIndex);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        TermsAndConditionFragment tncFragment = new TermsAndConditionFragment();
        Bundle tncFragmentBundle = new Bundle();
        tncFragmentBundle.putString("url", "file:///android_asset/terms_and_condition.html");
        tncFragment.setArguments(tncFragmentBundle);
        adapter.addFrag(tncFragment);

        TermsAndConditionFragment pnFragment = new TermsAndConditionFragment();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("url", "file:///android_asset/privacy.html");
        pnFragment.setArguments(fragmentBundle);
        adapter.addFrag(pnFragment);

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds the fragments in insertion order, so a page position is simply the list index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation is applied only when the activity is really closing, not when it is
        // merely paused.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
