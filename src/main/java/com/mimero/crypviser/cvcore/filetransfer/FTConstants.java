/*
 * Holds the string keys and action names shared by the code that reports upload status, download
 * status and message deletion. Senders and receivers match on the exact text, so renaming a value
 * on one side only silently breaks the pair.
 */
package com.mimero.crypviser.cvcore.filetransfer;

/**
 * Holds only constants; nothing here is ever instantiated or mutated.
 */
public class FTConstants
{
    // File transfer Upload status/progress
    public static final String ACTION_UPLOAD_FILE_UPDATE = "upload_file_update";
    public static final String UPLOAD_MESSAGE_ID = "upload_message_id";
    public static final String UPLOAD_FILE_STATUS = "upload_file_status";
    public static final String UPLOAD_FILE_NAME = "upload_file_name";
    public static final String UPLOAD_FILE_PERCENTAGE = "upload_file_percentage";

    // File transfer Download status/progress
    public static final String DOWNLOAD_MESSAGE_ID = "download_message_id";
    public static final String DOWNLOAD_FILE_STATUS = "download_file_status";
    public static final String DOWNLOAD_FILE_NAME = "download_file_name";
    public static final String DOWNLOAD_FILE_PERCENTAGE = "download_file_percentage";

    // Delete Message
    public static final String MESSAGE_DELETED = "message_deleted";
    public static final String DELETE_MESSAGE_ID = "delete_message_id";
    /**
     * The stored text ends in elapse_time, not elapsed_time, so any reader must use this constant
     * rather than retyping the key.
     */
    public static final String DELETE_MESSAGE_ELAPSED_TIME = "delete_message_elapse_time";
    /**
     * Grouped with the delete-message keys, this is the key for the contact whose message was
     * deleted.
     */
    public static final String CONTACT_ID = "contact_id";
    public static final String ACTION_DELETE_MESSAGE = "delete_message";
}
