/*
 * Fetches the remote config over HTTPS on an AsyncTask worker thread and hands the response body
 * to the CVConfig singleton. Only the first URL argument is used, and the connection uses the
 * socket factory of the SSLContext given to the constructor.
 */
package com.mimero.crypviser.cvcore.server;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LoadDataFromRemoteTask extends AsyncTask<String, String, String> {
    SSLContext sslContext;

    public LoadDataFromRemoteTask(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    @Override
    protected String doInBackground(String... uri) {
        BufferedReader reader = null;
        String responseFromServer = "";
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(uri[0]);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with spaces, which JSON parsing treats as whitespace.
                stringBuffer.append(line + " ");
            }
            responseFromServer = stringBuffer.toString();
            // Reached only when the whole body was read; URL or I/O errors skip the config check
            // and are only printed.
            CVConfig.getRemoteServerData().checkHashChange(responseFromServer);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // The result is always null; all work on the response happens inside checkHashChange
        // above.
        return null;
    }
}
