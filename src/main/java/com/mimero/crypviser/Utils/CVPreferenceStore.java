/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * setters, keyed by the string constants declared here. A single Editor, made when the store is
 * built, is reused by every write, and each setter commits synchronously before returning. A
 * Contact or a list of AccountTransaction is stored as a Gson JSON string and parsed back on read.
 * If the SharedPreferences or the Editor is missing, writes do nothing, and reads return the given
 * default, null or false.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.database.model.Contact;

import java.lang.reflect.Type;
import java.util.List;

public class CVPreferenceStore {

    /**
     * These values are the stored key names; renaming one leaves data saved under the old name
     * unreachable.
     */
    public static final String ID_BOT_SIPINFO = "bot_sip_info";
    public static final String ID_BOT_RENEW = "bot_renew";
    public static final String GLOBAL_ID = "global_id";
    public static final String DB_KEY = "db_key";
    public static final String DATE_KEY_EXPIRATION = "date_key_expiration";
    public static final String XMPP_KEY = "xmpp_key";
    public static final String ACCOUNT_NAME = "user_account_name";
    public static final String ACCOUNT_PASSWORD = "user_account_password";
    public static final String ASK_PASSWORD = "ask_password";
    public static final String ASK_TOUCH_ID = "ask_touch_id";
    public static final String ALLOW_FORWARD_NAME = "allow_forward_name";
    public static final String ALLOW_FORWARD = "allow_forward";
    public static final String AVATAR_URL = "avatar_url";
    public static final String AVATAR_PATH = "avatar_path";
    public static final String ALLOW_COPY = "allow_copy";
    public static final String NOTIFY_SCREENSHOT = "notify_screenshot";
    public static final String COUNT_REQUEST_HISTORY = "count_request_history";
    public static final String ACCOUNT_TRANSACTION_LIST = "account_transaction_wallet_history";
    public static final String WALLET_BALANCE = "wallet_balance";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String FIRST_BALANCE_CHECK = "first_balance_check";
    public static final String BLOCKCHAIN_TIME = "blockchain_time";
    public static final String SEND_READ_CONFIRMATION = "send_read_confirmation";
    public static final String SEND_TYPING = "send_typing";
    public static final String SAVE_LOGIN = "save_login";
    public static final String WIFI_IMAGE = "wifi_image";
    public static final String WIFI_AUDIO = "wifi_audio";
    public static final String WIFI_VIDEO = "wifi_video";
    public static final String WIFI_DOC = "wifi_doc";
    public static final String MOBILE_DATA_IMAGE= "mobile_data_image";
    public static final String MOBILE_DATA_AUDIO= "mobile_data_audio";
    public static final String MOBILE_DATA_VIDEO= "mobile_data_video";
    public static final String MOBILE_DATA_DOC= "mobile_data_doc";
    public static final String MANUAL_DOWNLOAD= "manual_download";
    public static final String CLEAR_CACHE_NEEDED = "clear_cache_needed";
    /**
     * These three values equal CVConstants.INVITED_BY_URL, INVITED_BY_OS_URL and
     * INVITED_BY_FID_URL, so either set of constants addresses the same stored entries.
     */
    public static final String INVITED_BY_URL = "invited_by";
    public static final String INVITED_BY_OS_URL= "invited_by_os";
    public static final String INVITED_BY_FID_URL = "invited_by_fid";
    public static final String SALT_FOR_HASH = "salt_for_hash";
    /**
     * Name of the backing preference file; changing it makes the store open a different, empty
     * file.
     */
    private static String PREF_FILENAME = "CV_Android";
    public static final String SEND_ONLINE_STATUS = "send_online_status";
    public static final String HIDE_AVATAR = "hide_avatar";
    public static final String OWNER_PRV_KEY = "owner_prv_key";
    public static final String ADMIN_PRV_KEY = "admin_prv_key";
    public static final String ADMIN_PUB_KEY = "admin_pub_key";


    public static final String AUTO_RENEW_VIA_CVT = "auto_renew_via_cvt";
    public static final String AUTO_RENEW_VIA_IAP = "auto_renew_via_iap";
    public static final String NEW_PURCHASE = "new_purchase";
    public static final String PURCHASE_DETAILS_ADDED = "purchase_details_added";
    public static final String SERVER_IP_PORT = "server_ip_port";
    public static final String SIP_IP_PORT = "sip_ip_port";
    public static final String SIP_DELTAX = "sip_deltax";
    public static final String SIP_DELTAY = "sip_deltay";


    /**
     * The one shared instance, built on the first getInstance call.
     */
    private static CVPreferenceStore _instance = null;
    private SharedPreferences _sharedPref = null;
    /**
     * Created once and reused; because every setter commits right after its put, no edits are left
     * pending between calls.
     */
    private SharedPreferences.Editor _sharedPrefEditor = null;

    private CVPreferenceStore(Context context) {
        initializePreference(context);
    }

    private void initializePreference(Context context) {
        // MODE_PRIVATE limits the file to this app.
        _sharedPref = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (_sharedPref != null) {
            _sharedPrefEditor = _sharedPref.edit();
        }
    }

    /**
     * The context is used only on the first call, which must therefore pass a valid one; later
     * calls return the existing store whatever context they pass.
     */
    public static CVPreferenceStore getInstance(Context context) {
        if (_instance == null) {
            _instance = new CVPreferenceStore(context);
        }
        return _instance;
    }

    /**
     * Removes every entry in the preference file, whether or not its key is declared here, and
     * commits at once.
     */
    public void clear() {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.clear();
            _sharedPrefEditor.commit();
        }
    }

    public void setBoolPref(String key, boolean value) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.putBoolean(key, value);
            _sharedPrefEditor.commit();
        }
    }

    /**
     * Serialises the Contact with Gson into a JSON string; a null contact is written as the text
     * "null".
     */
    public void setContactPref(String key, Contact value) {
        if (_sharedPrefEditor != null) {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            _sharedPrefEditor.putString(key, json);
            _sharedPrefEditor.commit();
        }
    }

    public Contact getContactPref(String key) {
        Contact value = null;
        if (_sharedPref != null) {
            Gson gson = new Gson();
            // An absent key gives "", which Gson parses to null, so the caller gets null rather
            // than an exception.
            String json = _sharedPref.getString(key, "");
            value = gson.fromJson(json, Contact.class);
        }
        return value;
    }

    /**
     * Uses the same JSON scheme as setContactPref, applied to a whole transaction list.
     */
    public void setSerializableList(String key, List<AccountTransaction> value) {
        if (_sharedPrefEditor != null) {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            _sharedPrefEditor.putString(key, json);
            _sharedPrefEditor.commit();
        }
    }

    public List<AccountTransaction> getSerializableList(String key) {
        List<AccountTransaction> list = null;
        if (_sharedPref != null) {
            Gson gson = new Gson();
            // As with contacts, a missing key gives "" and so a null list, not an empty one.
            String json = _sharedPref.getString(key, "");
            // The TypeToken keeps the generic element type so Gson builds AccountTransaction
            // objects rather than generic maps.
            Type type = new TypeToken<List<AccountTransaction>>(){}.getType();
            list = gson.fromJson(json, type);
        }
        return list;
    }

    /**
     * A key that was written with another type makes getBoolean throw ClassCastException, so each
     * key must always be used with one type.
     */
    public  boolean getBoolPref(String key, boolean defaultvalue) {
        boolean value = defaultvalue;
        if (_sharedPref != null) {
            value = _sharedPref.getBoolean(key, defaultvalue);
        }
        return value;
    }

    public void setStringPref(String key, String value) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.putString(key, value);
            _sharedPrefEditor.commit();
        }
    }

    /**
     * Returns defaultValue both when the key is absent and when no SharedPreferences could be
     * opened.
     */
    public String getStringPref(String key, String defaultValue) {
        String value = defaultValue;
        if (_sharedPref != null) {
            value = _sharedPref.getString(key, defaultValue);
        }
        return value;
    }

    public void setFloatPref(String key, float value) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.putFloat(key, value);
            _sharedPrefEditor.commit();
        }
    }

    /**
     * Returns defaultValue when the key is absent; floats are stored with float precision, so a
     * double passed in is narrowed first.
     */
    public float getFloatPref(String key, float defaultValue) {
        float value = defaultValue;
        if (_sharedPref != null) {
            value = _sharedPref.getFloat(key, defaultValue);
        }
        return value;
    }

    public void setIntPref(String key, int value) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.putInt(key, value);
            _sharedPrefEditor.commit();
        }
    }

    public int getIntPref(String key, int defaultValue) {
        int value = defaultValue;
        if (_sharedPref != null) {
            value = _sharedPref.getInt(key, defaultValue);
        }
        return value;
    }

    public void setLongPref(String key, long value) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.putLong(key, value);
            _sharedPrefEditor.commit();
        }
    }

    /**
     * Reading a key written by setIntPref through this method throws ClassCastException; ints and
     * longs are stored as different types.
     */
    public long getLongPref(String key, long defaultValue) {
        long value = defaultValue;
        if (_sharedPref != null) {
            value = _sharedPref.getLong(key, defaultValue);
        }
        return value;
    }

    /**
     * Deletes one key and commits it, after which the getters return their default for that key.
     */
    public void removePref(String key) {
        if (_sharedPrefEditor != null) {
            _sharedPrefEditor.remove(key);
            _sharedPrefEditor.commit();
        }
    }

    /**
     * Answers false when the preferences could not be opened, the same as for an absent key.
     */
    public boolean containsPref(String key){
        if (_sharedPref != null) {
            return _sharedPref.contains(key);
        }
        return false;
    }

}
