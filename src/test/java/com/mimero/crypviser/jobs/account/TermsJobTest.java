/*
 * Checks the terms link on the landing screen. The click's intent is read from Robolectric's
 * started-activity record, and that intent is used to build TermsAndConditionActivity. assertPage
 * then checks, for tab 0 and after switching to tab 1, the URL the WebView loaded and the text of
 * the matching asset file.
 */
package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.TermsAndConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Job: read the terms from the landing screen: terms first, privacy in the second tab. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {

    @Test
    public void readTerms() throws Exception {
        RootActivity root = launch();
        click(root, R.id.tv_termAndConditionsTextView);
        // Robolectric records a started activity rather than running it, so the intent is taken
        // from the shadow and the activity is built by hand below.
        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), started.getComponent().getClassName());

        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class, started).setup().get();
        // Idling lets pending main-thread work run, so the pager's current fragment has a view
        // before assertPage reads its WebView.
        idle();
        TabLayout tabs = terms.findViewById(R.id.mTabLayout);
        assertEquals(terms.getString(R.string.terms_and_conditions), tabs.getTabAt(0).getText().toString());
        assertEquals(terms.getString(R.string.privacy_policy), tabs.getTabAt(1).getText().toString());
        assertPage(terms, "terms_and_condition.html", "Terms and conditions");
        ((ViewPager) terms.findViewById(R.id.mViewPager)).setCurrentItem(1);
        idle();
        assertPage(terms, "privacy.html", "Privacy policy");
    }

    /** The WebView of the current tab shows this page of the app's assets, which holds the title. */
    private static void assertPage(TermsAndConditionActivity terms, String asset, String title) throws Exception {
        ViewPager pager = terms.findViewById(R.id.mViewPager);
        WebView page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.mWebView);
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = terms.getAssets().open(asset)) {
            // The asset is decoded as UTF-8 and must contain the title literally; a title split by
            // markup would fail here.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(title));
        }
    }
}
