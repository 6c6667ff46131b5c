/*
 * Wraps JSON-RPC calls to the blockchain server behind IBlockchainRpc, both as blocking methods
 * and as AsyncTask or Thread wrappers that call them off the main thread. Every request built here
 * is a JSON-RPC 2.0 object posted through RpcTransport.postRPCRequest. When Utils.isString rejects
 * the reply, each method's default result stays in place. The AsyncTasks collect results into an
 * ArrayList in doInBackground and unpack it by index in onPostExecute, then pass them to a
 * BlockchainRpcListener callback on the main thread. The blocking helpers are chained:
 * getAccountIDSync feeds getCurrentSubscriptionDetailsSync, whose JSON yields the subscription
 * plan id.
 */
package com.mimero.crypviser.cvcore.blockchain.rpc;

import android.os.AsyncTask;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BlockchainRpc implements IBlockchainRpc {
    /**
     * Lazily created single instance returned by getInstance and shared by all callers, including
     * the inner tasks and threads below.
     */
    private static IBlockchainRpc blockchainRpc;

    public static IBlockchainRpc getInstance() {
        if(blockchainRpc == null)
            blockchainRpc = new BlockchainRpc();

        return blockchainRpc;
    }

    @Override
    public void getAccountByName(String strAccountName, BlockchainRpcListener.accountByName listener) {
        // execute() uses AsyncTask's serial executor, so this lookup queues behind other tasks
        // started the same way.
        new getAccountByNameTask(strAccountName, listener).execute();
    }

    @Override
    public void isAccountBC(String strAccountName, BlockchainRpcListener.accountBC listener) { new isAccountBCTask(strAccountName, listener).execute(); }

    @Override
    public void checkLogin(String strAccountName, String wifKey, BlockchainRpcListener.checkLoginBC listener) {
        // Login runs on the thread pool executor, so it is not queued behind the serially executed
        // tasks and may run at the same time as them.
        new checkLoginTask(strAccountName, wifKey,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getSubscriptionsAndRate(BlockchainRpcListener.cvtInfo listener) {
        new getSubscriptionsAndRateTask(listener).execute();
    }

    @Override
    public float getPrice() {
        // Stays 0.0 when the request fails, the reply is rejected, or any JSON key is missing,
        // because every exception is caught below.
        float pricePerMonth = 0.0f;

        try {
            JSONArray params = new JSONArray();
            params.put("");

            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", "get_global_properties");
            request.put("params", params);
            request.put("id", "1");

            String strAmount = RpcTransport.postRPCRequest(request.toString());
            if(Utils.isString(strAmount)) {
                JSONObject json = new JSONObject(strAmount);
                // Reads the second entry (index 1) of subscription_packs and divides its integer
                // price by 100000; for example, a price_per_month of 250000 gives 2.5.
                pricePerMonth = json.getJSONObject("result").getJSONObject("parameters").getJSONObject("additional_parameters")
                        .getJSONArray("subscription_packs").getJSONObject(1).getInt("price_per_month") / 100000.0f;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return pricePerMonth;
    }

    @Override
    public List<Float> getSubscription() {
        // Returned empty when the call fails; if parsing fails partway through the loop, the packs
        // read before the error stay in the list.
        List<Float> subscriptions = new ArrayList<>();
        try {
            JSONArray params = new JSONArray();
            params.put("");

            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", "get_global_properties");
            request.put("params", params);
            request.put("id", "1");

            String strAmount = RpcTransport.postRPCRequest(request.toString());
            if(Utils.isString(strAmount)) {
                JSONObject json = new JSONObject(strAmount);
                JSONArray packs = json.getJSONObject("result").getJSONObject("parameters").getJSONObject("additional_parameters")
                        .getJSONArray("subscription_packs");
                for (int i = 0, size = packs.length(); i < size; i++)
                {
                    JSONObject pack = packs.getJSONObject(i);
                    // Uses the same scaling as getPrice and keeps the server's order, so index 1
                    // here matches the value getPrice returns.
                    subscriptions.add(pack.getInt("price_per_month") / 100000.0f);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return subscriptions;
    }

    @Override
    public float getRate() {
        // Stays 0.0 when the call or the parsing fails.
        float rate = 0.0f;

        try {
            JSONArray params = new JSONArray();
            params.put("EUR");
            params.put(1);

            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", "list_assets");
            request.put("params", params);
            request.put("id", "1");

            String strAmount = RpcTransport.postRPCRequest(request.toString());
            Timber.i("strAmount getRate = " + strAmount);
            if(Utils.isString(strAmount)) {
                JSONObject json = new JSONObject(strAmount);
                JSONArray arr = json.getJSONArray("result");

                // Only the first asset in the result array is used.
                JSONObject object = (JSONObject) arr.get(0);
                JSONObject rates = object.getJSONObject("options").getJSONObject("core_exchange_rate");

                JSONObject aBase = rates.getJSONObject("base");
                JSONObject aQuote = rates.getJSONObject("quote");

                Float fBase = Float.valueOf(aBase.getString("amount"));
                Float fQuote = Float.valueOf(aQuote.getString("amount"));

                // The rate is the base amount divided by the quote amount. Both arrive as strings
                // and are parsed as floats; for example, base "500" and quote "250" give 2.0.
                rate = fBase / fQuote;
            }
        } catch (Exception e){
            Timber.e(e);
        }

        return rate;
    }

    @Override
    public String getBlockchainTime()
    {
        Timber.d("RPC getBlockchainTime");
        // Null is returned when the call or the parsing fails, so callers must handle null.
        String blockchainTime = null;
        try {
            JSONArray params = new JSONArray();
            params.put("time");

            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", "get_dynamic_global_properties");
            request.put("params", params);
            request.put("id", "1");

            String strAmount = RpcTransport.postRPCRequest(request.toString());
            if(Utils.isString(strAmount)) {
                JSONObject json = new JSONObject(strAmount);
                // The time value is returned in the server's string form, unparsed.
                blockchainTime = json.getJSONObject("result").get("time").toString();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return blockchainTime;
    }

    @Override
    @WorkerThread
    public String getAccountIDSync(String accountName)
    {
        // An empty string, not null, signals failure, and exceptions below are swallowed without
        // logging.
        String accId = "";
        try {
            String[] params = new String[]{accountName};
            String strRequest = JsonRpcUtils.toJSONRequest("get_account_by_name", params, "1").toString();
            if (!"production".equals("production"))
            {
                strRequest = JsonRpcUtils.toJSONRequest("get_account", params, "1").toString();
            }

            String strAccount = RpcTransport.postRPCRequest(strRequest);
            if(Utils.isString(strAccount)) {
                JSONObject json = new JSONObject(strAccount);
                accId = json.getJSONObject("result").get("id").toString();
            }
        } catch (Exception e){
        }
        return accId;
    }

    @Override
    @WorkerThread
    public String getCurrentSubscriptionDetailsSync(String accId)
    {
        // Empty string on failure; on success the whole result object is returned as JSON text for
        // the caller to parse.
        String subscriptionDetails = "";
        try {
            // The id comes from getAccountIDSync in the callers shown, so an empty id from a
            // failed lookup is still sent here.
            String strRequest = JsonRpcUtils.toJSONRequest("get_account_pk", new String[]{accId}, "1").toString();
            String strAccount = RpcTransport.postRPCRequest(strRequest);
            if(Utils.isString(strAccount)) {
                JSONObject json = new JSONObject(strAccount);
                subscriptionDetails = json.getJSONObject("result").toString();
            }
        }
        catch (Exception e){
            Timber.e(e);
        }
        return subscriptionDetails;
    }

    /**
     * Runs the two blocking lookups in order on its own thread, then reports the plan id to the
     * listener from that same background thread, not the main thread.
     */
    private class GetActivePlanId extends Thread
    {
        private String accountName;
        private InAppPurchaseHelper.IGetActivePlanIDListener listener;
        public GetActivePlanId(String accountName, InAppPurchaseHelper.IGetActivePlanIDListener listener)
        {
            this.accountName = accountName;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            // -1 means no plan. It survives when the details string is empty or lacks
            // subscription_pack_id, because the JSONException is caught.
            int planID = -1;
            String accId = BlockchainRpc.getInstance().getAccountIDSync(accountName);
            String subscriptionDetails = BlockchainRpc.getInstance().getCurrentSubscriptionDetailsSync(accId);
            try
            {
                JSONObject jsonSubscriptionDetails = new JSONObject(subscriptionDetails);
                String subscriptionID = jsonSubscriptionDetails.getString("subscription_pack_id");
                // The pack id is read as a string and parsed to an int; for example, "2" gives 2.
                planID = Integer.parseInt(subscriptionID);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            this.listener.onResponse(planID);
        }
    }
    @Override
    public void getActivePlanIdAsync(String accountName, InAppPurchaseHelper.IGetActivePlanIDListener listener)
    {
        // A new thread is started for each call, and nothing tracks or cancels it.
        GetActivePlanId getActivePlanId = new GetActivePlanId(accountName, listener);
        getActivePlanId.start();
    }

    @Override
    @WorkerThread
    public Events.GetAccountActivationAndPlanID getAccountActivationAndPlanIDSync(String accountName, String wifKey)
    {
        // Three blocking network calls run in sequence, so this must stay off the main thread. The
        // activation check does not use the two RPC results.
        String accId = BlockchainRpc.getInstance().getAccountIDSync(accountName);
        String subscriptionDetails = BlockchainRpc.getInstance().getCurrentSubscriptionDetailsSync(accId);
        boolean isAccountActivated = BlockchainClient.getInstance().getAccountActivationStatusSync(accountName, wifKey, 0);

        int planID = -1;
        try
        {
            JSONObject jsonSubscriptionDetails = new JSONObject(subscriptionDetails);
            String subscriptionID = jsonSubscriptionDetails.getString("subscription_pack_id");
            planID = Integer.parseInt(subscriptionID);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A plan counts as subscribed whenever parsing produced an id other than -1.
        boolean isSubscribedPlan = planID != -1;

        return new Events.GetAccountActivationAndPlanID(planID, isAccountActivated, isSubscribedPlan);
    }

    /**
     * Checks that the account exists, then validates the key and reads the key expiration and the
     * blockchain time. The order of the result list must match the parameters of
     * checkLoginBC.onResult.
     */
    private class checkLoginTask extends AsyncTask<Void, Void, Object> {
        private String strAccount, strWifKey, strKeyExpiration, strBlockchainTime;
        private BlockchainRpcListener.checkLoginBC listener;
        private boolean success = false;
        /**
         * Starts as Success, so a failed lookup or an unmatched name reports success as false
         * while error still holds Success.
         */
        private int error = BCConstants.BlockchainError.Success.getValue();
        private ArrayList<Object> arrayList = null;

        checkLoginTask(String strAccount, String strWifKey, BlockchainRpcListener.checkLoginBC listener)
        {
            this.strAccount = strAccount;
            this.strWifKey = strWifKey;
            this.listener = listener;
            arrayList = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                String[] mparams = new String[]{strAccount};
                String strRequest = JsonRpcUtils.toJSONRequest("get_account_by_name", mparams, "1").toString();
                if (!"production".equals("production"))
                {
                    strRequest = JsonRpcUtils.toJSONRequest("get_account", mparams, "1").toString();
                }

                // This local shadows the strAccount field inside the try block; the field, the
                // requested name, is what goes into the result list below.
                String strAccount = RpcTransport.postRPCRequest(strRequest);

                Timber.i("BlockchainRpc : checkLoginTask : " + strAccount);

                if(Utils.isString(strAccount)) {
                    JSONObject json = new JSONObject(strAccount);
                    JSONObject result = json.getJSONObject("result");

                    if(result != null) {
                        String name = result.get("name").toString();

                        // Key validation happens only when the returned name exactly equals the
                        // requested one.
                        if (Utils.isString(name) && name.equals(this.strAccount)) {
                            Timber.i("BlockchainRpc : checkLoginTask : name " + name);

                            // validKey's error code decides success. The expiration is fetched
                            // only for a valid key, so strKeyExpiration stays null otherwise.
                            this.error = BlockchainClient.getInstance().validKey(name, strWifKey).error;
                            this.success = (BCConstants.BlockchainError.Success.getValue() == this.error) ? true : false;

                            if(this.success)
                                strKeyExpiration = BlockchainClient.getInstance().getExpirationKeyUnsecureSync(name).strKeyExpiration;

                            // The blockchain time is fetched whenever the name matched, whether or
                            // not the key was valid.
                            strBlockchainTime = getBlockchainTime();
                        }
                    }
                }

            } catch (Exception e){
                Timber.e(e);
            }

            // Five entries are added in a fixed order: name, success, expiration, time, error.
            // Expiration and time may be null.
            arrayList.add(strAccount);
            arrayList.add(success);
            arrayList.add(strKeyExpiration);
            arrayList.add(strBlockchainTime);
            arrayList.add(error);
            return arrayList;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Reads the field list by index; it is the same object doInBackground returned, and
            // the casts rely on that order.
            if(result instanceof ArrayList) {
                if (listener != null)
                    listener.onResult((String) arrayList.get(0),(Boolean) arrayList.get(1),(String) arrayList.get(2),(String) arrayList.get(3),(int) arrayList.get(4));
            }
        }
    }

    /**
     * Reports whether the blockchain returns an account whose name exactly equals the requested
     * one.
     */
    private class isAccountBCTask extends AsyncTask<Void, Void, Object> {
        private String strAccountName;
        private BlockchainRpcListener.accountBC listener;
        private boolean isAccount = false;
        private ArrayList<Object> arrayList;

        isAccountBCTask(String strAccountName, BlockchainRpcListener.accountBC listener)
        {
            this.strAccountName = strAccountName;
            this.listener = listener;
            arrayList = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                String[] mparams = new String[]{strAccountName};
                String strRequest = JsonRpcUtils.toJSONRequest("get_account_by_name", mparams, "1").toString();
                if (!"production".equals("production"))
                {
                    strRequest = JsonRpcUtils.toJSONRequest("get_account", mparams, "1").toString();
                }

                String strAccount = RpcTransport.postRPCRequest(strRequest);

                if(Utils.isString(strAccount)) {
                    JSONObject json = new JSONObject(strAccount);
                    JSONObject result = json.getJSONObject("result");

                    if(result != null) {

                        String name = result.get("name").toString();

                        Timber.i("BlockchainRpc : isAccountBCTask : name " + name);

                        // A name mismatch leaves isAccount at its initial false.
                        if (Utils.isString(name) && name.equals(strAccountName))
                            isAccount = true;
                    } else {
                        isAccount = false;
                    }
                } else {
                    isAccount = false;
                }
            } catch (Exception e){
                Timber.e(e);
                isAccount = false;
            }

            // Two entries, name then flag, matching accountBC.onResult.
            arrayList.add(strAccountName);
            arrayList.add(isAccount);
            return arrayList;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if(result instanceof ArrayList) {
                if (listener != null)
                    listener.onResult((String) arrayList.get(0), (Boolean)arrayList.get(1));
            }
        }
    }

    /**
     * Fetches the monthly price and the EUR rate one after the other in the background. Each
     * defaults to 0.0 on failure, so the listener may receive zeros.
     */
    private class getSubscriptionsAndRateTask extends AsyncTask<Void, Void, Object> {

        private BlockchainRpcListener.cvtInfo listener;
        private ArrayList<Object> arrayList = null;

        getSubscriptionsAndRateTask(BlockchainRpcListener.cvtInfo listener)
        {
            this.listener = listener;
            arrayList = new ArrayList<>();
        }


        @Override
        protected Object doInBackground(Void... params) {

            // Order matters: onPostExecute reads the price at index 0 and the rate at index 1.
            arrayList.add(getPrice());
            arrayList.add(getRate());

            return arrayList;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if(result instanceof ArrayList) {
                if (listener != null)
                    listener.onResult((float)arrayList.get(0), (float)arrayList.get(1));
            }
        }

    }

    /**
     * Checks the local contact list first and queries the blockchain only when no usable contact
     * exists.
     */
    private class getAccountByNameTask extends AsyncTask<Void, Void, Object> {
        private String strAccountName;
        private BlockchainRpcListener.accountByName listener;
        private boolean isAccount = false;
        private boolean isContact = false;
        private ArrayList<Object> arrayList = null;

        getAccountByNameTask(String strAccountName, BlockchainRpcListener.accountByName listener)
        {
            this.strAccountName = strAccountName;
            this.listener = listener;
            arrayList = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The contact is looked up by the user part from ABCProtocol.getUser joined to the
            // configured XMPP domain with "@".
            Contact contact = DBContactUtils.getContactByAccountName(ABCProtocol.getUser(strAccountName)
                    + "@" + BuildConfig.XMPP_Domain);
            // A contact whose presence is Unsubscribed is treated as absent. For any other
            // contact, isContact is set and isAccount stays false, because the RPC is skipped.
            if(contact != null && !contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString())) {
                isContact = true;
            } else {
                try {
                    String[] mparams = new String[]{strAccountName};
                    String strRequest = JsonRpcUtils.toJSONRequest("get_account_by_name", mparams, "1").toString();
                    if (!"production".equals("production")) {
                        strRequest = JsonRpcUtils.toJSONRequest("get_account", mparams, "1").toString();
                    }

                    String strAccount = RpcTransport.postRPCRequest(strRequest);

                    if (Utils.isString(strAccount)) {
                        JSONObject json = new JSONObject(strAccount);
                        JSONObject result = json.getJSONObject("result");

                        if (result != null) {

                            String name = result.get("name").toString();

                            Timber.i("BlockchainRpc : getAccountByNameTask : name " + name);

                            if (Utils.isString(name) && name.equals(strAccountName))
                                isAccount = true;
                        } else {
                            isAccount = false;
                        }
                    } else {
                        isAccount = false;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    isAccount = false;
                }
            }
            // Three entries, name, isAccount and isContact, matching accountByName.onResult.
            arrayList.add(strAccountName);
            arrayList.add(isAccount);
            arrayList.add(isContact);

            return arrayList;
        }

        @Override
        protected void onPostExecute( final Object result ) {
            super.onPostExecute(result);

            if( result instanceof ArrayList ) {
                if(listener != null)
                    listener.onResult((String) arrayList.get(0),(Boolean)arrayList.get(1), (Boolean)arrayList.get(2));
            }
        }
    }
}
