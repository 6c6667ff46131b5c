/*
 * Shows the user's referral invite link, referral and paid counts, and earned CVT with its euro
 * value, and lets the user share or copy the link. onCreate either fills everything from intent
 * extras at once, or reads a cached link from preferences, asks FirebaseHelper to create one if
 * none is cached, and requests the account's referral snapshot. Results come back as EventBus
 * events, handled on the main thread by the three on methods. A loading dialog and a 60-second
 * static timer cover the wait. The intent path, some of the events and onDestroy cancel the timer
 * and drop the dialog; if the timer fires first, an alert closes the activity.
 */
package com.mimero.crypviser.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.firebase.FirebaseHelper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.asynctask.PaidUserAndTotalCVTRewarded;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.fragments.TermsAndConditionFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ReferralProgram extends MyBaseActivity {
    /**
     * Set from the intent, from preferences or from a created short link; while it is null, copy
     * and send do nothing.
     */
    private Uri mInvitationUrl;
    /**
     * Milliseconds before the timer gives up waiting: 60000 ms is 60 seconds.
     */
    public static final int CONNECTION_TIMEOUT = 60000;
    /**
     * Static, so it is shared by all instances; initAndScheduleTimer cancels any previous timer
     * before making a new one.
     */
    private static Timer timer;
    @Bind(R.id.referral_program_layout)
    LinearLayout referralProgramLayout;
    @Bind(R.id.tvLink)
    CustomTextView tvLink;
    @Bind(R.id.tvCvtAmountInEuro)
    CustomTextView tvCvtAmountInEuro;
    @Bind(R.id.tvTermsCondition)
    CustomTextView tvTermsCondition;
    @Bind(R.id.tvHowTo)
    CustomTextView howTo;
    @Bind(R.id.tvCvtAmount)
    CustomTextView tvCvtAmount;
    @Bind(R.id.btSendLink)
    CustomTextView btSendLink;
    @Bind(R.id.tvReferrals)
    CustomTextView tvReferrals;
    @Bind(R.id.tvPaid)
    CustomTextView tvPaid;
    @Bind(R.id.btCopy)
    CustomTextView btCopy;
    @Bind(R.id.container)
    FrameLayout container;
    /**
     * Static flag checked and cleared in onBackPressed; while it is true, a back press restores
     * the referral layout and title.
     */
    public static boolean termConditionViewDestroy;
    /**
     * Null before initProgressView and after destroyProgressView, which is why both show and
     * destroy check for null.
     */
    private ProgressView _progressView = null;

    @OnClick(R.id.btSendLink)
    public void setBtSendLink() {
        sendInvitation();
    }

    @OnClick(R.id.btCopy)
    public void setBtCopy() {
        // Nothing is copied until a link has been obtained.
        if (mInvitationUrl == null) {
            return;
        }
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("INVITE_URL", mInvitationUrl.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_program);
        setupActionBar((Toolbar) findViewById(R.id.toolbar), R.string.referral_program, true);
        // Binding has to come after setContentView so the ids resolve. Registration comes before
        // the Firebase requests below so that the events answering them have a subscriber.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initProgressView();
        showProgressView();
        // The dialog and timer start on every path. The intent branch cancels both at once, while
        // the other branch leaves them running until an event arrives or the timeout fires.
        initAndScheduleTimer();

        // With extras present, all values come from the caller and no Firebase request is made;
        // missing counts and amount default to 0.
        if (getIntent().hasExtra("INVITE_URL")) {
            Timber.v("Referral_ intent has Invite URL");
            String inviteURl = getIntent().getStringExtra("INVITE_URL");
            int inviteCount = getIntent().getIntExtra("INVITE_COUNT", 0);
            int paidCount = getIntent().getIntExtra("PAID_COUNT", 0);
            float cvtAmount = getIntent().getFloatExtra("CVT_AMOUNT", 0f);
            tvReferrals.setText("" + inviteCount);
            tvPaid.setText("" + paidCount);
            setEarnedBalance(cvtAmount);
            tvLink.setText(inviteURl);
            mInvitationUrl = Uri.parse(inviteURl);
            cancelTimer();
            destroyProgressView();
            referralProgramLayout.setVisibility(View.VISIBLE);

        } else {
            Timber.v("Referral_ intent has no invite URL checking Shared Preference");
            final CVPreferenceStore pref = CVPreferenceStore.getInstance(this);
            // An empty string means no link is cached.
            String inviteURl = pref.getStringPref("INVITE_URL", "");
            if (inviteURl.equals("")) {
                Timber.v("Referral_ inviteURL is empty");
                FirebaseUser current = FirebaseHelper.getFirebaseCurrntUser();
                if (current != null) {
                    Timber.v("Referral_ firebase user is not null creating Link...");
                    // The resulting short link arrives later as GetDynamicLinkEvent. Without a
                    // signed-in user, only a log line is written and the send button state is left
                    // unchanged here.
                    FirebaseHelper.createLink(current, this);
                } else {
                    Timber.v("Referral_ signInAnonymously FIREBASE LOGIN ERROR");
                }

            } else {
                Timber.v("Referral_ inviteUrl is not empty");
                btSendLink.setEnabled(true);
                mInvitationUrl = Uri.parse(inviteURl);
                tvLink.setText(mInvitationUrl.toString());
            }
            // Requested whether or not a link was cached; its answer arrives as
            // GetDataSnapshotEvent.
            FirebaseHelper.getDataSnapshotFromFirebase(Reg.accName);
        }
        String fullText = getResources().getString(R.string.invite_users_and_earn_monthly_n15_of_their_subscription_fee_terms_conditions);
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        String per_15 = getResources().getString(R.string.per_15);
        String terms = getResources().getString(R.string.terms);
        // Styles the per_15 text green without underline; its click does nothing.
        ClickableSpan termsPerClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.colorGreen));
                ds.setUnderlineText(false);
            }
        };
        // Swaps the referral layout for the container and shows the bundled referral_program.html
        // terms page in a TermsAndConditionFragment. The fragment is pushed on the back stack so a
        // back press pops it and onBackPressed can restore the layout.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                referralProgramLayout.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                Fragment fragment = new TermsAndConditionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/referral_program.html");
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment,
                                "TermsAndConditionFragment")
                        .addToBackStack("TermsAndConditionFragment")
                        .commit();
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.term_and_conditions);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getColor(R.color.colorGreen));
                ds.setUnderlineText(false);
            }
        };
        // Both per_15 and terms must occur in fullText. Each span starts at the first occurrence
        // and covers the substring's length; for example, a match at index 40 of a 3-character
        // string covers 40 to 43.
        ssb.setSpan(termsPerClickableSpan, fullText.indexOf(per_15), fullText.indexOf(per_15) + String.valueOf(per_15).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(termsClickableSpan, fullText.indexOf(terms), fullText.indexOf(terms) + String.valueOf(terms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsCondition.setText(ssb);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A zero amount shows the euro value as the plain string 0, without a rate lookup. Otherwise
     * both values use two decimals in the default locale; for example, 12.5 CVT at a rate of 0.2
     * gives 12.50 CVT and 2.50 EUR.
     */
    private void setEarnedBalance(float cvtAmount) {
        String euroAmount = "0";
        if (cvtAmount == 0f) {
            cvtAmount = 0f;
        } else {
            euroAmount = calculateBalanceInEur(cvtAmount);
        }
        tvCvtAmount.setText(String.format("%.2f", cvtAmount) + " CVT");
        tvCvtAmountInEuro.setText(euroAmount + " EUR");
    }

    private String calculateBalanceInEur(float cvtAmount) {
        // The rate is BlockchainCache's current value, multiplied directly by the CVT amount.
        float rate = BlockchainCache.getInstance().getRate();
        float euroAmount = rate * cvtAmount;
        return String.format("%.2f", euroAmount);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the static timer stop later events and the timeout alert
        // from reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
        cancelTimer();
        destroyProgressView();
        super.onDestroy();
    }

    @OnClick({R.id.ivHelp, R.id.tvHowTo})
    public void openHowTo() {
        String how_to_url = getString(R.string.referral_how_to);
        // Opens the how-to address from the string resource in whichever app handles ACTION_VIEW.
        Intent inviteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(how_to_url));
        startActivity(inviteIntent);
    }

    private void showProgressView() {
        if (_progressView != null) {
            _progressView.show();
        }
    }

    private void initProgressView() {
        _progressView = new ProgressView(this);
        _progressView.setCancelable(false);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(getString(R.string.loading));
    }

    final void destroyProgressView() {
        if (_progressView != null) {
            _progressView.destroy();
            _progressView = null;
        }
    }


    /**
     * Builds a plain-text share message from the account name and link and shows a chooser with an
     * empty title; any exception is only printed.
     */
    public void sendInvitation() {
        if (mInvitationUrl == null) {
            return;
        }

        String invitationLink = mInvitationUrl.toString();
        try {
            String msg = getString(R.string.invite_string, Reg.accName, invitationLink);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(sendIntent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first, popping the terms fragment if one is on the back stack;
        // the flag then decides whether the layout and title are restored.
        super.onBackPressed();
        if (termConditionViewDestroy) {
            termConditionViewDestroy = false;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.referral_program);
            }
            referralProgramLayout.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
        // The slide animation is applied on every back press.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.GetDataSnapshotEvent dataSnapshotEvent) {
        Timber.v("Referral_ GetDataSnapshotEvent++");
        DataSnapshot dataSnapshot = dataSnapshotEvent.dataSnapshot;
        if (dataSnapshot.exists()) {
            Timber.v("Referral_ dataSnapshot exists is true");
            PaidUserAndTotalCVTRewarded paidUserAndTotalCVTRewarded = new PaidUserAndTotalCVTRewarded(new WeakReference<>(this));
            paidUserAndTotalCVTRewarded.start();
            // The long child count is cast to int for display.
            tvReferrals.setText("" + (int) dataSnapshot.getChildrenCount());

        } else {
            Timber.v("Referral_ dataSnapshot exists is false");
            cancelTimer();
            tvLink.setVisibility(View.VISIBLE);
            destroyProgressView();
            referralProgramLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task runs on the Timer's own thread, so the dialog and alert work is posted to the main
     * looper. It runs only if no cancelTimer call comes within CONNECTION_TIMEOUT, and the alert's
     * OK button finishes the activity.
     */
    private void initAndScheduleTimer() {
        cancelTimer();
        Timber.v("Referral_ timer init");
        timer = new java.util.Timer();
        Timber.v("Referral_ timer schedule");
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               Handler mainHandler = new Handler(Looper.getMainLooper());
                               mainHandler.post(() -> {
                                   Timber.v("Referral_ timer not cancelled yet ");
                                   destroyProgressView();
                                   UIUtils.showCustomAlertWithOk_Yes(ReferralProgram.this, contact -> {
                                       finish();
                                   }, R.string.no_internet_connected_message, R.string.ok, R.string.app_name);
                               });

                           }
                       }, CONNECTION_TIMEOUT
        );
    }

    /**
     * With no timer it only logs, so onCreate, the event handlers and onDestroy may each call it
     * without checking first.
     */
    private void cancelTimer() {
        if (timer != null) {
            Timber.v("Referral_ cancel the timer");
            timer.cancel();
            timer = null;
        } else {
            Timber.v("Referral_ timer is null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.GetDynamicLinkEvent dynamicLinkEvent) {
        Task<ShortDynamicLink> shortDynamicLinkTask = dynamicLinkEvent.task;
        if (shortDynamicLinkTask.isSuccessful()) {
            // Short link created
            mInvitationUrl = shortDynamicLinkTask.getResult().getShortLink();
            btSendLink.setEnabled(true);
            tvLink.setText(mInvitationUrl.toString());
            CVPreferenceStore.getInstance(this).setStringPref("INVITE_URL", mInvitationUrl.toString());
        } else {
            // Error
            btSendLink.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.ShowPieChartEvent showPieChartEvent) {
        Timber.v("Referral_ ShowPieChartEvent++");
        cancelTimer();
        destroyProgressView();
        referralProgramLayout.setVisibility(View.VISIBLE);
        setEarnedBalance(showPieChartEvent.cvtAmount);
        tvPaid.setText("" + showPieChartEvent.paidCount);
        btSendLink.setEnabled(mInvitationUrl != null);
    }
}
