package com.mimero.crypviser.Utils;

/**
 * Shared names for intent extras, with codes 1 to 7 as separate values meant for the INTENT_TYPE
 * extra.
 */
public class AppConstants {

    public static final int INTENT_TYPE_CHAT = 1,
            INTENT_TYPE_REQUEST = 2,
            INTENT_TYPE_BALANCE = 3,
            INTENT_TYPE_INCOMINGCALL = 4,
            INTENT_TYPE_MISSEDCALL = 5,
            INTENT_TYPE_CHECKING_MESSAGES = 6,
            INTENT_TYPE_EXPIRED_ACCOUNT = 7;

    /**
     * These strings serve as extra keys or values.
     */
    public static final String INTENT_TYPE = "intent_type",
            FROM_TYPE = "fromtype",
            GALLERY = "gallery",
            FROM_SCREEN = "from_screen",
            FILES = "files";
}
