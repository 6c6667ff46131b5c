/*
 * Holds one HTTP POST connection to the first configured RPC server and sends a request body
 * through it in separate steps. The constructor opens and connects the connection, setRequestData
 * stores the body, call writes it, and getCallResponse reads the reply. The calls must come in
 * that order, because call writes whatever requestData holds at that moment.
 */
package com.mimero.crypviser.cvcore.blockchain.rpc;

import com.mimero.crypviser.cvcore.BuildConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonRpcTransport {
    private String requestData;

    private HttpURLConnection connection;

    public JsonRpcTransport(String json) throws Exception
    {
        // Only the first entry of BLOCK_CHAIN_SERVER_RPC is used; unlike RpcTransport, no other
        // server is tried.
        URL url = new URL(BuildConfig.BLOCK_CHAIN_SERVER_RPC[0]);
        connection = (HttpURLConnection)url.openConnection();

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");

        connection.connect();
    }

    public void setRequestData(String data)
    {
        requestData = data;
    }

    public void call() throws Exception
    {
        OutputStream out = connection.getOutputStream();
        out.write(requestData.getBytes());
    }

    public String getCallResponse() throws Exception
    {
        String resp = null;
        // Any status other than 200 returns null without reading the body.
        if (connection.getResponseCode() == 200)
        {
            InputStream content = connection.getInputStream();
            BufferedInputStream bufStream = new BufferedInputStream(content);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int sz;

            byte[] buf = new byte[1024];
            while ((sz = bufStream.read(buf)) > 0) {
                stream.write(buf, 0, sz);
            }
            stream.flush();
            stream.close();
            bufStream.close();
            resp = stream.toString();
        }

        return resp;
    }
}
