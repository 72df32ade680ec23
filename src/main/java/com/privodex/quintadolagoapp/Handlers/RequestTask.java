/*
 * Runs one HTTP call to the app server off the main thread and reports the JSON reply to a
 * listener. Callers chain the setters and then call execute. doInBackground calls request, which
 * builds the URL from serverUrl, the request path and any query parameters, then sends a POST with
 * form fields when a post object is set and a GET otherwise, and parses the body as JSON. A null
 * result cancels the task, so onCancelled reports code 1; otherwise onPostExecute picks success or
 * an error code from the reply's keys.
 */
package com.privodex.quintadolagoapp.Handlers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.privodex.quintadolagoapp.Managers.SPManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<Object, Void, JSONObject> {

    private static final String TAG = "RequestTask";

    private String requestString;

    private ParamObject postObject;

    private ParamObject getObject;

    private IRequestListener requestListener;

    private int id;

    /**
     * In milliseconds, used separately for the connect, write and read timeouts.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Set by request before logPrinter runs, since logPrinter reads it.
     */
    private HttpUrl httpUrl;

    private Response response;

    private Context context;

    // The system properties server.host and server.port point the app at another server.
    public static final String SERVER_URL = System.getProperty("server.host", "server.example");

    /**
     * Integer.getInteger returns 8000 when server.port is unset or not a number.
     */
    public static final int SERVER_PORT = Integer.getInteger("server.port", 8000);

    /**
     * Request paths, appended after "api/" by request.
     */
    public static final String MOBILE_REGISTER = "mobile/register";

    public static final String GET_EVENT = "get_event";

    public static final String GET_EVENT_BY_FACILITY = "get_event/by_facility";

    public static final String GET_FENCES = "get_fences";

    public static final String BOOK = "book";

    public static final String GET_CATEGORY = "get_category";

    public static final String GET_CATEGORY_AD = "get_category_ad";

    public static final String USER_REGISTER = "user/register";

    public RequestTask(Context context, String requestString) {
        this.postObject = null;
        this.getObject = null;
        this.id = -1;
        this.requestString = requestString;
        this.context = context;
    }

    public RequestTask setRequestListener(IRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public RequestTask setId(int id) {
        this.id = id;
        return this;
    }

    public RequestTask setPostObject(ParamObject postObject) {
        this.postObject = postObject;
        return this;
    }

    public RequestTask setGetObject(ParamObject getObject) {
        this.getObject = getObject;
        return this;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        JSONObject result = request(context, requestString);
        // A failed call or an unparsable reply gives null. Cancelling here makes AsyncTask run
        // onCancelled instead of onPostExecute, so onPostExecute never sees null.
        if (result == null)
            cancel(true);

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A reply with "data" counts as success. One with "e" reports e.code, or -1 when that code
        // can't be read; -1 is also reported when neither key is present.
        if (result.has("data")) {
            if (requestListener != null)
                requestListener.onSuccess(result);
        } else if (result.has("e")) {
            try {
                if (requestListener != null)
                    requestListener.onError(result.getJSONObject("e").getInt("code"));
            } catch (JSONException e) {
                if (requestListener != null)
                    requestListener.onError(-1);
            }
        } else {
            if (requestListener != null)
                requestListener.onError(-1);
        }
    }

    @Override
    protected void onCancelled() {
        // Code 1 marks a cancelled request, whether from stopTask or from a null result.
        if (requestListener != null)
            requestListener.onError(1);
    }

    public boolean isRunning() {
        // False both before execute and after the task finishes.
        return (getStatus() == Status.RUNNING);
    }

    public void stopTask() {
        cancel(true);
    }

    public JSONObject request(Context context, String requestString) {

        // A new client is built for every call, and each of the three timeouts is 10 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        FormBody.Builder builder = null;
        if (postObject != null) {
            builder = new FormBody.Builder();
            Iterator it = postObject.getParams().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                builder.add((String) pair.getKey(), (String) pair.getValue());
            }
        }

        // addPathSegments splits on "/", so "get_event/by_facility" becomes
        // /api/get_event/by_facility/, with the added "/" giving the trailing slash.
        HttpUrl.Builder urlBuilder = serverUrl()
                .addPathSegment("api")
                .addPathSegments(requestString + "/");

        if (getObject != null) {
            Iterator it = getObject.getParams().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                urlBuilder.addQueryParameter((String) pair.getKey(), (String) pair.getValue());
            }
        }

        httpUrl = urlBuilder.build();

        // Accept-Language is taken from SPManager.getLocale for this context.
        Request.Builder request = new Request.Builder()
                .url(httpUrl)
                .addHeader("Accept-Language", SPManager.getLocale(context));

        // Check post object
        if (builder != null) {
            // OkHttp sends GET by default, so only requests with a post object become POST.
            request.post(builder.build());
        }

        try {
            logPrinter();
            response = client.newCall(request.build()).execute();
            // The HTTP status is not checked, so any body that parses as JSON is returned. An I/O
            // or parse error is printed and gives null.
            String result = response.body().string();
            Log.d(TAG, "REQUEST RESULT : " + result);
            return new JSONObject(result);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The host is the server.host property or its default. The port is set only for hosts starting
     * with "172.16.0." or when server.port is given; otherwise HttpUrl uses 80, the default for
     * http. For example, server.port=9000 gives port 9000.
     */
    public static HttpUrl.Builder serverUrl() {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .host(SERVER_URL);

        if (SERVER_URL.startsWith("172.16.0.") || System.getProperty("server.port") != null) {
            urlBuilder.port(SERVER_PORT);
        }
        return urlBuilder;
    }

    /**
     * Logs the full URL and, when there is a post object with entries, each field as "(key,
     * value)" on its own line.
     */
    private void logPrinter() {
        String params = "";
        if (postObject != null) {
            Iterator it = postObject.getParams().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                params += "(" + pair.getKey() + ", " + pair.getValue() + ")\n";
            }
        }
        String debugLog = "EXECUTING REQUEST: \nSERVER URL: " + httpUrl.toString() + "\n" +
                (!params.isEmpty() ? "POST PARAMETERS: \n" + params : "") + "\n";
        Log.d(TAG, debugLog);
    }

    /**
     * Called on the main thread: onSuccess receives the whole reply, and onError receives a server
     * code, -1 or 1.
     */
    public interface IRequestListener {
        void onSuccess(JSONObject data);
        void onError(int code);
    }
}
