/*
 * Keeps one shared Volley request queue and uses it to POST to endpoints under a base address,
 * sending a "pca-token" header on each request. The response body is parsed as JSON and passed to
 * a ResponseCallback. The result is true when "success" is "1" and false otherwise, with the
 * parsed object. On a network error or a body that cannot be parsed, both arguments are null.
 * getInstance(Context) must run before the no-argument getInstance, which throws otherwise.
 */
package com.selbera.pakistancurrentaffairs.utils.api;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * The web API's address, read once: the system property api.base.url points it elsewhere.
     */
    private static final String BASE_URL = System.getProperty("api.base.url", "https://apps.example/v1-4/webapi/");
    /**
     * Created only by getInstance(Context); both accessors are static synchronized, so two threads
     * cannot create two instances.
     */
    private static ApiClient instance = null;
    public RequestQueue requestQueue;

    private ApiClient(Context context) {
        // The application context is used so the queue does not keep an Activity alive.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ApiClient.class.getSimpleName()
                    + " is not initialized, call getInstance(...) first");
        }
        return instance;
    }

    /**
     * After the first call, the context argument is ignored and the existing instance is returned.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void postWithToken(String endPoint, final String token, final ResponseCallback<JSONObject> callback)
    {
        StringRequest request = new StringRequest(Request.Method.POST,
                BASE_URL + endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jso = new JSONObject(response);
                    // If the "success" key is missing, getString throws and the catch below
                    // reports null, null; {"success":"0"} gives false with the object.
                    if (jso.getString("success").equals("1")) {
                        callback.onResult(true, jso);
                    } else {
                        callback.onResult(false, jso);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A null result separates transport or parse failure from failure reported by
                    // the server, so callers must check for null before unboxing.
                    callback.onResult(null, null);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(null, null);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("pca-token", token);
                return headers;
            }
        };

        // The timeout is 60000 ms with 0 retries, so a POST that times out is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Same contract as postWithToken, with params also supplied through getParams().
     */
    public void postWithTokenAndParams(String endPoint, final String token, final Map params, final ResponseCallback<JSONObject> callback)
    {
        StringRequest request = new StringRequest(Request.Method.POST,
                BASE_URL + endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jso = new JSONObject(response);
                    if (jso.getString("success").equals("1")) {
                        callback.onResult(true, jso);
                    } else {
                        callback.onResult(false, jso);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, null);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.onResult(null, null);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("pca-token", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the form body; the raw Map is returned unchecked, so its
                // keys and values must be Strings.
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the endpoint lets callers cancel pending requests through
        // requestQueue.cancelAll(endPoint).
        request.setTag(endPoint);
        requestQueue.add(request);
    }

}
