/*
 * Posts a JSON-RPC request body to the configured blockchain servers in order and returns the body
 * of the first HTTP 200 response as a string. Each attempt opens its own connection and
 * disconnects it in finally, so no connection outlives its loop pass. Null is returned when no
 * server answers 200.
 */
package com.mimero.crypviser.cvcore.blockchain.rpc;

import com.mimero.crypviser.cvcore.BuildConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class RpcTransport {
    public static String postRPCRequest(String requestData)
    {
        Timber.d("postRPCRequest ++");
        // Start time for the duration logged on exit.
        long sTime = System.currentTimeMillis();
        String responseData = null;
        // Try each configured server until one answers with HTTP 200
        for (String strURL : BuildConfig.BLOCK_CHAIN_SERVER_RPC)
        {
            HttpURLConnection connection = null;
            try {
                Timber.d("RPC RpcTransport strURL = " + strURL);
                Timber.d("RPC RpcTransport requestData = " + requestData);
                URL url = new URL(strURL);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");

                byte[] postData;
                // Encoded with the platform default charset, which is UTF-8 on Android.
                postData = requestData.getBytes();


                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postData);
                } finally {
                    // Closing in finally releases the output stream even if the write throws.
                    out.close();
                }

                if (connection.getResponseCode() == 200)
                {
                    InputStream content = connection.getInputStream();
                    BufferedInputStream bufStream = new BufferedInputStream(content);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    int sz;

                    byte[] buf = new byte[1024];
                    try {
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((sz = bufStream.read(buf)) > 0) {
                            stream.write(buf, 0, sz);
                        }
                    } finally {
                        bufStream.close();
                    }
                    stream.flush();
                    stream.close();
                    responseData = stream.toString();
                    // Stops at the first server that answers 200; later servers are not tried.
                    break;
                }else {
                    // A non-200 status leaves the result null and the loop moves on to the next
                    // server.
                    responseData = null;
                }

            } catch (IOException e) {

                // I/O failures are logged and the next server is tried; other exception types are
                // not caught here.
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        Timber.d("postRPCRequest -- time taken = " + (System.currentTimeMillis() - sTime));
        return responseData;
    }
}
