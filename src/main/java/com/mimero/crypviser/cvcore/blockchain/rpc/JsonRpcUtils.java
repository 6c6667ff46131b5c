/*
 * Builds JSON-RPC 2.0 request objects from Java arguments, turning nested object arrays into
 * nested JSON arrays by recursion.
 */
package com.mimero.crypviser.cvcore.blockchain.rpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JsonRpcUtils {
    /**
     * Elements must be non-null, and nested arrays must be object arrays for the cast to succeed;
     * for example, {"a", new String[]{"b","c"}} gives ["a",["b","c"]].
     */
    public static JSONArray getJSONArray(Object[] params)
    {
        JSONArray resArray = new JSONArray();

        for (Object param : params) {
            if (param.getClass().isArray())
            {
                JSONArray jsonArrayParam = getJSONArray((Object[])param);
                resArray.put(jsonArrayParam);
            }
            else
            {
                resArray.put(param);
            }
        }

        return resArray;
    }

    /**
     * For example, method get_account_by_name, params {"someuser"} and id "1" give
     * {"jsonrpc":"2.0","method":"get_account_by_name","params":["someuser"],"id":"1"}.
     */
    public static JSONObject toJSONRequest(String method, Object[] params, String requestId)
    {
        JSONArray jsonRequestParams = new JSONArray();

        // Top-level params get the same array handling as getJSONArray.
        for (int i = 0; i < params.length; i++)
        {
            if (params[i].getClass().isArray())
            {
                JSONArray jsonArrayParam = getJSONArray((Object[])params[i]);
                jsonRequestParams.put(jsonArrayParam);
            }
            else
            {
                jsonRequestParams.put(params[i]);
            }
        }

        JSONObject jsonRequest = new JSONObject();

        try
        {
            jsonRequest.put("jsonrpc", "2.0");
            jsonRequest.put("method", method);
            jsonRequest.put("params", jsonRequestParams);
            jsonRequest.put("id", requestId);
        }
        catch (JSONException e) {
            Timber.e(e);
        }

        return jsonRequest;
    }
}
