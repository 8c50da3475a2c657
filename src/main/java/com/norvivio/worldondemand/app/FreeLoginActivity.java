/*
 * Login screen for free accounts. The login button trims and checks both fields, then LoginTask
 * posts them to a validation endpoint behind a blocking wait dialog. On a valid reply it stores
 * the returned session data in shared preferences and opens either the main screen or a message
 * screen, depending on user_status. The subscribe button opens registration, and the
 * forgot-password link opens a dialog whose send button checks the e-mail and starts
 * ForgotPasswordTask. editor is made once in onCreate and reused by LoginTask; emailAlertDialog is
 * replaced on each forgot-password tap and dismissed by ForgotPasswordTask.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginActivity extends Activity {
    private static final String TAG = FreeLoginActivity.class.getSimpleName();

    private Button subscribeButton, loginButton;
    private TextView forgotPasswordTextView;

    private EditText usernameView, passwordView;
    /**
     * Single preference editor for this activity; LoginTask writes through it and replaces it with
     * what Util.buildUserData returns.
     */
    private SharedPreferences.Editor editor;

    /**
     * Most recent forgot-password dialog; ForgotPasswordTask dismisses whichever instance this
     * holds when it finishes.
     */
    private Dialog emailAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window shrinks when the soft keyboard opens, keeping the fields reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_free_login);

        SharedPreferences pref = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", MODE_PRIVATE);
        editor = pref.edit();

        loginButton = (Button) findViewById(R.id.submitButton);
        subscribeButton = (Button) findViewById(R.id.subscribeButton);
        forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordText);

        usernameView = (EditText) findViewById(R.id.usernameField);
        passwordView = (EditText) findViewById(R.id.passwordField);

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Because of the trimming, a field holding only spaces counts as empty, and "  bob
                // " is sent as "bob".
                String username = usernameView.getText().toString().trim();
                String password = passwordView.getText().toString().trim();

                if (!"".equals(username) && !"".equals(password)) {
                    // The credentials travel in the POST body built by LoginTask, not in the URL.
                    // The keyboard is hidden once the task has started.
                    new LoginTask(username, password).execute(Util.getBaseUrl() + "v2/validatefreeuser.jsp");
                    Util.hideKeyboard(FreeLoginActivity.this);
                } else {
                    // With a missing field nothing is sent, and focus returns to the username
                    // field even when only the password is blank.
                    Toast.makeText(FreeLoginActivity.this, "Please enter both username and password", Toast.LENGTH_SHORT)
                            .show();
                    usernameView.requestFocus();
                }

            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FreeLoginActivity.this, FreeRegistrationActivity.class);
                startActivity(intent);
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emailAlertDialog = new Dialog(FreeLoginActivity.this);
                emailAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                emailAlertDialog.setContentView(R.layout.forgot_password_layout);
                // Unlike the wait dialogs, this one can be closed with back or an outside tap.
                emailAlertDialog.setCancelable(true);

                Button sendButton = (Button) emailAlertDialog.findViewById(R.id.forgotButton);
                final EditText emailField = (EditText) emailAlertDialog.findViewById(R.id.emailField);
                sendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String emailText = emailField.getText().toString().trim();
                        // Basic sanity check of the e-mail address format
                        if (!"".equals(emailText) && emailText.indexOf("@") > 0 && emailText.indexOf(".") > 0
                                && emailText.indexOf("@") < emailText.lastIndexOf(".")) {
                            // Uri.encode escapes characters such as '+', '&' and '@', so the whole
                            // address stays one query value.
                            new ForgotPasswordTask().execute(Util.getBaseUrl() + "v2/forgot_free_password.jsp?email=" + Uri.encode(emailText));
                        }
                    }
                });

                emailAlertDialog.show();
            }
        });
    }

    /**
     * Holds the credentials for the background POST and the wait dialog shown while it runs.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {
        private String username;
        private String password;
        private AlertDialog alertDialog;

        public LoginTask(String user, String pass) {
            username = user;
            password = pass;
        }

        @Override
        protected String doInBackground(String... urls) {
            DownloadUtil dUtil = new DownloadUtil(urls[0]);
            // Four form fields: user, pass, a fixed attempt of 0 and the platform name.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("user", username));
            nameValuePairs.add(new BasicNameValuePair("pass", password));
            nameValuePairs.add(new BasicNameValuePair("attempt", "0"));
            nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
            return dUtil.postDataAndGetStringResponse(nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply is only logged; the user just sees the wait dialog close, with no
            // message.
            if (!"".equals(result)) {

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // validate and every key read below must exist. getBoolean, getInt and
                    // getString throw JSONException on a missing key, which is logged and skips
                    // the rest of the branch.
                    boolean validate = jsonObj.getBoolean("validate");
                    if (validate) {
                        int userStatus = jsonObj.getInt("user_status");

                        HashMap<String, String> userData = new HashMap<String, String>();
                        userData.put("USERNAME", jsonObj.getString("username"));
                        userData.put("SUBSCRIBER_ID", jsonObj.getString("subscriber_id"));
                        userData.put("DEVICE_KEY", jsonObj.getString("key"));
                        userData.put("SESSION_KEY", jsonObj.getString("session_id"));
                        userData.put("MULTI_LOGIN_CHECK_INTERVAL", jsonObj.getString("multiple_login_check"));
                        userData.put("USER_INFO", jsonObj.getString("info"));

                        // LOGIN_STATUS 1 and LOGIN_TYPE 3 are fixed values, and the login time is
                        // the device clock in milliseconds.
                        editor.putString("USER_PASS_HASH", jsonObj.getString("hash"));
                        editor.putInt("LOGIN_STATUS", 1);
                        editor.putInt("LOGIN_TYPE", 3);
                        editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
                        editor.putString("USER_EMAIL", jsonObj.getString("email"));
                        editor.putString("USER_COMMUNITY", jsonObj.getString("community"));
                        editor = Util.buildUserData(userData, editor);
                        // Reached only after every field above has been read, so a missing key
                        // stops before the data is handed to Util.saveUserData.
                        Util.saveUserData(editor);

                        // A user_status of 1 opens the main screen; any other value opens the
                        // message screen with the server's info text.
                        if (userStatus == 1) {
                            Intent intent = new Intent(FreeLoginActivity.this, MainActivity.class);
                            // If the target activity is already in the task, the activities above
                            // it are cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FreeLoginActivity.this, UserMessageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("MESSAGE_DATA", jsonObj.getString("info"));
                            startActivity(intent);
                        }
                    } else {
                        // Rejected login: expired true opens the message screen, while expired
                        // false or absent only shows the info text as a toast.
                        if (jsonObj.has("expired")) {
                            boolean expired = jsonObj.getBoolean("expired");
                            if (expired) {
                                Intent intent = new Intent(FreeLoginActivity.this, UserMessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("MESSAGE_DATA", jsonObj.getString("info"));
                                startActivity(intent);
                            } else {
                                Toast.makeText(FreeLoginActivity.this, jsonObj.getString("info"), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(FreeLoginActivity.this, jsonObj.getString("info"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSONException " + e.getMessage());
                } catch (Exception e) {
                    Logger.e(TAG, "Exception " + e.getMessage());
                }

            } else {
                Logger.e(TAG, "Response is empty");
            }
            // Both catches fall through to here, so the wait dialog closes after success,
            // rejection, a parse failure or an empty reply.
            alertDialog.dismiss();
        }

        /**
         * Runs on the main thread before doInBackground, so alertDialog exists by the time
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(FreeLoginActivity.this);
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a wait dialog while the reset URL is fetched. An empty response (a failed request) keeps
     * the forgot-password dialog open with a failure toast; any other shows the success toast.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        private AlertDialog alertDialog;

        /**
         * Same non-cancelable wait dialog as LoginTask.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(FreeLoginActivity.this);
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            DownloadUtil dUtil = new DownloadUtil(urls[0]);
            return dUtil.downloadStringContent();
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed first, so it goes away on both outcomes.
            alertDialog.dismiss();
            if ("".equals(result)) {
                Toast.makeText(FreeLoginActivity.this, "Password reset request failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Closes the dialog held in emailAlertDialog, the one from the latest forgot-password
            // tap.
            emailAlertDialog.dismiss();
            Toast.makeText(FreeLoginActivity.this, "Password reset request sent successfully", Toast.LENGTH_SHORT)
                    .show();

        }
    }
}
