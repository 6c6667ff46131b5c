/*
 * Holds string key constants and bit-flag constants for contacts, plus a helper that builds a
 * partly filled Contact marking an account as having messages.
 */
package com.mimero.crypviser.Utils;

import com.mimero.crypviser.database.model.Contact;

public class ContactHelper {
    public static String INTENT_CONTACT = "CONTACT";
    public static String INTENT_CONTACT_NAME = "CONTACT_NAME";
    public static String INTENT_CONTACT_OBJECT = "CONTACT_OBJECT";
    public static String INTENT_CONTACTS_FILTER = "CONTACTS_FILTER";


    /**
     * Each flag is a distinct power of two, so several can be combined with | and tested with &;
     * for example INNER_CONTACT | RECENT_CONTACT is 0x09.
     */
    public static int INNER_CONTACT         = 0x01;
    public static int EXTERNAL_CONTACT      = 0x02;
    public static int WITH_CHAT_CONTACT     = 0x04;
    public static int RECENT_CONTACT        = 0x08;
    public static int VISIBLE_CHAT_CONTACT  = 0x10;
    public static int CONTACT_LAST_USED     = 0x20;

    static public void setPhonesArray(Contact c, String[] vPhones, String[] vTypes) {
        String result = "";
        String delim = "";
        for (String s : vPhones) {
            result += delim + Utils.parseNumberE164(s);
            delim = ",";
        }

        result = "";
        delim = "";
        for (String s : vTypes) {
            result += delim + s;
            delim = ",";
        }
    }

    static public void setEmailsArray(Contact c, String[] vEmails, String[] vTypes) {
        String result = "";
        String delim = "";
        for (String s : vEmails) {
            result += delim + s;
            delim = ",";
        }

        result = "";
        delim = "";
        for (String s : vTypes) {
            result += delim + s;
            delim = ",";
        }
    }

    /**
     * Builds a new Contact carrying only the account, a has-messages value of 1 and, when
     * unreadMessages is zero or more, the unread count; pass -1 to leave the count unset.
     */
    static public Contact updHasMessages(String account, boolean isInner, int unreadMessages) {
        Contact c = new Contact();
        c.setAccount(account);
        c.setHasMessages(1);
        if (unreadMessages > -1) {
            c.setUnreadMessages(unreadMessages);
        }
        return c;
    }
}
