package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimero.crypviser.AccountBrainKeys;
import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.WalletFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/** Steps shared by the wallet and subscription job tests. */
final class Wallet {

    private Wallet() {}

    /** Money from outside the app (an exchange, another user): the chain's faucet pays it. */
    static void fund(String account, String amount, String message) {
        String answer = blockchainRpc("cv_fund", "[\"" + account + "\",\"" + amount + "\",\"" + message + "\"]");
        assertTrue(answer, answer.contains("\"result\""));
    }

    /** Another user's account on the blockchain (made by the registrar), with its admin key. */
    static final class Other {
        final String name, wif;

        Other() {
            name = uniqueName();
            AccountBrainKeys keys = BlockchainClient.getInstance().getSuggestedBrainKey().accountBrainKeys;
            wif = keys.getWifPrivateKey();
            String answer = blockchainRpc("cv_register_account", "[\"" + name + "\",\"" + keys.getPublicKey() + "\"]");
            assertTrue(answer, answer.contains("\"result\""));
        }

        /** What the other user's app does to pay: a signed transfer with a message. */
        void pay(String to, String amount, String message) {
            assertEquals(0, BlockchainClient.getInstance().transferSync(name, to, amount, message, wif).error);
        }
    }

    /** The account's history on the chain, as JSON (newest first). */
    static String chainHistory(String account) {
        return blockchainRpc("cv_history", "[\"" + account + "\",0]");
    }

    /** The activity the app started last from this one, created as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The result of a read-only blockchain call, e.g. get_account_pk. */
    static JSONObject chainResult(String method, String paramsJson) throws JSONException {
        return new JSONObject(blockchainRpc(method, paramsJson)).getJSONObject("result");
    }

    /** Taps a notification of the app: its intent reaches the running RootActivity (singleTop). */
    static void tap(RootActivity activity, Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), opened.getComponent().getClassName());
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnNewIntent(activity, opened);
        idle();
    }

    /** Moves the blockchain's clock by this many seconds (the chain is shared: tests move it back after). */
    static void advanceChainTime(long seconds) {
        String answer = blockchainRpc("cv_advance_time", "[" + seconds + "]");
        assertTrue(answer, answer.contains("\"result\""));
    }

    /** Seconds since 1970 of a chain time ("yyyy-MM-ddTHH:mm:ss", UTC). */
    static long epoch(String chainTime) {
        return LocalDateTime.parse(chainTime).toEpochSecond(ZoneOffset.UTC);
    }

    /** The account's key expiry on the chain and the chain's time now, in seconds. */
    static long[] expiryAndNow(String account) throws JSONException {
        String id = chainResult("get_account_by_name", "[\"" + account + "\"]").getString("id");
        return new long[]{epoch(chainResult("get_account_pk", "[\"" + id + "\"]").getString("expiration")),
                epoch(chainResult("get_dynamic_global_properties", "[]").getString("time"))};
    }

    /** Taps the wallet tab of the bottom bar. */
    static WalletFragment openWallet(RootActivity activity) {
        click(activity, R.id.tab_wallet);
        return waitForTop(activity, WalletFragment.class);
    }

    /** Whether root shows a text view with exactly this text. */
    static boolean shows(View root, String text) {
        if (root == null || !root.isShown()) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens page i of the wallet's tabs (0 history, 1 exchange, 2 transaction) as a tap on its tab does. */
    static View walletPage(WalletFragment wallet, int i) {
        ((TabLayout) wallet.getView().findViewById(R.id.tablayout)).getTabAt(i).select();
        idle();
        ViewPager pager = wallet.getView().findViewById(R.id.viewpager);
        assertEquals(i, pager.getCurrentItem());
        return ((WalletFragment.ViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Types into a field of one screen part (the wallet's pages share field ids). */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** Whether the alert shown last is on screen with this message. */
    static boolean alertShows(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.findViewById(R.id.mTvAlertMessage),
                RuntimeEnvironment.getApplication().getString(message));
    }

    /** Item i of a list, scrolled into view as a user would. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        assertTrue("no row " + i, holder != null);
        return holder.itemView;
    }

    /** A text of row i of a list. */
    static String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
