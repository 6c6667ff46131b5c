/*
 * Runs a background health check: doInBackground opens an HTTPS GET through the caller's
 * SSLContext, reads the body, and maps its JSON "status" field to a RequestErrorResult.
 * onPostExecute then hands that result, on the main thread, to the IRequestErrorServer listener.
 * doInBackground calls connection() first so that the connection field is set before it is passed
 * to getResponse, and the finally block disconnects it whatever happens.
 */
package com.mimero.crypviser.cvcore.xmpp.requests;

import android.os.AsyncTask;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.xmpp.requests.impl.IRequestErrorServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import timber.log.Timber;

public class RequestErrorServer extends AsyncTask<Void, Void, Object> {

    private String serverUrl = "https://health.example:1443/getserverhealth/v1";
    /**
     * Set by connection(); it stays null if building the URL or opening the connection throws,
     * which is why the finally block checks it.
     */
    private HttpsURLConnection connection;
    private SSLContext sslContext;
    /**
     * Stays null unless a known status or an exception sets it, and a null result means the
     * listener is never called.
     */
    private RequestErrorResult result;
    private IRequestErrorServer listener;

    public RequestErrorServer(SSLContext sslContext, IRequestErrorServer listener) {
        this.sslContext = sslContext;
        this.listener = listener;
    }

    private void connection(SSLContext sslContext) throws Exception {

        URL url = new URL(serverUrl);

        connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setRequestMethod("GET");
        connection.connect();
    }

    /**
     * Reads the whole body only for HTTP 200, copying it in 8192-byte chunks and decoding it as
     * UTF-8; any other code is logged and null is returned.
     */
    public String getResponse(HttpURLConnection conn) throws Exception {

        String json = null;

        int responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = conn.getInputStream();
            try {
            ByteArrayOutputStream resultBytes = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int readLen;
            while ((readLen = inputStream.read(buff)) != -1) {
                resultBytes.write(buff, 0, readLen);
            }
            json = new String(resultBytes.toByteArray(), Charset.forName("UTF-8"));
            resultBytes.flush();
            resultBytes.close();
            } finally {
                inputStream.close();
            }

        } else {
            Timber.e("RequestErrorServer : response code : " + conn.getResponseCode());
            Timber.e("RequestErrorServer : response msg : " + conn.getResponseMessage());
        }
        return json;
    }

    @Override
    protected Object doInBackground(Void... params) {

        try {
            connection(sslContext);
            String json = getResponse(connection);
            if (Utils.isString(json)) {
                Timber.i("RequestErrorServer : json : " + json);
                JSONObject jResponse = new JSONObject(json);
                // getInt throws when "status" is missing or not numeric, which lands in the catch
                // and becomes UnKnownError.
                int status = jResponse.getInt("status");
                // Server codes from 1 up sit one below the matching toInt value, e.g. status 2
                // becomes XMPPMaintenance (3); a status outside 0 to 4 leaves result null.
                switch (status) {
                    case 0:
                        result = RequestErrorResult.Success;
                        break;
                    case 1:
                        result = RequestErrorResult.BlockchainMaintenance;
                        break;
                    case 2:
                        result = RequestErrorResult.XMPPMaintenance;
                        break;
                    case 3:
                        result = RequestErrorResult.SIPMaintenance;
                        break;
                    case 4:
                        result = RequestErrorResult.RegistrationTemporaryDisabled;
                        break;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            result = RequestErrorResult.UnKnownError;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (result != null && listener != null) {
            listener.onShowServerErrorMessage((RequestErrorResult) result);
        }
    }
}
