package com.norvivio.worldondemand.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvivio.worldondemand.app.MultipleLoginActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server every MULTI_LOGIN_CHECK_INTERVAL seconds whether a newer login elsewhere replaced
 * this session, and then opens MultipleLoginActivity. The check runs on the timer's thread.
 */
public class MultiLoginUtil {

    private static final String TAG = "MultiLoginUtil";

    private Activity activity;
    private SharedPreferences prefs;
    private Timer timer;
    private TimerTask checkTask;
    private long period;

    public MultiLoginUtil(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(
                "com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    public void setupMultipleLogin() {
        period = Long.parseLong(prefs.getString("MULTI_LOGIN_CHECK_INTERVAL", "60").trim()) * 1000;
        timer = new Timer();
    }

    public boolean isTimerSet() {
        return timer != null;
    }

    /**
     * Schedules the check every period, replacing a check already scheduled on this timer.
     */
    public void startMultiLoginCheck() {
        if (checkTask != null) {
            checkTask.cancel();
        }
        checkTask = new TimerTask() {
            @Override
            public void run() {
                checkLogin();
            }
        };
        timer.schedule(checkTask, period, period);
    }

    /**
     * Cancels the timer; setupMultipleLogin must run again before the next start.
     */
    public void stopMultiLoginCheck() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        checkTask = null;
    }

    private void checkLogin() {
        String url = Util.getBaseUrl() + "v2/check_login.jsp?userid="
                + prefs.getString("SUBSCRIBER_ID", "") + "&session="
                + prefs.getString("SESSION_KEY", "") + "&uid=" + prefs.getString("DEVICE_KEY", "");
        String result = new DownloadUtil(url).downloadStringContent().trim();
        try {
            JSONObject root = new JSONObject(result);
            if (root.getBoolean("success") && root.getBoolean("multiple_login")) {
                Logger.i(TAG, "Session replaced by a newer login");
                stopMultiLoginCheck();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, MultipleLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Login check failed: " + result);
        }
    }
}
