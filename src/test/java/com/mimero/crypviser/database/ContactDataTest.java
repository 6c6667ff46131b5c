/*
 * Exercises contact storage in a real SQLite database opened through CVSQLiteHelper; Reg's pass
 * and salt are set before the helper opens. Each test adds contacts with random UUID ids and
 * nano-time logins through DBContactUtils, changes them and reads them back. Reads go either
 * direct or through the async chat-list queries, whose answers arrive as ChatContactGetAllEvent on
 * the EventBus. ChatLists queues those events, so a test waits, with a bound, for the answer to
 * each query in the order asked. Results are searched for the test's own contact by id, never
 * counted. The last test checks CircularQueue alone.
 */
package com.mimero.crypviser.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.DS.CircularQueue;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The contacts table through DBContactUtils over the real SQLite (CVSQLiteHelper), with the last
 * message encrypted by csmp-lib as the DAO does, and the recent-messages queue. CVApplication can
 * start only once in a sandbox (its Picasso.setSingletonInstance throws the second time), so the
 * helper is opened as CVApplication opens it. The database outlives a test: each uses new ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactDataTest {

    /** Collects the chat-list answers that DBContactUtils posts from its pool thread. */
    public static class ChatLists {
        /**
         * A blocking queue, because the events arrive on another thread while the test thread
         * waits in next().
         */
        final BlockingQueue<DBContactUtils.ChatContactGetAllEvent> events = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(DBContactUtils.ChatContactGetAllEvent event) {
            events.add(event);
        }

        DBContactUtils.ChatContactGetAllEvent next() throws InterruptedException {
            // Waits up to 10 seconds for each answer. A null from poll means none came, and it is
            // reported here instead of as a null list later.
            DBContactUtils.ChatContactGetAllEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no ChatContactGetAllEvent", event);
            return event;
        }
    }

    @Before
    public void setUp() {
        Reg.pass = "correct horse battery";
        Reg.saltForHash = "0123456789abcdef0123456789abcdef".getBytes();
        // Only the opening of the helper is needed; the returned instance is not kept.
        CVSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A contact as XMPPChatManager.addContactApproved makes it. */
    private static Contact newContact(String login) {
        Contact contact = new Contact();
        // A random id keeps rows left by earlier tests from matching this contact.
        contact.setId(UUID.randomUUID().toString());
        contact.setAccount(login + "@node1.example");
        contact.setCryptViserUserName(login);
        contact.setCryptViserFirstName(login);
        contact.setEnableTyping(true);
        contact.setEnableReadReceipts(true);
        contact.setLastUse(System.currentTimeMillis());
        // The contact is stored before it is returned. A test that changes a field afterwards must
        // add it again, as the search test does for dave.
        DBContactUtils.addContact(contact);
        return contact;
    }

    private static Contact find(List<Contact> list, Contact contact) {
        // A null list means the query failed, not that it found nothing.
        assertNotNull("the query failed", list);
        for (Contact c : list) {
            // Matches on id only: the table holds other tests' contacts, so position and count say
            // nothing.
            if (c.getId().equals(contact.getId())) return c;
        }
        return null;
    }

    @Test
    public void contactIsFoundByIdAndAccountUntilDeleted() {
        // The nano-time suffix keeps the login and account apart from those of earlier runs in the
        // same database.
        Contact contact = newContact("alice" + System.nanoTime());

        assertEquals(contact.getAccount(), DBContactUtils.getContactById(contact.getId()).getAccount());
        assertEquals(contact.getId(), DBContactUtils.getContactByAccountName(contact.getAccount()).getId());
        // An id that was never stored gives null, not an empty contact.
        assertNull(DBContactUtils.getContactById(UUID.randomUUID().toString()));

        DBContactUtils.deleteContactById(contact.getId(), contact.getCryptViserUserName(), false);
        // After the delete, both lookups give null.
        assertNull(DBContactUtils.getContactById(contact.getId()));
        assertNull(DBContactUtils.getContactByAccountName(contact.getAccount()));
    }

    @Test
    public void chatListCarriesTheLastMessageAndUnreadCountAndHidesHiddenChats() throws Exception {
        Contact contact = newContact("bob" + System.nanoTime());
        Message message = new Message();
        message.setId(UUID.randomUUID().toString());
        message.setCorespondentId(contact.getId());
        message.setMessageText("see you at 8:15");
        message.setMine(false);
        // Stores the message as the contact's last message with its time and id; the chat list
        // must later return its text readable.
        DBContactUtils.updateLastMessage(System.currentTimeMillis(), contact.getId(), message.getId(), message);
        DBContactUtils.increaseUnreadCount(contact.getId());
        // Two increments, so the listed unread count must be 2.
        DBContactUtils.increaseUnreadCount(contact.getId());

        ChatLists lists = new ChatLists();
        EventBus.getDefault().register(lists);
        try {
            // Visible chats with an empty search. The answer is an event, so lists.next() waits
            // for it.
            DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
            Contact listed = find(lists.next().list, contact);
            assertNotNull("chat not listed", listed);
            assertEquals("see you at 8:15", listed.getLastMessage().getMessageText());
            assertEquals(2, listed.getUnreadMessages());

            // Saving a hide hash takes the chat out of the visible list.
            DBContactUtils.saveHideHash("hide-hash", contact);
            DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
            assertNull("hidden chat listed", find(lists.next().list, contact));
            // Type 0 also lists the hidden chat, and the answer's isContainHiddenPass is expected
            // to be true here.
            DBContactUtils.getAllChatContactsWithLastMessageAsync(0, "");
            DBContactUtils.ChatContactGetAllEvent all = lists.next();
            assertNotNull(find(all.list, contact));
            assertTrue(all.isContainHiddenPass);

            // The hidden list is filtered by hash: another hash leaves the contact out, and the
            // saved hash lists it.
            DBContactUtils.getAllHiddenChatAsync("", "other-hash", null);
            assertNull(find(lists.next().list, contact));
            DBContactUtils.getAllHiddenChatAsync("", "hide-hash", null);
            DBContactUtils.ChatContactGetAllEvent hidden = lists.next();
            assertNotNull(find(hidden.list, contact));
            assertTrue(hidden.isContainHiddenPass);
        } finally {
            EventBus.getDefault().unregister(lists);
        }
    }

    /** The chat lists' search: a contact with no first name is found by its user name, and only the matches are listed. */
    @Test
    public void chatSearchListsOnlyTheMatchesAlsoWithoutAFirstName() throws Exception {
        Contact dave = newContact("dave" + System.nanoTime());
        // Clearing the first name and adding again stores dave without one, so the search can
        // match him only by user name.
        dave.setCryptViserFirstName(null);
        DBContactUtils.addContact(dave);
        Contact erin = newContact("erin" + System.nanoTime());
        for (Contact contact : new Contact[]{dave, erin}) {
            Message message = new Message();
            message.setId(UUID.randomUUID().toString());
            message.setCorespondentId(contact.getId());
            message.setMessageText("hi");
            DBContactUtils.updateLastMessage(System.currentTimeMillis(), contact.getId(), message.getId(), message);
        }

        ChatLists lists = new ChatLists();
        EventBus.getDefault().register(lists);
        try {
            // The visible list and type 0 must apply the same search.
            for (int type : new int[]{ContactHelper.VISIBLE_CHAT_CONTACT, 0}) {
                DBContactUtils.getAllChatContactsWithLastMessageAsync(type, dave.getCryptViserUserName());
                List<Contact> found = lists.next().list;
                assertNotNull("not found by user name, list " + type, find(found, dave));
                // erin also has a last message and would be listed without a search, so her
                // absence shows the search text filters the list.
                assertNull("a chat that does not match listed, list " + type, find(found, erin));
            }
        } finally {
            EventBus.getDefault().unregister(lists);
        }
    }

    @Test
    public void contactsByLastUseListTheSubscribedMatches() {
        Contact gina = newContact("gina" + System.nanoTime());
        // Only gina's presence is set to Subscribed. The search is gina's user name, and hank,
        // with another name and no presence set, must not appear.
        CVSQLiteHelper.getContactsDao().updatePresence("Subscribed", gina.getAccount());
        Contact hank = newContact("hank" + System.nanoTime());
        List<Contact> found = CVSQLiteHelper.getContactsDao().getAllContactByLastUse(gina.getCryptViserUserName());
        assertNotNull(find(found, gina));
        assertNull(find(found, hank));
    }

    @Test
    public void lockAndHideHashesAndPrivacyFlagsPersist() {
        Contact contact = newContact("carol" + System.nanoTime());
        DBContactUtils.saveLockHash("lock-hash", contact);
        DBContactUtils.saveHideHash("hide-hash", contact);
        // Forward and copy are int flags and typing is a boolean, all three keyed by account;
        // silent is keyed by contact id.
        DBContactUtils.setEnableMyForward(0, contact.getAccount());
        DBContactUtils.setEnableCopy(0, contact.getAccount());
        DBContactUtils.setEnableTyping(false, contact.getAccount());
        DBContactUtils.setSilent(true, contact.getId());

        Contact stored = DBContactUtils.getContactById(contact.getId());
        assertTrue(stored.isLockingChat());
        assertEquals("lock-hash", stored.getLockHash());
        assertTrue(stored.isHiddenChat());
        assertEquals("hide-hash", stored.getHideHash());
        assertEquals(0, stored.getEnableMyForward());
        assertEquals(0, stored.getEnableCopy());
        assertFalse(stored.isEnableTyping());
        // newContact set read receipts and nothing changed them since, so they stay true: the
        // other setters touched only their own columns.
        assertTrue(stored.isEnableReadReceipts());
        assertTrue(stored.isSilent());

        // Saving a null hash clears it and turns the matching lock or hide flag off.
        DBContactUtils.saveLockHash(null, contact);
        DBContactUtils.saveHideHash(null, contact);
        stored = DBContactUtils.getContactById(contact.getId());
        assertFalse(stored.isLockingChat());
        assertNull(stored.getLockHash());
        assertFalse(stored.isHiddenChat());
    }

    /** As OneChatFragment keeps its recent own messages: dequeue when full, then enqueue. */
    @Test
    public void recentQueueKeepsTheNewestAndWrapsAround() {
        // Capacity 3; dequeue on an empty queue gives null.
        CircularQueue<String> queue = new CircularQueue<>(3);
        assertNull(queue.dequeue());
        for (String s : new String[]{"m1", "m2", "m3", "m4", "m5"}) {
            // Dequeue first when full, then enqueue. After m1 to m5 the queue holds m3, m4, m5.
            if (queue.isFull()) queue.dequeue();
            assertTrue(queue.enqueue(s));
        }
        assertTrue(queue.isFull());
        // Enqueue on a full queue returns false and drops nothing. Index 0 is the oldest entry.
        assertFalse(queue.enqueue("m6"));
        assertEquals("m3", queue.get(0));
        assertEquals("m5", queue.get(2));
        // An index past either end gives null.
        assertNull(queue.get(3));
        assertNull(queue.get(-1));
        assertEquals("m3", queue.dequeue());
        assertFalse(queue.isFull());
        // After a dequeue, index 0 is the next oldest entry, and index 2 is empty now that two
        // entries remain.
        assertEquals("m4", queue.get(0));
        assertNull(queue.get(2));
    }
}
