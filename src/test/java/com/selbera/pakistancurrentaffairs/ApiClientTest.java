/*
 * Posts through the ApiClient singleton to the local web API and records what its callback
 * receives: the success flag, then the data. Pages past the end come back as success false with an
 * empty msg array. An unknown endpoint gives null for both, so callers must check the data for
 * null, not only the flag.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages of one list come through ApiClient from the stand-in; no usable reply is null. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void api() {
        TestApi.start();
    }

    private static List<Object> post(String endPoint, String offset) throws Exception {
        // Synchronized because the callback's thread is not assumed to be the test thread that
        // polls this list.
        final List<Object> result = Collections.synchronizedList(new ArrayList<>());
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset);
        ApiClient.getInstance().postWithTokenAndParams(endPoint, "token", params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean success, JSONObject data) {
                result.add(success);
                result.add(data);
            }
        });
        // Keeps running the main looper until the callback has fired, up to the 10000 limit.
        Loopers.idleMainUntil(() -> !result.isEmpty(), 10000);
        return result;
    }

    @Test
    public void pagesTheLatestVideos() throws Exception {
        List<Object> first = post("get_latest_talkshow_videos", "0");
        List<Object> second = post("get_latest_talkshow_videos", "10");
        // Offset 30 is past the served list: success is false, yet the data is a normal object
        // with an empty msg array.
        List<Object> empty = post("get_latest_talkshow_videos", "30");

        assertEquals(true, first.get(0));
        assertEquals("Capital Review episode 14", ((JSONObject) first.get(1)).getJSONArray("msg").getJSONObject(0).getString("name"));
        assertEquals(true, second.get(0));
        assertEquals("18", ((JSONObject) second.get(1)).getJSONArray("msg").getJSONObject(0).getString("pk_id"));
        assertEquals(false, empty.get(0));
        assertEquals(0, ((JSONObject) empty.get(1)).getJSONArray("msg").length());
    }

    @Test
    public void anErrorReplyIsNull() throws Exception {
        List<Object> reply = post("no_such_endpoint", "0");
        // An error reply leaves both the flag and the data null, unlike the empty page above.
        assertNull(reply.get(0));
        assertNull(reply.get(1));
    }
}
