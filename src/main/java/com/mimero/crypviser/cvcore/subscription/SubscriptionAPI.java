/*
 * Talks to a remote subscription REST service over HTTPS and keeps the last fetched subscription
 * details. postSubscriptionData and updateOrderID each send a JSON body with PUT on a new thread
 * and report 200 or 0 to a SubscriptionPutResponse listener on that thread. getPurchaseDetails
 * runs a GetPurchaseDetails AsyncTask that GETs the user's details and also refreshes the stored
 * blockchain time. On the main thread, the task then parses the reply into the token, order IDs
 * and renewal preferences before calling the SubscriptionDetailsCallback. The getters return
 * whatever the most recent parse left, and null before the first one.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.content.Context;
import android.os.AsyncTask;

import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.model.Reg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SubscriptionAPI {

    private final String SUBSCRIPTION_PUT_URL = "https://config.subscriptions.example:8444/rest/v1/addSubscribedUser";
    private final String SUBSCRIPTION_UPDATE_ORDER_ID_URL = "https://config.subscriptions.example:8444/rest/v1/updateOrderId";
    /**
     * Already percent-encoded, so it is appended to the query string without further encoding.
     */
    private final String PACKAGE_NAME = "com%2Escimp%2Ecrypviser";
    private final String CVUSER = "cvuser";
    private final String PURCHASE_TOKEN = "purchase_token";
    private final String ORDER_ID = "orderId";
    private final String SUBSCRIPTION_ID = "subscriptionId";
    private final String PLATFORM = "platform";
    private final String PLATFORM_ANDROID = "android";

   /**
    * Every non-200 HTTP status and every I/O or JSON failure reaches listeners as this value, so
    * callers only ever see 0 or 200.
    */
   static final int FAILURE_RESPONSE_CODE = 0;
   public static final int SUCCESS_RESPONSE_CODE = 200;

    /**
     * Filled from the last reply whose result was success; set to an empty string when a later
     * reply reports any other result.
     */
    private String token;
    private String latestOrderID;
    private String previousOrderID;
    private boolean isDetailsFetched = false;
    private Context context;
    /**
     * Created on the first getInstance call; the Context given at that point is kept for all later
     * calls, and later arguments are ignored.
     */
    private static SubscriptionAPI instance;

    public interface SubscriptionDetailsCallback {
        void onPurchaseDetails(boolean isSubscribedUser, int responseCode);
    }

    public interface SubscriptionPutResponse {
        void onResponse(int responseCode);
    }

    private SubscriptionAPI(Context mContext) {
        context = mContext;
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances; the "already init"
     * message is logged on every call, including the first.
     */
    public static synchronized SubscriptionAPI getInstance(Context context) {
        if (instance == null) {
            Timber.v("IAP_ init SubscriptionApi");
            instance = new SubscriptionAPI(context);
        }
        Timber.v("IAP_ subscriptionApi already init");
        return instance;
    }

    /**
     * Returns at once; the request runs on a new thread, and the listener, if not null, is called
     * on that thread rather than the caller's. The body carries the user, purchase token,
     * subscription ID, order ID and the fixed platform value "android".
     */
    public void postSubscriptionData(String cvUser, String purchaseToken, String subscriptionId, String orderId, SubscriptionPutResponse listener) {

        new Thread(() -> {
            JSONObject subscriptionDetails = new JSONObject();
            try {
                subscriptionDetails.put(CVUSER, cvUser);
                subscriptionDetails.put(PURCHASE_TOKEN, purchaseToken);
                subscriptionDetails.put(SUBSCRIPTION_ID, subscriptionId);
                subscriptionDetails.put(PLATFORM, PLATFORM_ANDROID);
                subscriptionDetails.put(ORDER_ID, orderId);

                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(SUBSCRIPTION_PUT_URL).openConnection();
                // The socket factory comes from the SSL context that Utils.getSSLContext builds
                // from the raw remote_config_cert resource.
                urlConnection.setSSLSocketFactory(Utils.getSSLContext(context, R.raw.remote_config_cert).getSocketFactory());
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(subscriptionDetails.toString());
                writer.flush();
               // Blocks until the reply arrives; a 200 is passed on unchanged, and any other
               // status, such as 201 or 500, is replaced by 0 before the listener sees it.
               int statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {

                    Timber.v("IAP_ auto renew POST successfully done");
                } else {
                    statusCode = 0;
                    Timber.v("IAP_ auto renew statusCode " + statusCode);
                }
                if (listener != null) {
                    listener.onResponse(statusCode);
                } else {
                    Timber.v("IAP_ listener is null");
                }
            } catch (IOException | JSONException e) {
                if (listener != null) {
                    listener.onResponse(0);
                }
                Timber.v("IAP_  exception while adding subscription details " + e);

                e.printStackTrace();
            }
        }).start();
    }
    /**
     * Follows the same pattern as postSubscriptionData, but sends only the user and order ID to
     * the update-order URL; it gives the same 200-or-0 result on the background thread.
     */
    void updateOrderID(String cvUser, String orderID, SubscriptionPutResponse listener) {
        new Thread(() -> {
            JSONObject orderIDDetail = new JSONObject();
            try {
                orderIDDetail.put(CVUSER, cvUser);
                orderIDDetail.put(ORDER_ID, orderID);

                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(SUBSCRIPTION_UPDATE_ORDER_ID_URL).openConnection();
                urlConnection.setSSLSocketFactory(Utils.getSSLContext(context, R.raw.remote_config_cert).getSocketFactory());
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(orderIDDetail.toString());
                writer.flush();

               int  statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {

                    Timber.v("IAP_ auto renew POST successfully done");
                } else {
                    statusCode = 0;
                    Timber.v("IAP_ auto renew statusCode " + statusCode);
                }
                if (listener != null) {
                    listener.onResponse(statusCode);
                } else {
                    Timber.v("IAP_ listener is null");
                }
            } catch (IOException | JSONException e) {
                if(listener != null){
                   listener.onResponse(0);
                }
                Timber.v("IAP_ exception while updating order ID " + e);

                e.printStackTrace();
            }

        }).start();

    }
    public String getToken() {
        return token;
    }

    /**
     * Compares the latest order ID from the renewal payload with the stored order ID only when
     * both pass Utils.isString; otherwise it returns false.
     */
    public boolean isOrderIDMatch() {
        if (Utils.isString(latestOrderID) && Utils.isString(previousOrderID)) {
            return latestOrderID.equals(previousOrderID);
        } else {
            return false;
        }
    }

    String getLatestOrderID() {
        return latestOrderID;
    }

    public boolean isDetailsFetched(){
        return isDetailsFetched;
    }

    public void getPurchaseDetails(String user, SubscriptionDetailsCallback listener) {
        new GetPurchaseDetails(user, listener).execute();
    }

    /**
     * Returns true only when "result" equals "success". On success it takes the purchase token and
     * stored orderId from the top level, and the latest orderId, expiry and auto-renew flag from
     * token_status.payload. Any other result clears the token and previousOrderID but leaves
     * latestOrderID as it was. A missing key raises a JSONException, which is caught and logged;
     * status then keeps its value from before the failure, so a success reply lacking a later
     * field still returns true with only the earlier fields updated.
     */
    private boolean successfullySetSubscriptionDetails(String maybeJson) {
        boolean status = false;
        try {
            JSONObject mainObject = new JSONObject(maybeJson);
            Object obj = mainObject.get("result");
            status = obj.equals("success");
                Timber.v("IAP_ subscription result " + status);
                if (status){
                    token = mainObject.getString("purchase_token");
                    previousOrderID = mainObject.getString(ORDER_ID);
                    JSONObject renewDetails = mainObject.getJSONObject("token_status").getJSONObject("payload");
                    latestOrderID = renewDetails.getString("orderId");
                    setRenewTimeInPref(renewDetails.getString("expiryTimeMillis"));
                    setAutoRenewInPref(renewDetails.getBoolean("autoRenewing"));
                } else {
                    Timber.v("IAP_ reset Subscription Info result false");
                    resetValue();
                }

        } catch (JSONException e) {
            Timber.v("IAP_ exception while saving subscription Details " + e);
            e.printStackTrace();
        }
        return status;
    }

    private void setAutoRenewInPref(boolean isAutoRenew) {
        Timber.v("IAP_ AutoRenew Via IAP " + isAutoRenew);
        CVPreferenceStore.getInstance(context).setBoolPref("auto_renew_via_iap", isAutoRenew);
    }

    /**
     * Converts the millisecond expiry with renewTimeUTC and keeps the result both in
     * Reg.renewTimeIAP and in the renew_time_iap preference.
     */
    private void setRenewTimeInPref(String renewTimeMillis) {
        Reg.renewTimeIAP = InAppPurchaseHelper.getInstance().renewTimeUTC(renewTimeMillis);
        cryptoPreference.getInstance(context).setStringPref("renew_time_iap", Reg.renewTimeIAP);
    }

    private void resetValue() {
        token = "";
        previousOrderID = "";
    }

    /**
     * An inner, non-static task, so it reads context and writes isDetailsFetched on the enclosing
     * singleton.
     */
    class GetPurchaseDetails extends AsyncTask<Void, Void, String> {

        private SubscriptionDetailsCallback listener;
        private String userName;

        GetPurchaseDetails(String user, SubscriptionDetailsCallback mListener) {
            userName = user;
            listener = mListener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when no user name is given or the request throws IOException;
            // onPostExecute treats null as failure code 0.
            String subscriptionDetails = null;
            if (userName != null) {
                try {

                    // Cleared at the start of every fetch and set again only after a non-null
                    // reply is parsed, so a failed fetch leaves it false.
                    isDetailsFetched = false;
                    HttpsURLConnection con = null;
                    con = (HttpsURLConnection) new URL("https://config.subscriptions.example:8444/rest/v1/getSubscriptionDetails?cvuser="
                            + URLEncoder.encode(userName, "UTF-8")
                            + "&" + "package=" + PACKAGE_NAME).openConnection();
                    con.setRequestMethod("GET");
                    con.setSSLSocketFactory(Utils.getSSLContext(context, R.raw.remote_config_cert).getSocketFactory());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder output = new StringBuilder();
                    String buildInfo;
                    // Each line is re-joined with a newline, so the text ends with one; the JSON
                    // parser skips that trailing whitespace.
                    while ((buildInfo = reader.readLine()) != null) {
                        output.append(buildInfo + "\n");
                    }
                    subscriptionDetails = output.toString();
                    // Runs only after the whole response has been read, so the blockchain time in
                    // Reg and in the blockchain_time preference is refreshed only by a fetch that
                    // got a reply.
                    Reg.blockchainTime = BlockchainRpc.getInstance().getBlockchainTime();
                    cryptoPreference.getInstance(context).setStringPref("blockchain_time", Reg.blockchainTime);

                } catch (IOException e) {
                    Timber.v("IAP_ exception while getting response from server " + e);

                    e.printStackTrace();
                }
            }
            return subscriptionDetails;
        }

        @Override
        protected void onPostExecute(String maybeJson) {
            super.onPostExecute(maybeJson);
            // Runs on the main thread. A non-null reply always reports SUCCESS_RESPONSE_CODE, even
            // when parsing found no valid subscription; the boolean carries that outcome.
            if (maybeJson != null) {

                 boolean isSubscriptionValid = successfullySetSubscriptionDetails(maybeJson);
                 isDetailsFetched = true;
                if (listener != null){
                    listener.onPurchaseDetails(isSubscriptionValid, SUCCESS_RESPONSE_CODE);
                } else{
                    Timber.v("IAP_ listener is null");
                }
                Timber.v("IAP_ subscription details " + maybeJson);
            } else {
                if(listener != null){
                    listener.onPurchaseDetails(false,FAILURE_RESPONSE_CODE);
                }
                Timber.v("IAP_ subscription details " + maybeJson);
            }
        }
    }
}
