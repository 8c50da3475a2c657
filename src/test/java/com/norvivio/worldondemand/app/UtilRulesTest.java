/*
 * Checks Util against the stub server and on its own: a request signed by Util's hash helpers is
 * accepted only with the right time argument and key order, and the playback store is a comma list
 * of "content:position" entries that keeps one position per content.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

/** Util's signatures, as the server checks them, and the playback position store. */
public class UtilRulesTest extends AppTest {

    private static JSONObject get(String call) throws Exception {
        // Joins the call to Util's base URL and parses the whole reply as JSON, so a reply that is
        // not JSON fails the test with an exception.
        return new JSONObject(new DownloadUtil(Util.getBaseUrl() + call).downloadStringContent());
    }

    @Test
    public void signaturesAreAcceptedOnlyWhenRight() throws Exception {
        assertTrue(get("v2/list_free_channels.jsp?" + Util.haseQueryString(0)).getBoolean("validate"));
        assertFalse(get("v2/list_free_channels.jsp?" + Util.haseQueryString(-600000)).getBoolean("validate"));

        // Login must come first: link_movie passes only if uid is a device key the server issued
        // to the account named by userid.
        login(PremiumLoginActivity.class, "alice", "alice123");
        String dev = prefs().getString("DEVICE_KEY", "");
        ArrayList<String> keys = new ArrayList<String>(Arrays.asList("dev", "chid"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dev", dev);
        params.put("chid", "502");
        String call = "v2/link_movie.jsp?chid=502&userid=1001&uid=" + dev + "&";
        assertTrue(get(call + Util.hashQueryString(keys, params, 0)).getBoolean("success"));
        assertFalse(get(call + Util.hashQueryString(keys, params, 400000)).getBoolean("success"));
        // The server hashes uid and then chid, so signing chid before dev builds a different
        // string and the check fails.
        Collections.reverse(keys);
        assertFalse(get(call + Util.hashQueryString(keys, params, 0)).getBoolean("success"));
    }

    @Test
    public void playbackStoreKeepsOnePositionPerContent() {
        String store = Util.addPlaybackPosition(120, 5, "");
        assertEquals("5:120", store);
        // Adding 300 for content 5 replaces "5:120" instead of adding a second entry for 5.
        store = Util.addPlaybackPosition(300, 5, Util.addPlaybackPosition(30, 55, store));
        assertEquals("55:30,5:300", store);
        assertEquals(300, Util.getPlaybackPosition(5, store));
        assertEquals(30, Util.getPlaybackPosition(55, store));
        // Content 7 was never stored, so its position reads as 0.
        assertEquals(0, Util.getPlaybackPosition(7, store));
    }
}
