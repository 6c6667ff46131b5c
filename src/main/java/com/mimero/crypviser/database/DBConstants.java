/*
 * Defines the integer codes the database layer uses for contact list filters, for which contact or
 * message field changed, for which message list to load, and for whether an operation succeeded.
 * Each enum stores its code in a field read by getValue and starts with NONE at -1. In every enum
 * here the code is one less than the ordinal, so SUCCESS has ordinal 1 and value 0.
 */
package com.mimero.crypviser.database;

public class DBConstants
{
    public enum DBChatContactTypeField
    {
        NONE(-1),
        ALL(0),
        ALL_WITH_CHAT(1),
        VISIBLE_WITH_CHAT(2);

        private int _value;

        DBChatContactTypeField(int i)
        {
            _value = i;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum DBContactUpdatedField
    {
        NONE(-1), LOCKHASH(0), HIDEHASH(1), SAVEFRIEND(2), SAVEAPPROVED(3),
        LASTUSE(4), LASTMESSAGE(5), UNREADMESSAGE(6), SILENT(7),
        ABCCONTACTSTATUS(8), BOMBTIME(9);

        private int _value;

        DBContactUpdatedField(int i)
        {
            _value = i;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum DBMessageListType
    {
        NONE(-1), ALL(0), MEDIA(1), FILE(2);

        private int _value;

        DBMessageListType(int i)
        {
            _value = i;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum DBMessageUpdatedField
    {
        NONE(-1), FILE_PERCENTAGE(0), FILE_STATUS(1), DELIVERY(2), FILE_URL(3);

        private int _value;

        DBMessageUpdatedField(int i)
        {
            _value = i;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum DBOperationResult
    {
        /**
         * MessageSaveController tags each insert event with SUCCESS or FAILURE.
         */
        NONE(-1), SUCCESS(0), FAILURE(1);

        private int _value;

        DBOperationResult(int i)
        {
            _value = i;
        }

        public int getValue()
        {
            return _value;
        }
    }
}
