package com.mimero.crypviser.jobs.contacts;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact list: A renames B in B's profile and the list shows the new name; the list's search
 * finds B by it and leaves out what does not match; A deletes B, who leaves A's list; B's app
 * learns it (A's row reports the lost connection) and both request histories record the deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    static final String NAME = "Bob Builder";

    @Test
    public void renameSearchAndDelete() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        View screen = root.getWindow().getDecorView();
        TwoUsers.click(TwoUsers.row(root.findViewById(R.id.rv_list_contacts), b.other), R.id.rl_contact_name);
        TwoUsers.click(screen, R.id.mIvEdit);
        TwoUsers.type(screen, R.id.mTvUserAccountName, NAME);
        TwoUsers.click(screen, R.id.mBtnSave);
        root.onBackPressed();
        TwoUsers.waitFor("the new name", () -> TwoUsers.shows(root.findViewById(R.id.rv_list_contacts), NAME));

        MenuItem search = TwoUsers.menuItem(root, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nobody", false);
        TwoUsers.waitFor("no match", () -> !TwoUsers.shows(root.findViewById(R.id.rv_list_contacts), NAME)
                && root.findViewById(R.id.tv_empty_message).isShown());
        ((SearchView) search.getActionView()).setQuery("builder", false);
        TwoUsers.waitFor("the match", () -> TwoUsers.shows(root.findViewById(R.id.rv_list_contacts), NAME));
        search.collapseActionView();

        TwoUsers.clickInContact(root, NAME, R.id.btnDelete);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertDelete);
        TwoUsers.waitFor("B to leave the list", () -> !TwoUsers.shows(root.findViewById(R.id.rv_list_contacts), NAME));
        b.put("deleted", "");
        TwoUsers.awaitHistory(TwoUsers.openAddingContact(root), b.other, R.string.rh_status_deleted);
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            Activity root = a.befriend();
            a.await("deleted");
            String lost = root.getString(R.string.contact_secure_connection_lost);
            TwoUsers.waitFor("the lost connection", () ->
                    TwoUsers.shows(TwoUsers.row(root.findViewById(R.id.rv_list_contacts), a.other), lost));
            TwoUsers.awaitHistory(TwoUsers.openAddingContact(root), a.other, R.string.rh_status_deleted);
        }
    }
}
