package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.ReferralActivity;
import com.mimero.crypviser.ui.activity.ReferralProgram;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the referral program. Two friends signed up through the user's invite link (the referral
 * database holds them), the service paid a reward for one on the blockchain: the referral screen
 * (Invite on the contacts screen) shows 2 invited and 1 paid, shares the invite link, and the program page shows the reward (in CVT and in euros).
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    @Test
    public void invitedPaidAndRewards() {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        String paid = uniqueName(), unpaid = uniqueName();
        for (String friend : new String[]{paid, unpaid}) {
            FirebaseDatabase.getInstance().getReference().child("users").child(friend).child("INVITED_BY").setValue(me.name);
        }
        fund(me.name, "1.5", "Reward credited for " + paid);

        click(activity, R.id.inviteButton);
        ReferralActivity referral = started(activity, ReferralActivity.class);
        waitFor("referral stats", () -> shows(referral.findViewById(R.id.tvPaid), "1"));
        assertTrue(shows(referral.findViewById(R.id.tvInvitedByCount), "2"));
        assertTrue(referral.findViewById(R.id.piechart).isShown());

        click(referral, R.id.btSendLink);
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://join.messenger.example/invite/") && text.contains("invited_by%3D" + me.name));

        TextView program = referral.findViewById(R.id.tvUserRefProg);
        ((Spanned) program.getText()).getSpans(0, program.length(), ClickableSpan.class)[0].onClick(program);
        ReferralProgram page = started(referral, ReferralProgram.class);
        assertTrue(shows(page.findViewById(R.id.tvReferrals), "2"));
        assertTrue(shows(page.findViewById(R.id.tvPaid), "1"));
        assertEquals("1.50 CVT", ((TextView) page.findViewById(R.id.tvCvtAmount)).getText().toString());
        assertEquals("0.75 EUR", ((TextView) page.findViewById(R.id.tvCvtAmountInEuro)).getText().toString());
    }
}
