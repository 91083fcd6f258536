/*
 * Sends one JSON HTTP request off the main thread and delivers the raw reply text to a
 * ResponseCallback. sendRequest wraps the work in an AsyncTask: doInBackground opens the
 * connection, writes the request model's toJson output and reads the body only on HTTP 200, then
 * onPostExecute sets callback.responseBody and calls run. Any exception or non-200 status yields
 * an empty string, so callers see "" rather than an error.
 */
package com.raltedex.RaltedexMobileSDK.common.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.raltedex.RaltedexMobileSDK.models.BaseModel;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {

    /**
     * Reads the whole stream and always closes it. Each line gets a trailing "\n", so "a\nb" comes
     * back as "a\nb\n". If a read fails, "" is returned.
     */
    private static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The url, method, model and callback are captured by the anonymous task, and the call returns
     * at once; turning responseBody into a model is left to the callback.
     */
    public void sendRequest(final String url, final String method, final BaseModel requestModel, final ResponseCallback callback) {

        AsyncTask<ResponseCallback, Void, String> callAsync = new AsyncTask<ResponseCallback, Void, String>() {

            @Override
            protected String doInBackground(ResponseCallback... response) {
                HttpURLConnection conn = null;
                String responseBody = "";
                try {
                    Log.d("JSON", "Request URL: "+url);
                    // The connection is wrapped for Firebase Performance network monitoring before
                    // it is configured.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                    // Output has to be enabled before connecting so that getOutputStream can be
                    // used below.
                    conn.setDoOutput(true);
                    conn.setRequestMethod(method);
                    // Timeouts are in milliseconds: 30 s to connect and 10 s for each read.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.connect();

                    // With no model nothing is written, and the request goes out with an empty
                    // body.
                    if (requestModel != null) {
                        String json = requestModel.toJson();
                        OutputStream os = conn.getOutputStream();
                        // The body is encoded as UTF-8 to match the JSON content type, and closing
                        // the writer ends it.
                        OutputStreamWriter osW = new OutputStreamWriter(os, "UTF-8");
                        osW.write(json);
                        osW.flush();
                        osW.close();

                        //logging only - REQUEST
                        String[] resultArray = json.split(",");
                        Log.d("JSON", "\n\n--- REQUEST body:\n");
                        Log.d("JSON", "Request URL: "+url);
                        // Splitting on commas logs one line per JSON member, so {"a":1,"b":2} is
                        // logged as {"a":1 and "b":2}.
                        for (String logStr : resultArray ) {
                            Log.d("JSON", logStr + "\n");
                        }
                        Log.d("JSON", "\n--- END of REQUEST body ---\n");
                    }
                    else {
                        Log.d("JSON", "cannot show request (no requestModel");
                    }

                    // getResponseCode reads the status; any status other than 200 leaves
                    // responseBody as "".
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseBody = RestClient.readStream(conn.getInputStream());

                        //logging only
                        String[] resultArray = responseBody.split(",");
                        Log.d("JSON", "\n\n--- RESPONSE body:\n");
                        for (String logStr : resultArray ) {
                            Log.d("JSON", logStr + "\n");
                        }
                        Log.d("JSON", "\n--- END of RESPONSE body ---\n");
                    }
                }
                catch (Exception ex) {
                    // The exception is logged and swallowed, so the callback still runs, with "".
                    Log.e("JSON", "Exception while processing HTTP request: "+ex.getLocalizedMessage());
                }
                finally {
                    if (conn != null) {
                        // The connection is released on every path, whether the request succeeds
                        // or fails.
                        conn.disconnect();
                    }
                }
                return responseBody;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(String result) {
                cancel(true);

                // onPostExecute runs on the main thread, so run may touch the UI; with a null
                // callback the reply is discarded.
                if (callback != null)
                {
                    Gson gson = new Gson();
                    callback.responseBody = result;
                    callback.run();
                }
            }
        };

        // These arguments reach doInBackground but are not read there; the callback captured above
        // is used instead.
        callAsync.execute(callback, null);
    }

}
