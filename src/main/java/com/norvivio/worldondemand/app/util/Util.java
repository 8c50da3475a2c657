package com.norvivio.worldondemand.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import com.norvivio.worldondemand.app.entity.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private static final String BASE_URL = "http://media-portal.example/apps/";
    private static final String PREFS = "com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS";
    /** Prefs keys of a stored login and its account. */
    private static final String[] LOGIN_KEYS = {"LOGIN_STATUS", "LOGIN_TYPE", "USERNAME",
            "USER_EMAIL", "USER_PASS_HASH", "SUBSCRIBER_ID", "DEVICE_KEY", "SESSION_KEY",
            "MULTI_LOGIN_CHECK_INTERVAL", "USER_INFO", "USER_COMMUNITY", "USER_LOGIN_MILLIS",
            "FACEBOOK_PROFILE_IMAGE_LINK"};

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Signs the named values with the server time ts (local time + offset):
     * "ts=ts&sig=" + hex sha-256 of "v1|v2|...|vn|ts", the values taken from params in keys order.
     */
    public static String hashQueryString(ArrayList<String> keys, HashMap<String, String> params,
            long offset) {
        long ts = getCurrentTime() + offset;
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            signed.append(params.get(key)).append('|');
        }
        signed.append(ts);
        return "ts=" + ts + "&sig=" + sha256(signed.toString());
    }

    /**
     * As hashQueryString with no values: the signature covers ts alone.
     */
    public static String haseQueryString(long offset) {
        long ts = getCurrentTime() + offset;
        return "ts=" + ts + "&sig=" + sha256(String.valueOf(ts));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences.Editor buildUserData(HashMap<String, String> userData,
            SharedPreferences.Editor editor) {
        for (Map.Entry<String, String> entry : userData.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        return editor;
    }

    public static void saveUserData(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * The rows of the stored account info, a JSON array of {"key","value"} objects; none when the
     * text is not such an array ("", "NIL" or a message).
     */
    public static ArrayList<UserInfo> getUserInfo(String info) {
        ArrayList<UserInfo> rows = new ArrayList<UserInfo>();
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                rows.add(new UserInfo(row.getString("key"), row.getString("value")));
            }
        } catch (JSONException e) {
            Logger.d("Util", "No account rows in: " + info);
        }
        return rows;
    }

    /**
     * The account info with the value of its Community row replaced.
     */
    public static String updateCommunity(String info, String community) {
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                if ("Community".equals(row.getString("key"))) {
                    row.put("value", community);
                }
            }
            return array.toString();
        } catch (JSONException e) {
            return info;
        }
    }

    /**
     * The stored position of a content, from a store of "id:position" entries joined by ','; 0
     * when it has none.
     */
    public static int getPlaybackPosition(int contentId, String store) {
        for (String entry : store.split(",")) {
            String[] parts = entry.split(":");
            if (parts.length == 2 && parts[0].equals(String.valueOf(contentId))) {
                return Integer.parseInt(parts[1]);
            }
        }
        return 0;
    }

    /**
     * The store with the content's position set to position (one entry per content id).
     */
    public static String addPlaybackPosition(int position, int contentId, String store) {
        StringBuilder result = new StringBuilder();
        for (String entry : store.split(",")) {
            if (!entry.isEmpty() && !entry.startsWith(contentId + ":")) {
                result.append(entry).append(',');
            }
        }
        return result.append(contentId).append(':').append(position).toString();
    }

    /**
     * Removes the stored login and account, so that the splash starts as not logged in.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
