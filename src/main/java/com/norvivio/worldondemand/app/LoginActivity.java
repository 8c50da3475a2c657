/*
 * Presents the sign-in screen: the submit and email buttons open PremiumLoginActivity and
 * FreeLoginActivity, and the Facebook image runs a login through the SDK's LoginManager. onCreate
 * logs out any current Facebook session and registers this activity as the login callback on a
 * CallbackManager. onActivityResult must forward results to that manager for onSuccess, onCancel
 * or onError to run. On success a Graph "me" request fetches the profile, and its callback starts
 * FacebookLoginTask, which posts the fields to the server off the main thread. On a parsable reply
 * the task writes session values through the preferences editor built in onCreate, then opens
 * MainActivity in a cleared task.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Links;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements FacebookCallback<LoginResult> {
    private static final String TAG = "LoginActivity";
    private Button loginButton;
    private ImageView facebookButtonImageView;
    private ImageView gplusButtonImageView;
    private Button emailLoginButton;
    private EditText usernameView;
    private EditText passwordView;
    /**
     * Created once in onCreate from the private preferences file and later filled by
     * FacebookLoginTask; it is reassigned to whatever Util.buildUserData returns.
     */
    private SharedPreferences.Editor editor;
    /**
     * Carries results from the Facebook login screen back to this class's FacebookCallback
     * methods; it has to exist before registerCallback and onActivityResult use it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging out first means a Facebook login started from this screen begins with no current
        // session instead of reusing an earlier one.
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        SharedPreferences userData = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", MODE_PRIVATE);
        editor = userData.edit();
        // Depends on callbackManager having been created two lines above.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        loginButton = (Button) findViewById(R.id.submitButton);
        facebookButtonImageView = (ImageView) findViewById(R.id.facebookLoginButton);
        emailLoginButton = (Button) findViewById(R.id.emailLoginButton);
        gplusButtonImageView = (ImageView) findViewById(R.id.gplusLoginButton);
        gplusButtonImageView.setVisibility(View.GONE);
        usernameView = (EditText) findViewById(R.id.usernameField);
        passwordView = (EditText) findViewById(R.id.passwordField);
        loginButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PremiumLoginActivity.class);
                startActivity(intent);
            }
        });
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so a device whose metrics.density is 2.0 logs 320; the value is
        // only logged.
        int density = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
        Logger.i(TAG, "Density: " + density);
            emailLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, FreeLoginActivity.class);
                    startActivity(intent);
                }
            });
        facebookButtonImageView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                performFacebookLogin();
            }
        });
        gplusButtonImageView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                performGoogleLogin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the SDK's login result never reaches onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void performFacebookLogin() {
        Log.d(TAG, "Perform facebook login...");
        // Returns at once; the outcome comes back through onActivityResult and callbackManager to
        // one of the three callback methods below.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_likes"));
        // Facebook login callback is handled in onSuccess()
    }

    private void performGoogleLogin() {
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The View parameter matches the signature of a layout click handler and is not used.
     */
    public void doSubscribe(View view) {
        launchSubscribe();
    }

    private void launchSubscribe() {
        Intent subscribeIntent = new Intent(Intent.ACTION_VIEW);
        // The subscription address comes from Links.getLink and is opened by whichever app handles
        // ACTION_VIEW for that URI.
        subscribeIntent.setData(Uri.parse(Links.getLink(this, R.string.subscription_link)));
        startActivity(subscribeIntent);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        final Bundle params = new Bundle();
        // Restricts the Graph reply to these fields; FacebookLoginTask reads picture.data.url,
        // email, id, first_name, last_name and link from it.
        params.putString("fields", "id,first_name,last_name,link,email,picture");

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                // The server address is Util.getBaseUrl plus a fixed path; the toast appears right
                // away while the post runs in the background.
                new FacebookLoginTask(user).execute(Util.getBaseUrl() + "v2/save_free_user.jsp");
                Toast.makeText(LoginActivity.this, "Logging in with your Facebook account", Toast.LENGTH_SHORT).show();
            }
        });
        request.setParameters(params);
        // Returns without waiting; the callback above runs once the Graph reply arrives.
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "Login with Facebook canceled");
    }

    @Override
    public void onError(FacebookException exception) {
        Log.i(TAG, "Facebook login exception: " + exception.getMessage());
        Toast.makeText(this, "Could not login with facebook. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the Facebook profile to the server. On a parsable reply it stores session data and
     * opens MainActivity; an unreadable reply shows the failure toast, and a null result does nothing.
     */
    private class FacebookLoginTask extends AsyncTask<String, Void, String> {
        /**
         * Profile JSON handed over by the Graph callback.
         */
        private JSONObject user;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order,
         * so the stored link is the one found during the post.
         */
        private String profileImageLink;

        public FacebookLoginTask(JSONObject user) {
            this.user = user;
            profileImageLink = "";
        }

        @Override
        protected String doInBackground(String... args) {
            String response = null;
            DownloadUtil dUtil = new DownloadUtil(args[0]);
            try {
                List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
                // Read before anything is posted: if picture, data or url is missing, the
                // JSONException skips the post, the task returns null and onPostExecute does
                // nothing.
                profileImageLink = user.getJSONObject("picture").getJSONObject("data").getString("url");
                // When the profile has no email field, an address built from the Facebook id is
                // sent instead, so the server gets an email value in both cases.
                if (user.has("email"))
                    mPairs.add(new BasicNameValuePair("email", user.getString("email")));
                else
                    mPairs.add(new BasicNameValuePair("email", "facebookuser" + user.getString("id") + "@mail.example"));
                // getString throws when any of these fields is missing, which aborts the post in
                // the same way as a missing picture.
                mPairs.add(new BasicNameValuePair("first_name", user.getString("first_name")));
                mPairs.add(new BasicNameValuePair("last_name", user.getString("last_name")));
                mPairs.add(new BasicNameValuePair("id",user.getString("id")));
                mPairs.add(new BasicNameValuePair("link", user.getString("link")));
                mPairs.add(new BasicNameValuePair("app", "wod"));
                mPairs.add(new BasicNameValuePair("source", "facebook"));
                mPairs.add(new BasicNameValuePair("platform", "ANDROID"));
                mPairs.add(new BasicNameValuePair("model", Util.getDeviceModel()));
                response = dUtil.postDataAndGetStringResponse(mPairs);
            } catch (JSONException jse) {
                Log.e(TAG, jse.getMessage());
            }
            catch (Exception exe) {
                Log.e(TAG, exe.getMessage());
            }
            // Null on any caught exception; onPostExecute treats null as "do nothing".
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result shows no error toast; the user sees only the earlier "Logging in"
            // toast.
            if (result != null) {
                try {
                    // the response carries session and device keys, so it is not logged
                    Logger.d(TAG, "FB Result received");
                    // Every key below is read before anything is put on the editor, so a reply
                    // missing one of them goes to the failure toast and stores nothing.
                    JSONObject userData = new JSONObject(result);
                    HashMap<String, String> mData = new HashMap<String, String>();
                    mData.put("USERNAME", userData.getString("username"));
                    mData.put("SUBSCRIBER_ID", userData.getString("subscriber_id"));
                    mData.put("DEVICE_KEY", userData.getString("key"));
                    mData.put("SESSION_KEY", userData.getString("session_id"));
                    mData.put("MULTI_LOGIN_CHECK_INTERVAL", userData.getString("multiple_login_check"));
                    mData.put("USER_INFO", "");
                    Log.d(TAG, profileImageLink);
                    // These puts are only staged on the shared editor; nothing is persisted until
                    // Util.saveUserData runs after buildUserData adds the map entries.
                    editor.putString("FACEBOOK_PROFILE_IMAGE_LINK", profileImageLink);
                    editor.putInt("LOGIN_STATUS", 1);
                    editor.putInt("LOGIN_TYPE", 1);
                    editor = Util.buildUserData(mData, editor);
                    Util.saveUserData(editor);
                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing task, so Back from
                    // MainActivity does not return to this login screen.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                } catch (JSONException jse) {
                    jse.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Could not login with facebook. Please try again.", Toast.LENGTH_LONG).show();
                }
                catch (Exception exe) {
                    exe.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Could not login with facebook. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
