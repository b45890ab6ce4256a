/*
 * Fetches a URL off the main thread with AsyncTask and reports the outcome to an HttpCallback.
 * doInBackground takes the URL as its first argument, opens a connection, applies the optional
 * timeout, and on HTTP 200 reads the body line by line. Any other status, and any exception,
 * yields null. onPostExecute then turns null into onFailure and any other string into onSuccess.
 */
package com.jalsatix.ragdoll.playground;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpFetchTask extends AsyncTask<String, String, String> {
    private HttpCallback callback;
    /**
     * Seconds applied to both the connect and read timeouts; zero or a negative value leaves the
     * connection's defaults in place.
     */
    private int timeoutSeconds = 0;

    public HttpFetchTask(HttpCallback callback, int timeoutSeconds) {
        this.callback = callback;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            URL url = new URL(args[0]);
            // Create an HTTP connection to fetch the requested URL
            HttpURLConnection urlConnection;
            if(args[0].startsWith("https://")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            if(this.timeoutSeconds > 0) {
                // Converted to milliseconds, so 15 seconds becomes 15000 ms.
                urlConnection.setConnectTimeout(this.timeoutSeconds * 1000);
                urlConnection.setReadTimeout(this.timeoutSeconds * 1000);
            }

            urlConnection.connect();
            // Only status 200 counts as success; a 204 or a redirect that is not followed ends up
            // as null and therefore onFailure.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(input);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder result = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line is re-terminated with CRLF, so the result ends in \r\n whatever
                    // line endings the server sent; an empty body gives an empty string, which
                    // still counts as success.
                    result.append(line).append("\r\n");
                }

                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // With a null callback the result is simply dropped.
        if(this.callback != null) {
            if(s != null) {
                callback.onSuccess(s);
                return;
            }

            callback.onFailure();
        }
    }
}
