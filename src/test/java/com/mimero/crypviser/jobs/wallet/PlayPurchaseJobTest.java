package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.android.billingclient.api.PlayStore;
import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job: buy a plan through Google Play from the plans screen. The store offers the plans, but the
 * billing stand-in answers that billing is unavailable: no purchase, and the plan and expiry on
 * the blockchain stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseJobTest {

    /** The billing's answers to purchases, as the app hears them. */
    public static class Answers {
        final List<Boolean> purchased = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Events.PurchaseUpdateListenerEvent event) {
            purchased.add(event.success);
        }
    }

    @Test
    public void playPurchaseAnswersBillingUnavailable() throws Exception {
        // the store's catalogue in its order (the app reads 12, 3, 6 months)
        PlayStore.offer("12months", "€39.99", 39_990_000);
        PlayStore.offer("3months", "€11.99", 11_990_000);
        PlayStore.offer("6months", "€21.99", 21_990_000);
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        String id = chainResult("get_account_by_name", "[\"" + me.name + "\"]").getString("id");
        String plan = chainResult("get_account_pk", "[\"" + id + "\"]").toString();

        click(activity, R.id.tab_account);
        click(activity, R.id.btnRenew);
        SubscriptionActivity plans = started(activity, SubscriptionActivity.class);
        waitFor("plans", () -> plans.findViewById(R.id.subs_plan_layout).isShown());
        RecyclerView list = plans.findViewById(R.id.subs_plan_recyclerView);
        assertEquals(plans.getString(R.string._3_months), text(list, 0, R.id.subs_monthly_plan));
        assertEquals("€11.99", text(list, 0, R.id.subs_buy_monthly_plan));
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        click(row(list, 0).findViewById(R.id.subs_buy_monthly_plan));
        waitFor("billing's answer", () -> !answers.purchased.isEmpty());
        EventBus.getDefault().unregister(answers);

        assertEquals(List.of(false), answers.purchased);
        assertEquals(plan, chainResult("get_account_pk", "[\"" + id + "\"]").toString());
    }
}
