/*
 * Holds shared constants: relative storage folders, cipher transformation names, keys for
 * preferences, intents and JSON fields, request codes, bit flags and small int-backed enums.
 * CVFileUtils appends the path constants to the absolute path from Context.getFilesDir() to build
 * its folders. Each enum that takes a constructor argument stores it as an explicit int code
 * returned by getValue, and that code can differ from the constant's ordinal.
 */
package com.mimero.crypviser.Utils;

public class CVConstants
{
    /**
     * Every path starts with a slash because callers concatenate it straight onto
     * getAbsolutePath(), which ends without a separator; without the leading slash the folder name
     * would merge into the parent name.
     */
    public static final String CACHE_PATH = "/cache/";
    public static final String DOWNLOAD_PATH = "/Crypviser/download/";
    /**
     * Derived from DOWNLOAD_PATH, so it is that path plus "decrypted/" and moves with it if
     * DOWNLOAD_PATH changes.
     */
    public static final String DOWNLOAD_PATH_DECRYPTED = DOWNLOAD_PATH + "decrypted" + "/";
    public static final String FILE_AVATARS_PATH = "/Crypviser/avatars" + "/";
    /**
     * Built the same way from CACHE_PATH, giving "/cache/decrypted/".
     */
    public static final String CACHE_PATH_DECRYPTED = CACHE_PATH + "decrypted" + "/";
    public static final String FILE_TEMP_PATH = "/Crypviser/temp" +"/";
    /**
     * The image, audio, video and file download folders repeat the DOWNLOAD_PATH text instead of
     * deriving from it, so changing DOWNLOAD_PATH alone does not move them.
     */
    public static final String IMAGE_DOWNLOAD_PATH = "/Crypviser/download/image/";
    public static final String AUDIO_DOWNLOAD_PATH = "/Crypviser/download/audio/";
    /**
     * Recorded audio sits outside the download tree; CVFileUtils uses it for new recordings and
     * for incoming names whose extension contains "3gp".
     */
    public static final String AUDIO_RECORD_PATH = "/Crypviser/recorded/audio/";
    public static final String VIDEO_DOWNLOAD_PATH = "/Crypviser/download/video/";
    public static final String FILE_DOWNLOAD_PATH = "/Crypviser/download/file/";
    public static final String FILE_ENCRYPTION_SCHEME = "AES";
    /**
     * A javax.crypto Cipher transformation in algorithm/mode/padding form, while
     * FILE_ENCRYPTION_SCHEME holds the bare algorithm name.
     */
    public static final String FILE_ENCRYPTION_SCHEME_MODE = "AES/CTR/PKCS5Padding";
    /**
     * Text and location messages share the same schema string.
     */
    public static final String ENCRYPTION_SCHEMA_TEXT = "AES/CBC/256/Padding/Native";
    public static final String ENCRYPTION_SCHEMA_LOCATION = "AES/CBC/256/Padding/Native";
    /**
     * Held as the string "2" rather than an int, so any comparison with it has to be a string
     * comparison.
     */
    public static final String LOCAL_ENCRYPTION_VERSION = "2";
    public static final String LOCAL_ENCRYPTION_VERSION_KEY = "encryption_version";
    public static final String FILE_JSON="file";
    public static final String LOCATION_JSON="location";
    public static final String TEXT_JSON = "text";
    public static final String ENCRYPTION_JSON = "encryption";
    /**
     * Each permission code is a distinct single bit (1, 2, 4, 8, 16, 64), so codes can be OR-ed
     * into one mask and tested with AND; PERMISSION_ALL is 0xFFFF, which has every one of those
     * bits set.
     */
    public static final int PERMISSION_LOCATION = 0x0001;
    public static final int PERMISSION_RECORD_AUDIO = 0x0002;
    public static final int PERMISSION_VOICE_CALL = 0x0004;
    public static final int PERMISSION_CAMERA = 0x0008;
    public static final int PERMISSION_WRITE_STORAGE = 0x0010;
    public static final int PERMISSION_READ_STORAGE = 0x0040;
    public static final int PERMISSION_ALL = 65535;
    public static final String ACCOUNT_ACTIVATION = "ACCOUNT_ACTIVATED";
    public static final String ACCOUNT_CREATED = "ACCOUNT_CREATED";
    public static final String ACCOUNT_STATUS = "ACCOUNT_STATUS";


    public static final String SELECTED_MEDIA = "selectedImage";


    /**
     * The two notification ids differ, so posting one does not replace the other.
     */
    public static final int NOTIFICATION_CHECK_MESSAGES_ID = 1067;
    public static final int NOTIFICATION_EXPIRED_ACCOUNT_MESSAGES_ID = 1068;
    public static final String CONTACT = "Contact";
    public static final String USERS = "users";
    public static final String DYNAMIC_PREFIX = "join.messenger.example/invite/";
    public static final String INVITE_URL = "INVITE_URL";
    public static final String INVITED_BY = "INVITED_BY";
    public static final String INVITED_BY_URL = "invited_by";
    public static final String INVITED_BY_OS = "INVITED_BY_OS";
    public static final String INVITED_BY_OS_URL= "invited_by_os";
    public static final String INVITED_BY_FID = "INVITED_BY_FID";
    public static final String INVITED_BY_FID_URL = "invited_by_fid";
    public static final String USER_FID = "USER_FID";
    public static final String USER_OS = "USER_OS";
    public static final String INVITE_COUNT = "INVITE_COUNT";
    public static final String PAID_COUNT = "PAID_COUNT";
    public static final String IS_CLAIMED = "IS_CLAIMED";
    public static final String FREE_TRIAL = "freeTrial";
    public static final String BC_PLAN_ID = "bcPlanID";
    public static final String TIMESTAMP = "TIMESTAMP";
    /**
     * Plan lengths are plain label strings; nothing here converts them into a number of months.
     */
    public static final String MONTHLY = "1 month";
    public static final String QUARTERLY = "3 months";
    public static final String HALF_YEARLY = "6 months";
    public static final String YEARLY = "12 months";
    public static final String IAP_PURCHASE = "IAP_PURCHASE";
    public static final String CVT_PURCHASE = "CVT_PURCHASE";
    public static final String PURCHASE_VIA = "PURCHASE_VIA";
    public static final String CVT_AMOUNT = "CVT_AMOUNT";
    public static final String PAGER_TAB_INDEX = "PAGER_TAB_INDEX";
    public static final String BOTTOM_TAB_INDEX = "BOTTOM_TAB_INDEX";
    public static final String HOME_KEY_PRESSED = "homekeypressed";
    public static final String IS_HOME_KEY_PRESSED = "ishomekeypressed";
    /**
     * Activity request codes; each differs from the others so a returned result can be matched to
     * its request.
     */
    public static final int REQUEST_SELECT_PIC = 806;
    public static final int REQUEST_SELECT_LOCATION = 808;
    public static final int REQUEST_SET_RINGTONE_CODE = 90;
    public static final int REQUEST_SET_BACKGROUND = 99;
    public static final int REQUEST_MAKE_PIC = 212;
    public static final int REQUEST_MAKE_VIDEO = 214;
    public static final int ONCLICK_LISTENER = 1;
    public static final int ONLONGCLICK_LISTENER = 2;
    /**
     * Uses the same bit value 1 as PERMISSION_LOCATION; the two belong to separate flag sets and
     * are not meant to share one mask.
     */
    public static final int MSG_ATTRIBUTE_EDIT = 0x0001;
    public static final String CURRENT_POSITION = "currentPosition";
    public static final String VIEWPAGER_INDEX = "VIEWPAGER_INDEX";

    public static final String CV_BROADCAST_INTERNET_STATE_CHANGE = "CV_BROADCAST_INTERNET_STATE_CHANGE";

    /**
     * Background image choices numbered 0 through 9 with no gaps, so any stored index in that
     * range maps to exactly one constant.
     */
    public static final int IMAGE_DEFAULT = 0;
    public static final int IMAGE_RECTANGLE = 1;
    public static final int IMAGE_BACKUP = 2;
    public static final int IMAGE_BUBBLE_GRID = 3;
    public static final int IMAGE_DANCEDANCE = 4;
    public static final int IMAGE_DANCEDANCE_LIGHT = 5;
    public static final int IMAGE_SHAPES = 6;
    public static final int IMAGE_SPOTS_BRIGHT = 7;
    public static final int IMAGE_SPOTS_DARK = 8;
    public static final int IMAGE_TARTAN = 9;
    public static final String IOS_PACKAGE = "net.crypviser.crypviser";
    public static final String IOS_APP_STORE_ID = "1282141716";
    public static final String IOS_MIN_VERSION = "1.0.1";

    /**
     * Persist or send getValue() rather than ordinal(); here the codes 0 to 3 equal the ordinals,
     * but in enums whose first code is -1 they do not.
     */
    public static enum AccountLaunchType {
        NONE(0),
        NEW_LOGIN(1),
        EXISTING_LOGIN(2),
        RESTORE_LOGIN(3);

        private int _value;

        AccountLaunchType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public static enum SipCallDirection {
        CallIncomming(0),
        CalllOutgoing(1);
        private int _value;

        SipCallDirection(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public static enum SipCallType {
        CallTypeMissed(0),
        CallTypeIncoming(1),
        CallTypeOutgoing(2);
        private int _value;

        SipCallType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public static enum SipCallMode {
        CallModeAudio(0),
        CallModeVideo(1);
        private int _value;

        SipCallMode(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Codes run 0 to 3, with the failure code 2 placed before the success code 3.
     */
    public static enum FileTransferStatus {
        STARTED(0),
        IN_PROGRESS(1),
        FILED(2),
        SUCCESS(3);

        private int _value;

        FileTransferStatus(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * NONE carries -1, so getValue differs from the ordinal: FILE has ordinal 1 but value 0, and
     * URI has ordinal 2 but value 1.
     */
    public static enum MediaSource {
        NONE(-1),
        FILE(0),
        URI(1);
        private int _value;

        MediaSource(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

    }

    /**
     * Same -1 offset as MediaSource: PDF is ordinal 4 but value 3, so turning a stored value n
     * back into a constant with values()[n] would pick the wrong entry.
     */
    public static enum ThumbnailType {
        NONE(-1),
        IMAGE(0),
        VIDEO(1),
        AUDIO(2),
        PDF(3),
        DOC(4),
        TXT(5),
        FILE(6);
        private int _value;

        ThumbnailType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }


    /**
     * Unlike the other enums it carries no int code; only the name or ordinal identifies a state,
     * so reordering the constants changes their ordinals.
     */
    public static enum XMPP_SERVICE_STATE {
        NO_STATE,
        CONNECTING_STATE,
        CONNECTED_STATE,
        DISCONNECTED_STATE,
        FAILURE_STATE
    }

    /**
     * NO_STATUS takes -1 so that the three real outcomes keep codes 0 to 2.
     */
    public static enum CVLogoutStatus {
        NO_STATUS(-1),
        LOGOUT_SUCCESS(0),
        LOGOUT_FAILURE(1),
        LOGOUT_IN_PROGRESS(2);
        private int _value;

        CVLogoutStatus(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * INITIALIZATION_ERROR takes -1 ahead of success 0 and failure 1, giving it ordinal 0 but
     * value -1.
     */
    public static enum CVRequestStatus {
        INITIALIZATION_ERROR(-1),
        REQUEST_STATUS_SUCCESS(0),
        REQUEST_STATUS_FAILURE(1);
        private int _value;

        CVRequestStatus(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }



}
