package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Job: the plans screen (Renew on the account page) lists the 3, 6 and 12 month plans with their
 * CVT prices taken from the blockchain's subscription packs and EUR rate, and the balance. With
 * Play billing offering no plans only the CVT purchase is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansJobTest {

    @Test
    public void plansWithChainPrices() throws Exception {
        RootActivity activity = launch();
        createAccount(activity);
        activateTrial(activity);
        click(activity, R.id.tab_account);
        click(activity, R.id.btnRenew);
        SubscriptionActivity plans = started(activity, SubscriptionActivity.class);
        waitFor("plans", () -> plans.findViewById(R.id.subs_plan_layout).isShown());
        waitFor("balance", () -> shows(plans.findViewById(R.id.mBalance), "0.0000 CVT"));

        // the app's rule: a plan costs its monthly pack price, unless that many EUR buy more CVT than the plan's cap
        JSONArray packs = chainResult("get_global_properties", "[\"\"]").getJSONObject("parameters")
                .getJSONObject("additional_parameters").getJSONArray("subscription_packs");
        JSONObject eur = new JSONObject(blockchainRpc("list_assets", "[\"EUR\",1]")).getJSONArray("result")
                .getJSONObject(0).getJSONObject("options").getJSONObject("core_exchange_rate");
        float rate = (float) (eur.getJSONObject("base").getDouble("amount") / eur.getJSONObject("quote").getDouble("amount"));
        RecyclerView list = plans.findViewById(R.id.subs_plan_recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        int[] names = {R.string._3_months, R.string._6_months, R.string._12_months};
        for (int i = 0; i < 3; i++) {
            assertEquals(plans.getString(names[i]), text(list, i, R.id.subs_monthly_plan));
            float price = packs.getJSONObject(i + 2).getInt("price_per_month") / 100000f;
            int cap = new int[]{30, 60, 120}[i];
            assertEquals(String.format(Locale.US, "%.2f CVT", price / rate < cap ? price : cap), text(list, i, R.id.subs_buy_monthly_plan_cvt));
            // no Play price: billing offers no plans
            assertEquals(View.GONE, row(list, i).findViewById(R.id.subs_buy_monthly_plan).getVisibility());
        }
    }
}
