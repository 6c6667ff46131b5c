/*
 * Plays A here and B in Peer, with TwoUsers keys ordering three calls. In the first, A calls B and
 * hangs up while it rings. In the second, B calls A, A answers and B hangs up. In the third, B
 * calls A and hangs up while it rings. A's call history must then hold three rows for B. The test
 * also checks the four filters and the toolbar search, and deletes the missed call on the
 * long-press screen. It then clears the log while a search hides every row, and checks that the
 * list adapter leaves EventBus once the calls tab is left.
 */
package com.mimero.crypviser.jobs.calls;

import static com.mimero.crypviser.jobs.TwoUsers.click;
import static com.mimero.crypviser.jobs.TwoUsers.clickInContact;
import static com.mimero.crypviser.jobs.TwoUsers.dialog;
import static com.mimero.crypviser.jobs.TwoUsers.menu;
import static com.mimero.crypviser.jobs.TwoUsers.menuItem;
import static com.mimero.crypviser.jobs.TwoUsers.row;
import static com.mimero.crypviser.jobs.TwoUsers.shows;
import static com.mimero.crypviser.jobs.TwoUsers.started;
import static com.mimero.crypviser.jobs.TwoUsers.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.CallLongPressActivity;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.SelectContactActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

/**
 * Calls: A picks B in the call history's contact picker and calls from the chat it opens; B calls A, who answers; B calls
 * again and gives up. A's history lists the three calls; its filters (incoming, outgoing, missed,
 * all) and its search narrow the list; the long-press screen deletes a checked call; clearing
 * empties the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CallHistoryJobTest {

    @Test
    public void filtersSearchDeleteAndClear() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Calls.awaitRegistered(b.me);
        Calls.awaitRegistered(b.other);

        click(root.getWindow().getDecorView(), R.id.tab_calls);
        View list = root.findViewById(R.id.rv_call_list);
        menu(root, R.id.action_add_contact);
        // Peeking leaves the request in Robolectric's queue for started() to take, while keeping
        // the intent needed to hand the picker's result back to root.
        Intent pick = shadowOf(root).peekNextStartedActivityForResult().intent;
        Activity picker = started(root, SelectContactActivity.class);
        waitFor("B in the picker", () -> shows(picker.findViewById(R.id.rv_select_contact_list), b.other));
        click(row(picker.findViewById(R.id.rv_select_contact_list), b.other), R.id.rl_contact_name);
        // Robolectric does not deliver activity results itself, so the picker's result code and
        // intent are passed to root by hand, which opens the chat with B.
        shadowOf(root).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TwoUsers.idle();
        menu(root, R.id.start_call);
        ExternalCallActivity call = started(root, ExternalCallActivity.class);
        Calls.assertShows(call, b.other, R.string.outgoing);
        // Waiting until B's side rings makes the first entry an outgoing call that was dropped
        // before anyone answered.
        Calls.awaitState(Call.State.OutgoingRinging);
        Calls.hangUp(call);
        b.await("ended1");

        // Each put releases the next step of Peer's b(): call2 makes B place the second call,
        // answered lets B hang it up, and call3 starts the third.
        b.put("call2", "");
        call = started(root, ExternalCallActivity.class);
        click(call.getWindow().getDecorView(), R.id.call_accept);
        Calls.assertShows(call, b.other, R.string.ongoing);
        b.put("answered", "");
        Calls.awaitEnded();
        b.put("call3", "");
        call = started(root, ExternalCallActivity.class);
        Calls.assertShows(call, b.other, R.string.incoming);
        // ringing3 tells B that A's incoming screen is up, so B hangs up before A answers, which
        // makes this the missed call.
        b.put("ringing3", "");
        Calls.awaitEnded();
        b.await("ended3");

        // Leaving the chat returns to the call tab, whose list view was captured before the calls.
        root.onBackPressed();
        waitFor("three calls", () -> Calls.rows(list, b.other) == 3);
        String missed = root.getString(R.string.missed), declined = root.getString(R.string.declined);
        // Each narrow filter should leave one call. Incoming shows the answered call, with neither
        // label. Outgoing shows A's dropped call, labelled declined. Missed shows B's last call.
        // All brings back all three, with both labels.
        filter(root, R.id.incoming_calls, list, 1, () -> !shows(list, missed) && !shows(list, declined));
        filter(root, R.id.outgoing_calls, list, 1, () -> shows(list, declined));
        filter(root, R.id.missed_calls, list, 1, () -> shows(list, missed));
        filter(root, R.id.all_calls, list, 3, () -> shows(list, missed) && shows(list, declined));

        SearchView search = search(root);
        // The first seven characters of B's name must still match all three rows, so the search
        // also matches part of a name.
        search.setQuery(b.other.substring(0, 7), false);
        waitFor("found by name", () -> Calls.rows(list, b.other) == 3);
        search.setQuery("nobody", false);
        waitFor("nobody found", () -> root.findViewById(R.id.tv_empty_message).isShown());
        // An empty query must bring back the full list of three.
        search.setQuery("", false);
        waitFor("all again", () -> Calls.rows(list, b.other) == 3);

        ((ViewGroup) list).getChildAt(0).findViewById(R.id.mLlMain).performLongClick();
        // The long press on the first row's mLlMain opens CallLongPressActivity, whose rows carry
        // check boxes.
        CallLongPressActivity bulk = started(root, CallLongPressActivity.class);
        View checkList = bulk.findViewById(R.id.rv_call_list);
        waitFor("the calls to check", () -> Calls.rows(checkList, b.other) == 3);
        // Only the missed row is checked, so the delete must take exactly one row: three become
        // two.
        click(row(checkList, missed), R.id.mRBSelect);
        click(bulk.getWindow().getDecorView(), R.id.mIvDelete);
        click(dialog(), R.id.btnAlertDelete);
        waitFor("one call deleted", () -> Calls.rows(checkList, b.other) == 2);
        click(bulk.getWindow().getDecorView(), R.id.mIvBack);
        // Back on the history, the deletion must show there too, with the missed call gone.
        waitFor("two calls left, the missed one deleted", () -> Calls.rows(list, b.other) == 2 && !shows(list, missed));

        // Cleared while a search matches no call: the prompt still comes, once all calls are reloaded.
        search.setQuery("nobody", false);
        waitFor("nobody found again", () -> root.findViewById(R.id.tv_empty_message).isShown());
        menu(root, R.id.clear_logs);
        // getLatestDialog returns the last dialog shown, so its delete button is clicked only once
        // the prompt is showing.
        waitFor("the clear prompt", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        click(dialog(), R.id.btnAlertDelete);
        // Clearing the query reloads every call; after the clear none may remain, and the empty
        // message must show.
        search.setQuery("", false);
        waitFor("an empty history", () -> root.findViewById(R.id.tv_empty_message).isShown() && Calls.rows(list, b.other) == 0);
        // The adapter is taken before leaving the tab, so its EventBus registration can be checked
        // after the call list closes.
        Object adapter = ((RecyclerView) list).getAdapter();
        click(root.getWindow().getDecorView(), R.id.tab_chats);
        assertFalse("the closed call list still takes events", EventBus.getDefault().isRegistered(adapter));
        b.finish();
    }

    /** Picks the filter and waits until the list shows {@code count} calls, those it should. */
    static void filter(Activity root, int item, View list, int count, Supplier<Boolean> shown) {
        menu(root, item);
        // Unlike the other checks, rows are counted here with null rather than B's name.
        waitFor("the filter's calls", () -> Calls.rows(list, null) == count && shown.get());
    }

    /** Opens the search of the call history's toolbar. */
    static SearchView search(Activity root) {
        MenuItem item = menuItem(root, R.id.action_search);
        // Expanding the action view brings up the SearchView; idling lets that settle before the
        // caller sets queries.
        item.expandActionView();
        TwoUsers.idle();
        return (SearchView) item.getActionView();
    }

    /** User B: rings for A's call, then calls A twice from the contact list, hanging up each time. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            Activity root = a.befriend();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Calls.awaitRegistered(a.me);
            // B's first screen is A's outgoing call, which B leaves ringing until A hangs up.
            started(root, ExternalCallActivity.class);
            Calls.awaitEnded();
            a.put("ended1", "");

            a.await("call2");
            // B calls from the secure call button in A's row of the contact list.
            clickInContact(root, a.other, R.id.btnSecureCall);
            ExternalCallActivity screen = started(root, ExternalCallActivity.class);
            Calls.awaitState(Call.State.StreamsRunning);
            // B hangs up only after A reports answering, so the second call is a completed one.
            a.await("answered");
            Calls.hangUp(screen);

            a.await("call3");
            clickInContact(root, a.other, R.id.btnSecureCall);
            screen = started(root, ExternalCallActivity.class);
            // B hangs up as soon as A confirms the incoming screen is up, so A never answers the
            // third call.
            a.await("ringing3");
            Calls.hangUp(screen);
            a.put("ended3", "");
        }
    }
}
