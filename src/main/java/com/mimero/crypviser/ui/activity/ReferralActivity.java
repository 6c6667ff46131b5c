/*
 * Shows the user's referral statistics and lets them share an invitation link. onCreate registers
 * for EventBus events, binds views, shows a non-cancellable progress dialog and starts a 60-second
 * timeout. It then reuses a cached invite URL from preferences or asks FirebaseHelper to create
 * one, and requests the referral snapshot for Reg.accName. Three events answer on the main thread:
 * the snapshot (invite count, then the PaidUserAndTotalCVTRewarded worker), the dynamic link, and
 * the pie-chart event (paid count and CVT amount). The empty-snapshot branch or the pie-chart
 * event cancels the timer and reveals the layout; if the timer fires first, an alert finishes the
 * activity.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.firebase.FirebaseHelper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.asynctask.PaidUserAndTotalCVTRewarded;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ReferralActivity extends MyBaseActivity {

    /**
     * 30,000 ms times 2 gives 60,000 ms, the wait before the no-connection alert is shown.
     */
    public static final int CONNECTION_TIMEOUT = 30_000 * 2;  // 60 sec
    /**
     * Stays 0 until a ShowPieChartEvent arrives, and is passed to ReferralProgram as CVT_AMOUNT.
     */
    float cvtAmount = 0;
    /**
     * Static, so it is shared by all instances; initAndScheduleTimer cancels whatever timer an
     * earlier instance left scheduled.
     */
    private static Timer timer;
    @Bind(R.id.tvUserRefProg)
    CustomTextView tvUserRefProg;
    @Bind(R.id.tvInvitedByCount)
    CustomTextView tvInvitedByCount;
    @Bind(R.id.tvPaid)
    CustomTextView tvPaid;
    @Bind(R.id.tvShare)
    CustomTextView tvShare;
    @Bind(R.id.piechart)
    PieChart piechart;
    @Bind(R.id.btSendLink)
    CustomTextView btSendLink;
    @Bind(R.id.referral_layout)
    LinearLayout referralLayout;
    /**
     * Set to null by destroyProgressView, which turns later show or destroy calls into no-ops.
     */
    private ProgressView _progressView = null;
    /**
     * Filled from the cached preference or from a successful dynamic-link event; while it is null,
     * sendInvitation returns without sharing.
     */
    private Uri mInvitationUrl;

    @OnClick(R.id.btSendLink)
    public void setBtSendLink() {
      sendInvitation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupActionBar(toolbar, R.string.invite, true);

        // Registering before any Firebase request is made means result events posted later are
        // delivered to this instance.
        EventBus.getDefault().register(this);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        initProgressView();
        showProgressView();
        initAndScheduleTimer();
        // An empty value, the default, means no link has been cached yet, so a new one has to be
        // created.
        String mStrInviteUrl = CVPreferenceStore.getInstance(this).getStringPref("INVITE_URL", "");
        if (mStrInviteUrl.equals("")) {
            FirebaseUser currentUser;
            if ((currentUser = FirebaseHelper.getFirebaseCurrntUser()) != null) {
                // The link arrives later as a GetDynamicLinkEvent, which enables btSendLink only
                // if the task succeeded.
                FirebaseHelper.createLink(currentUser, this);
            } else {
                // No link is requested in this case, so mInvitationUrl stays null and sharing does
                // nothing.
                Log.e("Refer", "signInAnonymously FIREBASE LOGIN ERROR");
            }
        }else {
            btSendLink.setEnabled(true);
            mInvitationUrl = Uri.parse(mStrInviteUrl);
        }
        // The result comes back as a GetDataSnapshotEvent.
        FirebaseHelper.getDataSnapshotFromFirebase(Reg.accName);
    }

    /**subscribe to Firebase userRefernce and get notified**/
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.GetDataSnapshotEvent mEvenet) {
        // MAIN_ORDERED delivery runs this on the main thread, so the views can be updated
        // directly.
        DataSnapshot mDataSnapshot = mEvenet.dataSnapshot;
        if(mDataSnapshot.exists()) {
            // Each child of the snapshot counts as one invited user; a snapshot with three
            // children shows "3".
            int invitedByCount = (int) mDataSnapshot.getChildrenCount();
            tvInvitedByCount.setText("" + invitedByCount);
            // The worker reports back through ShowPieChartEvent, which closes the dialog and timer
            // in this branch; the weak reference keeps it from holding the activity alive.
            new PaidUserAndTotalCVTRewarded(new WeakReference<>(this)).start();
        }else{//if not data found at FIREBASE
            // No further event follows in this branch, so the timer is stopped and the layout
            // revealed here.
            cancelTimer();
            destroyProgressView();
            referralLayout.setVisibility(View.VISIBLE);
            // The counts are read back from the views' text, so both views must hold integer text
            // at this point.
            int invitedByCount = Integer.parseInt(tvInvitedByCount.getText().toString());
            int paidCount = Integer.parseInt(tvPaid.getText().toString());
            // The reward hint is only shown when at least one user was invited and none has paid.
            if (invitedByCount >= 1 && paidCount == 0) {
                tvShare.setText(R.string.grab_cvt_reward_referral_program);
            }
            tvShare.setVisibility(View.VISIBLE);
            setSpanableString();
        }
    }
    // show the progress bar;
    private void showProgressView() {
        if (_progressView!=null) {
            _progressView.show();
        }
    }
    //init progress bar;..
    private void initProgressView() {
        _progressView = new ProgressView(this);
        _progressView.setCancelable(false);//disable progress view dismiss.
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(getString(R.string.loading));
    }

    //dismiss progress bar.
    final void destroyProgressView() {
        if (_progressView != null) {
            _progressView.destroy();
            _progressView = null;
        }
    }
    //init Timer//
    private void initAndScheduleTimer() {
        // Cancelling first keeps at most one pending timeout at a time.
        cancelTimer();
        Timber.v("Referral timer init");

        timer = new Timer();
        Timber.v("Referral_ timer schedule");

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the dialog and alert
                // work is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Timber.v("Referral timer not cancelled yet ");
                    //show the alert to user.
                    destroyProgressView();
                    // Pressing OK finishes the activity.
                    UIUtils.showCustomAlertWithOk_Yes(ReferralActivity.this, contact -> finish(),
                            R.string.no_internet_connected_message, R.string.ok, R.string.app_name);
                });
            }
        }, CONNECTION_TIMEOUT);
    }
    //cancel timer
    private void cancelTimer() {
        if (timer != null) {
            Timber.v("Referral cancel the timer");
            // Cancelling discards the scheduled task if it has not run yet.
            timer.cancel();
            timer = null;
        }
    }

    /** check wheather Task is Successufl or not, get the invitation link.**/
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.GetDynamicLinkEvent mEvent) {
        Task<ShortDynamicLink> task =  mEvent.task;
        // On success the short link is kept, the button enabled and the link cached so later
        // visits skip creating one; on failure the button is disabled.
        if (task.isSuccessful()) {
            mInvitationUrl = task.getResult().getShortLink();
            btSendLink.setEnabled(true);
            CVPreferenceStore.getInstance(this).setStringPref("INVITE_URL", mInvitationUrl.toString());
        } else {btSendLink.setEnabled(false);}
    }

    /**Added the Pie Chart and paid user and CVT rewarded**/
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(FirebaseHelper.ShowPieChartEvent mEvent){
        // Cancelling before anything else stops the timeout alert from appearing after the data
        // has arrived.
        cancelTimer();
        referralLayout.setVisibility(View.VISIBLE);
        destroyProgressView();
        // Stored as text because setUpPieDiagram and the span's click handler parse the paid count
        // back from this view.
        tvPaid.setText(mEvent.paidCount+""+"");
        cvtAmount = mEvent.cvtAmount;
        btSendLink.setEnabled(true);
        setSpanableString();
        // The share of invited users who paid, as a percentage: 2 paid out of 4 invited gives 2 *
        // 100 / 4 = 50.
        float percentagePaidFromTotal = ((mEvent.paidCount * 100) / (Integer.parseInt(tvInvitedByCount.getText().toString())));
        setUpPieDiagram(percentagePaidFromTotal);
    }

    private void setSpanableString() {
        // The whole sentence is shown, and only the referral-program phrase inside it becomes a
        // tappable link.
        final String fullString = getResources().getString(R.string.invite_friends_to_crypviser_earn_bonus_and_join);
        SpannableStringBuilder spannable = new SpannableStringBuilder(fullString);
        String substr =  getResources().getString(R.string.user_referral_program);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                    // Colours the link text green and removes the default underline.
                    ds.setColor(getColor(R.color.colorGreen));
                    ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View view) {
                // Hands the link, if known, the invite and paid counts parsed from the views, and
                // cvtAmount to ReferralProgram.
                Intent intent = new Intent(ReferralActivity.this,ReferralProgram.class);
                if (mInvitationUrl != null) {
                    intent.putExtra("INVITE_URL",mInvitationUrl.toString());
                }
                intent.putExtra("INVITE_COUNT",Integer.parseInt(tvInvitedByCount.getText().toString()));
                intent.putExtra("PAID_COUNT",Integer.parseInt(tvPaid.getText().toString()));
                intent.putExtra("CVT_AMOUNT",cvtAmount);
                startActivity(intent);
            }
        }, fullString.indexOf(substr),fullString.indexOf(substr)+String.valueOf(substr).length(), 33);
        tvUserRefProg.setText(spannable);
        // LinkMovementMethod is what passes taps on the text view to the ClickableSpan.
        tvUserRefProg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //Setup the Initial Referral Pie Diagram
    private void setUpPieDiagram(float percentage) {
        // A zero percentage hides the chart and shows the share text instead.
        if(percentage!=0){
            piechart.setVisibility(View.VISIBLE);
            tvShare.setVisibility(View.GONE);
            // Colours are applied in entry order: green for the paid slice, light grey for the
            // rest.
            int[] colorClassArray = new int[]{getResources().getColor(R.color.colorGreen),getResources().getColor(R.color.color_grey_light)};
            ArrayList<Integer> colors = new ArrayList<Integer>();
            for (int i : colorClassArray) {
                colors.add(i);
            }
            ArrayList<PieEntry> entries = new ArrayList<>();
            // The label drops the fraction, so 66.7 is labelled "66%".
            PieEntry entry1 = new PieEntry(percentage, (int)percentage + "%");
            entries.add(entry1);
            float remeningPercentage = 100 - percentage;
            // At exactly 100 percent, no second, empty slice is added.
            if (percentage != 100) {
                PieEntry entry2 = new PieEntry(remeningPercentage, ((int)remeningPercentage+"%"));
                entries.add(entry2);
            }
            PieChart pieChart = (PieChart) findViewById(R.id.piechart);
            PieDataSet dataset = new PieDataSet(entries,"");
            dataset.setColors(colors);
            // Values are not drawn on the slices; the entry labels carry the percentages.
            dataset.setDrawValues(false);
            dataset.setValueFormatter((new PercentFormatter()));
            PieData data = new PieData(dataset);
            pieChart.setEntryLabelColor(Color.BLACK);
            pieChart.setUsePercentValues(true);
            pieChart.setData(data);
            pieChart.setRotationEnabled(false);
            pieChart.setDescription(null);
            pieChart.setDrawHoleEnabled(false);
            pieChart.getLegend().setEnabled(false);
        }else {
            piechart.setVisibility(View.GONE);
            int invitedByCount = Integer.parseInt(tvInvitedByCount.getText().toString());
            int paidCount = Integer.parseInt(tvPaid.getText().toString());
            // Same hint rule as the empty-snapshot branch: invited users exist but none has paid.
            if ((invitedByCount>=1) && (paidCount == 0)) {
                tvShare.setText(R.string.grab_cvt_reward_referral_program);
            }
            tvShare.setVisibility(View.VISIBLE);
        }
    }

    //Open a dialog to invite user

    public void sendInvitation() {
        // There is nothing to share until a link is known.
        if (mInvitationUrl == null) {
            return;
        }
        String invitationLink = mInvitationUrl.toString();

        try{
            // Formats the invite text with the account name and the link.
            String share =  getString(R.string.invite_string,
                    Reg.accName, invitationLink);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            // The chooser lets the user pick a sharing app; any exception while building or
            // starting it is printed and ignored.
            startActivity(Intent.createChooser(sharingIntent, ""));
        } catch(Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like Back, including the slide-out animation.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Setting the transition right after super.onBackPressed applies these animations to the
        // closing of this screen.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops late events from reaching a destroyed activity, cancelling the timer
        // stops its alert, and the dialog is dismissed along with the screen.
        EventBus.getDefault().unregister(this);
        cancelTimer();
        destroyProgressView();
        super.onDestroy();
    }

}
