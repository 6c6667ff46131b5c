/*
 * Checks the About screen reached from the account tab: the version label, each external link and
 * the privacy entry. Every tap goes through opens, which drains earlier started activities so the
 * returned intent is the one that tap produced. Links are expected as ACTION_VIEW intents carrying
 * a URL. Privacy is an explicit intent to TermsAndConditionActivity, which is built from that
 * intent to check which pager page it opens on.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.TermsAndConditionActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;
import com.mimero.crypviser.ui.settings.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: About from the account page: version, the website and social links, privacy opening on its
 * tab (the terms screen itself: account/TermsJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        RootActivity activity = launch();
        createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        click(activity, R.id.mTvUserAbout);
        waitFor("about", () -> activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof AboutFragment);
        assertEquals("Version 2.1.0 (246)", ((TextView) activity.findViewById(R.id.mTvVersion)).getText().toString());

        assertEquals("https://vendor.example/", opens(activity, R.id.mTvUrl).getDataString());
        assertEquals(activity.getString(R.string.facebook_url), opens(activity, R.id.mIvFacebook).getDataString());
        assertEquals(activity.getString(R.string.youtube_url), opens(activity, R.id.mIvYoutube).getDataString());

        Intent privacy = opens(activity, R.id.mTvPrivacy);
        assertEquals(TermsAndConditionActivity.class.getName(), privacy.getComponent().getClassName());
        // Robolectric only records the start, so the terms activity is built here from the
        // captured intent.
        TermsAndConditionActivity terms = org.robolectric.Robolectric.buildActivity(TermsAndConditionActivity.class, privacy).setup().get();
        ViewPager pages = terms.findViewById(R.id.mViewPager);
        // Page index 1, the second page, must be selected by the intent, since a ViewPager
        // otherwise starts at index 0.
        assertEquals(1, pages.getCurrentItem());
        terms.finish();

        // Back from About must return to the account page.
        click(activity, R.id.mBack);
        waitForTop(activity, UserAccountFragment.class);
    }

    /** Taps the view and returns the activity it starts. */
    static Intent opens(Activity activity, int id) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The empty-bodied loop above removes every recorded start, so a stale intent cannot be
        // returned for this tap.
        click(activity, id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", started != null);
        // An implicit intent, one with no component, must be a view action; explicit intents are
        // returned unchecked for the caller to inspect.
        if (started.getComponent() == null) assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }
}
