package com.selbera.pakistancurrentaffairs.utils.api;

import android.content.Context;

import com.a.a.a.i;
import com.a.a.a.j;
import com.a.a.d;
import com.a.a.n;
import com.a.a.o;
import com.a.a.t;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance; getInstance(Context) must run once before the no-argument getInstance is
 * used.
 */
public class ApiClient {
    private static ApiClient instance = null;
    public n requestQueue;

    private ApiClient(Context context) {
        // Keeps only the application context, so the shared instance holds no activity.
        this.requestQueue = j.a(context.getApplicationContext());
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ApiClient.class.getSimpleName()
                    + " is not initialized, call getInstance(...) first");
        }
        return instance;
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * unchanged.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * POSTs to the base URL plus endPoint, sending the token under the key "pca-token".
     */
    public void postWithToken(String endPoint, final String mToken, final ResponseCallback<JSONObject> callback)
    {
        i jsonObjReq = new i(1,
                "https://apps.example/v1-4/webapi/" + endPoint, new o.b_2<String>() {

            @Override
            public void a(String response) {
                try {
                    JSONObject jso = new JSONObject(response);
                    // Only a "success" value of "1" counts as true. A missing "success" key throws
                    // JSONException and ends up as onResult(null, null).
                    if (jso.getString("success").equals("1")) {
                        callback.onResult(true, jso);
                    } else {
                        callback.onResult(false, jso);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A null result means no usable reply, which is distinct from false, where the
                    // server answered without success.
                    callback.onResult(null, null);

                }
            }
        }, new o.a_2() {

            @Override
            public void a(t error) {
                callback.onResult(null, null);
            }
        })
        {
            @Override
            public Map<String, String> h() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pca-token", mToken);
                return params;
            }
        };

        jsonObjReq.a(new d(
                60000, 0, 1.0f));
        requestQueue.a(jsonObjReq);
    }

    /**
     * Same contract as postWithToken, with params also supplied through m().
     */
    public void postWithTokenAndParams(String endPoint, final String mToken, final Map params, final ResponseCallback<JSONObject> callback)
    {
        i jsonObjReq = new i(1,
                "https://apps.example/v1-4/webapi/" + endPoint, new o.b_2<String>() {

            @Override
            public void a(String response) {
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
        }, new o.a_2() {

            @Override
            public void a(t error) {
                error.printStackTrace();
                callback.onResult(null, null);
            }
        })
        {
            @Override
            public Map<String, String> h() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pca-token", mToken);
                return params;
            }

            @Override
            protected Map<String, String> m() {
                return params;
            }
        };

        jsonObjReq.a(new d(
                60000, 0, 1.0f));
        jsonObjReq.a((Object) endPoint);
        requestQueue.a(jsonObjReq);
    }

}
