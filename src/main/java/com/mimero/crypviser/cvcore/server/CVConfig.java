/*
 * Keeps a force-update flag and its localized messages in shared preferences and refreshes them
 * from a remote config service. checkConfig must be called first, because it stores the context
 * that every other method reads. On the first run it seeds the preferences from a bundled raw JSON
 * file, then starts a LoadDataFromRemoteTask. That task calls checkHashChange on its worker
 * thread, which reparses and saves the server JSON only when its hash differs from the stored one,
 * and posts a ForceUpdateEvent on the default EventBus whenever the stored flag is true.
 */
package com.mimero.crypviser.cvcore.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CVConfig {
    private static final String CONFIG = "config";

    private static final String FORCE_UPDATE = "forceUpdate";

    private static final String IS_FORCE_UPDATE = "isForceUpdate";
    private static final String HASH = "hash";

    private static final String MESSAGE_EN = "message_en";
    private static final String MESSAGE_DE = "message_de";
    private static final String MESSAGE_RU = "message_ru";

    private static final String APP_RUNNING_FIRST_TIME = "appRunningFirstTime";
    private static final String IS_FIRST_TIME = "isFirstTime";
    private static final String CACHE_HASH = "cacheHash";

    private static final String PRODUCT = "android_phone";
    private static final int PORT = 443;

    /**
     * Single shared instance, created lazily by getRemoteServerData under the class lock.
     */
    private static CVConfig CVConfig;

    private Context context;
    private String rawDefaultHash;
    /**
     * Hash and raw body of the last server response parsed in checkHashChange; a later parse
     * failure leaves the previous values in place.
     */
    private String remoteHash;
    private String remoteJson;

    private CVConfig() {

    }

    public synchronized static CVConfig getRemoteServerData() {
        if (CVConfig == null) {
            CVConfig = new CVConfig();
        }
        return CVConfig;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void createSharePreference() {
        // The first-run flag is cleared before the raw file is loaded, so if loading throws, the
        // seed is not retried on later calls.
        if (isRunningFirstTime()) {
            SharedPreferences getPreferences = context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0);
            SharedPreferences.Editor editor = getPreferences.edit();
            editor.putBoolean(IS_FIRST_TIME, false);
            editor.apply();
            try {
                loadDataFromRaw();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDataFromRaw() throws IOException {
        String jsonString;
        InputStream inputStream = context.getResources().openRawResource(R.raw.co_phone_config);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with newlines, which JSON treats as whitespace.
                stringBuffer.append(line + "\n");
            }
            jsonString = stringBuffer.toString();
        } finally {
            bufferedReader.close();
        }

        jsonParsing(jsonString);
    }

    private boolean isRunningFirstTime() {
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getBoolean(IS_FIRST_TIME, true);
    }

    /**
     * A JSON error stops parsing midway; nothing is saved, so earlier values are kept.
     */
    private void jsonParsing(String jsonString) {
        JSONObject jsonObject;
        String hash = null;
        String message_en = null, message_de = null, message_ru = null;
        boolean isForceUpdate = false;
        try {
            jsonObject = new JSONObject(jsonString);
            // Expected shape: a top-level "hash" plus config.forceUpdate holding isForceUpdate,
            // message_en, message_de and message_ru; every one of these keys is required.
            hash = jsonObject.getString(HASH);
            JSONObject config = jsonObject.getJSONObject(CONFIG);
            JSONObject forceUpdate = config.getJSONObject(FORCE_UPDATE);
            isForceUpdate = forceUpdate.getBoolean(IS_FORCE_UPDATE);
            message_en = forceUpdate.getString(MESSAGE_EN);
            message_de = forceUpdate.getString(MESSAGE_DE);
            message_ru = forceUpdate.getString(MESSAGE_RU);
            saveDataToPreference(hash, message_en, message_de, message_ru, isForceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveDataToPreference(String hash, String message_en, String message_de, String message_ru, boolean isForceUpdate) {
        // All values go into the same preferences file as the first-run flag; apply updates the
        // in-memory copy at once, so the getters below see the new values before the disk write
        // finishes.
        SharedPreferences getPreferences = context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0);
        SharedPreferences.Editor editor = getPreferences.edit();
        // The flag is stored under the forceUpdate key, not under isForceUpdate.
        editor.putBoolean(FORCE_UPDATE, isForceUpdate);
        editor.putString(CACHE_HASH, hash);
        editor.putString(MESSAGE_EN, message_en);
        editor.putString(MESSAGE_RU, message_ru);
        editor.putString(MESSAGE_DE, message_de);
        editor.apply();
    }

    public String getHashFromPreference() {
        // Falls back to getRawDefaultHash when nothing has been cached, so before any successful
        // parse the result is that field's value.
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getString(CACHE_HASH, getRawDefaultHash());
    }

    public boolean isForceUpdateFromPreference() {
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getBoolean(FORCE_UPDATE, false);
    }

    public String getMessageEn() {
        // Each message getter returns an empty string when no parse has stored a value.
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getString(MESSAGE_EN, "");
    }

    public String getMessageDE() {
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getString(MESSAGE_DE, "");
    }

    public String getMessageRu() {
        return context.getSharedPreferences(APP_RUNNING_FIRST_TIME, 0).getString(MESSAGE_RU, "");
    }

    public void checkConfig(Context context) {
        setContext(context);
        createSharePreference();
        String version = null;
        try {
            version = getVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The SSL context is built from a bundled certificate resource and passed to the task,
        // which uses it for the HTTPS connection.
        SSLContext sslContext = Utils.getSSLContext(context, R.raw.remote_config_cert);
        // If the version name lookup fails, version stays null, and string concatenation makes the
        // query end with version=null.
        new LoadDataFromRemoteTask(sslContext).execute("https://config.service.example:" + PORT + "/getconfig?product=" + PRODUCT + "&version=" + version);
    }

    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
        return info.versionName;
    }

    private String getRawDefaultHash() {
        return rawDefaultHash;
    }

    public String getRemoteHash() {
        return remoteHash;
    }

    public void setRemoteHash(String remoteHash) {
        this.remoteHash = remoteHash;
    }

    public void setRemoteJson(String remoteJson) {
        this.remoteJson = remoteJson;
    }

    /**
     * Runs on the LoadDataFromRemoteTask worker thread, not on the main thread.
     */
    public void checkHashChange(String responseFromServer) {
        try {
            JSONObject jsonObject = new JSONObject(responseFromServer);
            setRemoteHash(jsonObject.getString(HASH));
            setRemoteJson(responseFromServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String hashFromPreference = getHashFromPreference();
        // Example: with "a1" cached and the server sending "b2", if "b2" passes Utils.isString the
        // response is parsed and saved; sending "a1" again leaves the preferences untouched.
        if (Utils.isString(getRemoteHash()) && !getRemoteHash().equals(hashFromPreference)) {
            jsonParsing(responseFromServer);
        }

        // The event is posted on every check while the stored flag is true, even when the hash did
        // not change.
        if (isForceUpdateFromPreference()) {
            EventBus.getDefault().post(new ForceUpdateEvent());
        }
    }
}
