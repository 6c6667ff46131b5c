/*
 * String keys and values for analytics event parameters. Constants prefixed P_ name parameter
 * keys, and V_ constants hold values, grouped by a second prefix such as RESULT, REASON, TYPE,
 * SOURCE, REG_STEP or NETWORK_TYPE. All are compile-time constants, so the strings are inlined
 * into the code that uses them, and changing one here only takes effect once that code is
 * recompiled.
 */
package com.mimero.crypviser.cvcore.analytics.constants;

public class AnalyticsConstants {

    public static final String P_SOURCE = "source";
    public static final String P_TYPE = "type";
    public static final String P_DURATION = "duration";
    public static final String P_RESULT = "result";
    public static final String P_REASON = "reason";
    public static final String P_CAPTCHA_ERROR_CODE = "captcha_error_code";
    public static final String P_CAPTCHA_ERROR_MESSAGE = "captcha_error_message";
    public static final String P_REG_STEP = "registration_step";
    public static final String P_DESTINATION_CONTACT = "destination_contact";
    public static final String P_CONTACT_NAME = "name";
    public static final String P_NETWORK_TYPE = "network_type";
    public static final String P_DEVICE_ID = "device_id";
    public static final String P_USER_NAME = "user_name";
    /**
     * The one key here with an upper-case letter; the string is used exactly as written.
     */
    public static final String P_MOBILE_NUMBER = "mobile_Number";


    /**
     * Result values. V_RESULT_DENIED and V_RESULT_ACCEPTED further down share this prefix.
     */
    public static final String V_RESULT_SUCCESS = "success";
    public static final String V_RESULT_FAIL = "fail";

    /**
     * Reason values, each a lower-case string with underscores, like the other values.
     */
    public static final String V_REASON_BAD_NETWORK = "bad_network";
    public static final String V_REASON_WRONG_PASSWORD = "wrong_password";
    public static final String V_REASON_NO_XMPP = "no_xmpp_connection";
    public static final String V_REASON_USER_BUSY = "user_busy";
    public static final String V_REASON_NO_NETWORK = "no_network";
    public static final String V_REASON_INVALID_USER_ID = "invalid_user_id";
    public static final String V_REASON_ALREADY_EXISTS = "already_exists";
    public static final String V_REASON_USER_NOT_EXISTS = "user_not_exists";

    /**
     * Type values. V_TYPE_AUDIO and V_TYPE_VOICE are different strings, so anything grouped by
     * them stays apart.
     */
    public static final String V_TYPE_CONTACT = "contact";
    public static final String V_TYPE_AUDIO = "audio";
    public static final String V_TYPE_VOICE = "voice";
    public static final String V_TYPE_IMAGE = "image";
    public static final String V_TYPE_BOMB = "bomb";
    public static final String V_TYPE_VIDEO = "video";

    public static final String V_YES = "yes";
    public static final String V_NO = "no";

    public static final String V_SOURCE_PROFILE = "user_profile";
    public static final String V_SOURCE_IN_CHAT = "in_chat";
    public static final String V_SOURCE_CRYPVISER_CONTACTS = "crypviser_contacts";
    public static final String V_SOURCE_SWIPE = "swipe";
    public static final String V_SOURCE_IN_CHAT_LIST = "in_chat_list";
    public static final String V_SOURCE_IN_CALL = "in_call";
    public static final String V_SOURCE_RECENT_CALLS = "recent_calls";

    /**
     * Registration step values. They appear in this order, but the strings carry no numbering, so
     * the order is not part of the values.
     */
    public static final String V_REG_STEP_KEY_GEN = "encryption_key_gen";
    public static final String V_REG_STEP_QR_CODE_GEN = "generate_qr_code";
    public static final String V_REG_STEP_BC_REG = "bc_registration";
    public static final String V_REG_STEP_XMPP_REG = "xmpp_registration";
    public static final String V_REG_STEP_ACC_AVAILABLE = "account_available";
    public static final String V_REG_STEP_CREATE_PASSWORD = "create_password";
    public static final String V_REG_STEP_FINAL_STEP = "reg_final_step";

    /**
     * V_NETWORK_TYPE_UNKNOWN ("unknown") and V_NETWORK_TYPE_NONE ("none") are different values,
     * not two spellings of one.
     */
    public static final String V_NETWORK_TYPE_UNKNOWN = "unknown";
    public static final String V_NETWORK_TYPE_NONE = "none";
    public static final String V_NETWORK_TYPE_2G = "2g";
    public static final String V_NETWORK_TYPE_3G = "3g";
    public static final String V_NETWORK_TYPE_4G = "4g";
    public static final String V_NETWORK_TYPE_WIFI= "wifi";

    /**
     * A general fallback value whose prefix ties it to no single parameter.
     */
    public static final String V_NOT_SET = "not_set";

    public static final String V_RESULT_DENIED = "denied";
    public static final String V_RESULT_ACCEPTED = "accepted";

}
