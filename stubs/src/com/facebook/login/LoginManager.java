// Stand-in for the Facebook SDK's LoginManager: signs in the account in stubs/facebook-account.json.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Scanner;

public class LoginManager {
    private static final String ACCOUNT_FILE = "stubs/facebook-account.json";
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private AccessToken accessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        accessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity and permissions are ignored. No login screen opens, and the result does not
     * come back through CallbackManager as in the SDK. Instead the account file is read, and
     * onSuccess or onError is posted to the main looper.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Runnable report;
        try {
            Scanner scanner = new Scanner(new File(ACCOUNT_FILE), "UTF-8");
            JSONObject account = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            JSONObject me = account.getJSONObject("me");
            accessToken = new AccessToken(account.getString("token"), me.getString("id"), me);
            final LoginResult result = new LoginResult(accessToken);
            report = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            };
        } catch (final Exception e) {
            report = new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(report);
    }
}
