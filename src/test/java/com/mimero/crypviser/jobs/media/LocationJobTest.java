/*
 * Checks location sharing across two tests. A sets the play-services shadows to HERE, attaches a
 * location from the chat, grants permissions and waits for the map screen's first marker at HERE.
 * It then types a line, sends, delivers the map screen's result to the chat and puts sent. B opens
 * the chat on the message, taps it, and waits for the ChatSharedLocation fragment's map to mark
 * the same point.
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.mediaexchange.MapActivity;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Media: A shares the phone's location from the chat (the map screen marks it; A adds a line and
 * sends); B taps the location message and the shared-location screen marks the same point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhonePlayServices.Builder.class, PhonePlayServices.FusedLocation.class, PhonePlayServices.Settings.class},
        instrumentedPackages = {"com.google.android.gms.common.api", "com.google.android.gms.internal.location"})
public class LocationJobTest {
    // LatLng equality compares both doubles exactly, so the shared position has to come back
    // unchanged, with no rounding on the way.
    static final LatLng HERE = new LatLng(52.520008, 13.404954);

    @Test
    public void sharedLocationOpensOnPeersMap() throws Exception {
        // Set before B starts and before anything opens the map.
        PhonePlayServices.at(HERE.latitude, HERE.longitude);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        attach(chat, R.id.mLlLocation);
        allowPermissions(b.root);
        // The map screen is started for a result; deliver() later hands that result back to the
        // chat.
        Result<MapActivity> map = startedForResult(b.root, MapActivity.class);
        GoogleMap shown = map((FragmentActivity) map.screen, R.id.f_map);
        TwoUsers.waitFor("the phone's position on the map", () -> !shown.getMarkers().isEmpty());
        // Only the first marker is checked.
        assertEquals(HERE, shown.getMarkers().get(0).getPosition());
        TwoUsers.type(map.screen.getWindow().getDecorView(), R.id.ed_message, "Here I am");
        TwoUsers.click(map.screen.getWindow().getDecorView(), R.id.imb_send_message);
        // Passes the map screen's result back to the chat before A signals B.
        map.deliver();
        b.put("sent", "location");
        b.await("opened");
        b.finish();
    }

    /** The map shown by the map fragment {@code id} inside {@code host}. */
    static GoogleMap map(FragmentActivity host, int id) {
        // The fragment is found by container id, so the cast fails unless that id holds a
        // SupportMapFragment.
        return map((SupportMapFragment) host.getSupportFragmentManager().findFragmentById(id));
    }

    // Turns the asynchronous getMapAsync callback into a return value. The callback fills a
    // one-slot array because a lambda may capture only effectively final locals, and waitFor polls
    // until the slot is set.
    static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        TwoUsers.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            TwoUsers.waitFor("the location message", () -> find(TwoUsers.messages(chat), R.id.slItemView) != null);
            TwoUsers.click(TwoUsers.messages(chat), R.id.slItemView);
            // Looked up once, right after the tap; the lookup is not repeated inside the wait, so
            // the fragment must exist by then.
            Fragment shared = ((FragmentActivity) a.root).getSupportFragmentManager().findFragmentByTag("ChatSharedLocation");
            TwoUsers.waitFor("the shared location", () -> shared != null && shared.getView() != null);
            // The map is a child fragment of the shared-location fragment, so it is found through
            // the child manager.
            GoogleMap shown = map((SupportMapFragment) shared.getChildFragmentManager().findFragmentById(R.id.mGoogleMap));
            TwoUsers.waitFor("the marker", () -> !shown.getMarkers().isEmpty());
            // B's marker must equal A's exact point.
            assertEquals(HERE, shown.getMarkers().get(0).getPosition());
            a.put("opened", "location");
        }
    }
}
