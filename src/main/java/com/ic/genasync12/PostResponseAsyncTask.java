/*
 * Sends one form-encoded POST from a background thread and hands the reply text to an
 * AsyncResponse on the main thread. The constructor fixes the context, field map and callback, and
 * execute supplies the URL. doInBackground builds the body, writes it, reads the whole reply and
 * records any IOException in error. onPostExecute then shows that error as a toast before passing
 * the reply on. As with any AsyncTask, each instance can be executed only once.
 */
package com.ic.genasync12;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the map as form fields to the URL given to execute, off the main thread, and hands the
 * reply body to processFinish on the main thread. A failed connection shows a toast and hands an
 * empty reply, never null.
 */
public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final HashMap<String, String> postData;
    private final AsyncResponse asyncResponse;
    /**
     * Set on the background thread only when the request throws, and read afterwards in
     * onPostExecute; AsyncTask runs the two calls in that order, so no locking is used.
     */
    private IOException error;

    public PostResponseAsyncTask(Context context, AsyncResponse asyncResponse) {
        this(context, new HashMap<String, String>(), asyncResponse);
    }

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, AsyncResponse asyncResponse) {
        this.context = context;
        this.postData = postData;
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : postData.entrySet()) {
                // Fields are joined with '&', and each key and value is encoded on its own. {"a":
                // "x y", "b": "1"} gives a=x+y&b=1 or b=1&a=x+y, since HashMap order is not fixed;
                // a null value is sent as the text null.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // For codes 400 and above the body is in the error stream; getErrorStream may return
            // null, and the loop then leaves the reply empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            error = e;
            return "";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (error != null) {
            Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
        }
        asyncResponse.processFinish(s);
    }
}
