/*
 * Shows a username and password login screen and routes a successful sign-in to the next screen.
 * The login button starts LoginTask, which posts the credentials in the background. It then writes
 * the returned account fields through the preferences editor opened in onCreate and picks
 * community selection, profile fill-up, the main screen or a message screen from the reply. The
 * forgot-password link opens a dialog whose send button starts ForgotPasswordTask, which needs
 * that dialog in emailAlertDialog so it can close it on success. Two further links open the
 * subscription page in a browser and launch a companion app or its store listing.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PremiumLoginActivity extends Activity {

  private static final String TAG = PremiumLoginActivity.class.getSimpleName();

  /**
   * Opened once in onCreate on the app-wide preferences file. LoginTask.onPostExecute adds account
   * fields to it and then reassigns it to whatever Util.buildUserData returns.
   */
  private SharedPreferences.Editor editor;

  private Button loginButton;
  private EditText usernameView;
  private EditText passwordView;
  private TextView forgotPasswordTextView;
  private TextView tvOpenWodGo;
  private LinearLayout llOpenWodGo;
  private TextView subscriptionTextView;

  /**
   * Set on each forgot-password click and read later by ForgotPasswordTask.onPostExecute, so it
   * refers to the most recently opened dialog.
   */
  private Dialog emailAlertDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, so this comes ahead of the layout.
    // ADJUST_RESIZE shrinks the layout while the keyboard is open so the fields stay reachable.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    this.setContentView(R.layout.activity_premium_login);

    editor = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", MODE_PRIVATE).edit();
    loginButton = (Button) findViewById(R.id.submitButton);

    usernameView = (EditText) findViewById(R.id.usernameField);
    passwordView = (EditText) findViewById(R.id.passwordField);

    tvOpenWodGo = (TextView) findViewById(R.id.tvOpenWodGo);
    llOpenWodGo = (LinearLayout) findViewById(R.id.llOpenWodGo);

    forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordText);
    forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    subscriptionTextView = (TextView) findViewById(R.id.tvSubscription);
    subscriptionTextView.setPaintFlags(subscriptionTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    subscriptionTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://media-portal.example/apps/subscription.jsp"));
        startActivity(browserIntent);
      }
    });


    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // CHECK FOR AUTHENTICATION
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        // Both fields were trimmed, so input of only spaces counts as empty and gets the toast
        // instead of a request.
        if (!"".equals(username) && !"".equals(password)) {
          // The endpoint URL is the single execute argument, which LoginTask reads as params[0].
          new LoginTask(username, password).execute(Util.getBaseUrl() + "v2/validateuser.jsp");
          Util.hideKeyboard(PremiumLoginActivity.this);
        } else {
          Toast.makeText(PremiumLoginActivity.this, "Please enter both username and password", Toast.LENGTH_SHORT).show();
          usernameView.requestFocus();
        }
      }
    });

    forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        emailAlertDialog = new Dialog(PremiumLoginActivity.this);
        emailAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailAlertDialog.setContentView(R.layout.forgot_password_layout);
        emailAlertDialog.setCancelable(true);

        Button sendButton = (Button) emailAlertDialog.findViewById(R.id.forgotButton);
        final EditText emailField = (EditText) emailAlertDialog.findViewById(R.id.emailField);
        sendButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String emailText = emailField.getText().toString().trim();
            if ("".equals(emailText)) {
              return;
            } else if (!(emailText.indexOf("@") > 0 && emailText.indexOf(".") > 0 && emailText.indexOf("@") < emailText.lastIndexOf("."))) {
              return;
            }

            // Uri.encode escapes the address so that characters such as '+' or '&' cannot break
            // the query string.
            new ForgotPasswordTask().execute(Util.getBaseUrl() + "v2/forgot_password.jsp?email=" + Uri.encode(emailText));
          }
        });
        emailAlertDialog.show();
      }
    });

    llOpenWodGo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String wodGoPackageId = "com.norvivio.wodgo";
        // A null launch intent means the package is not installed, so the fallback opens its store
        // listing through a market URI.
        Intent intent = getPackageManager().getLaunchIntentForPackage(wodGoPackageId);
        if (intent == null) {
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + wodGoPackageId));
        }
        startActivity(intent);
      }
    });
  }


  /**
   * Runs one login request. onPreExecute shows a blocking wait dialog and doInBackground posts the
   * form. onPostExecute parses the JSON reply, saves the session and navigates, and dismisses the
   * wait dialog at the end.
   */
  private class LoginTask extends AsyncTask<String, Void, String> {

    private String username;
    private String password;
    private AlertDialog alertDialog;

    public LoginTask(String user, String pass) {
      this.username = user;
      this.password = pass;
    }

    @Override
    protected String doInBackground(String... params) {
      DownloadUtil dUtil = new DownloadUtil(params[0]);
      Logger.d(TAG, params[0]);
      // Form fields sent with the post are the credentials plus a fixed attempt value of "0" and
      // the platform tag "ANDROID".
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
      nameValuePairs.add(new BasicNameValuePair("user", this.username));
      nameValuePairs.add(new BasicNameValuePair("pass", this.password));
      nameValuePairs.add(new BasicNameValuePair("attempt", "0"));
      nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
      return dUtil.postDataAndGetStringResponse(nameValuePairs);
    }

    @Override
    protected void onPostExecute(String result) {
      // An empty response skips parsing and only removes the wait dialog, leaving the user on the
      // login form with no message.
      if (!"".equals(result)) {
        try {
          JSONObject root = new JSONObject(result);
          // getBoolean, getInt and getString throw JSONException when a key is absent. The catch
          // below logs it, and no navigation happens.
          boolean validate = root.getBoolean("validate");
          if (validate) {
            // VALIDATED
            int userStatus = root.getInt("user_status");
            // Account fields are saved for every validated reply before user_status is checked, so
            // users sent to the message screen still have their session stored.
            HashMap<String, String>  map = new HashMap<String, String>();
            String fullName = root.getString("fullname");    // CHECK FOR REGISTRATION
            map.put("USERNAME", root.getString("username"));
            map.put("SUBSCRIBER_ID", root.getString("subscriber_id"));
            map.put("DEVICE_KEY", root.getString("key"));
            map.put("SESSION_KEY", root.getString("session_id"));
            map.put("MULTI_LOGIN_CHECK_INTERVAL", root.getString("multiple_login_check"));
            map.put("USER_INFO", root.getString("info"));
            editor.putString("USER_PASS_HASH", root.getString("hash"));
            editor.putInt("LOGIN_STATUS", 1);
            editor.putInt("LOGIN_TYPE", 2);
            editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
            editor.putString("USER_COMMUNITY", root.getString("community"));
            editor = Util.buildUserData(map, editor);
            Util.saveUserData(editor);

            // For a status of 1, an empty community goes to CommunitySelectionActivity. Otherwise,
            // an empty fullname or the literal text "null" goes to UserFillUpActivity with the
            // subscriber id, and anything else goes to MainActivity. Every target clears the task,
            // so Back does not return to this login screen.
            if (userStatus == 1) {
              // SIGN IN SUCCESSFUL
              // CHECK COMMUNITY
              if ("".equals(root.getString("community")) || root.getString("community") == null) {
                Logger.i(TAG, "Error: No community");
                Intent intent = new Intent(PremiumLoginActivity.this, CommunitySelectionActivity.class);
                intent.putExtra("source", "login");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
              } else {
                if (fullName.equals("") || fullName.equals(null) || fullName.equalsIgnoreCase("null")) {
                  // GO TO FILL-UP
                  Intent intent = new Intent(PremiumLoginActivity.this, UserFillUpActivity.class);
                  intent.putExtra("SUBSCRIBER_ID", root.getString("subscriber_id"));
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                } else {
                  // GO TO MAIN
                  Intent intent = new Intent(PremiumLoginActivity.this, MainActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                }
              }

            } else {
              // Any user_status other than 1 shows the server's info text on UserMessageActivity.
              Intent intent = new Intent(PremiumLoginActivity.this, UserMessageActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              intent.putExtra("MESSAGE_DATA", root.getString("info"));
              startActivity(intent);
            }
          } else {
            // VALIDATION FAILED
            boolean expired = root.getBoolean("expired");
            if (expired) {
              Intent intent = new Intent(PremiumLoginActivity.this, UserMessageActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              intent.putExtra("MESSAGE_DATA", root.getString("info"));
              startActivity(intent);
            } else {
              Toast.makeText(PremiumLoginActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
            }
          }
        } catch (JSONException e) {
          Logger.e(TAG, "JSONException " + e.getMessage());
        } catch (Exception e) {
          Logger.e(TAG, "Exception " + e.getMessage());
        }
      }
      // Runs on every path, including empty responses and caught exceptions, so the non-cancelable
      // wait dialog is always taken down when the task finishes.
      alertDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      AlertDialog.Builder builder = new AlertDialog.Builder(PremiumLoginActivity.this);
      builder.setMessage("Please wait...");
      // Non-cancelable, so Back cannot dismiss the wait dialog while the request runs.
      builder.setCancelable(false);
      alertDialog = builder.create();
      alertDialog.show();
    }
  }

  /**
   * Sends a reset request. An empty result (a failed request) keeps the forgot-password dialog open
   * with a failure toast; any other closes both dialogs and shows the success toast.
   */
  private class ForgotPasswordTask extends AsyncTask<String, Void, String> {

    private AlertDialog alertDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      AlertDialog.Builder builder = new AlertDialog.Builder(PremiumLoginActivity.this);
      builder.setMessage("Please wait...");
      builder.setCancelable(false);
      alertDialog = builder.create();
      alertDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
      DownloadUtil dUtil = new DownloadUtil(params[0]);
      // The email is already encoded into the URL's query string, so a plain download is enough
      // here. Its content is only tested for emptiness.
      return dUtil.downloadStringContent();
    }

    @Override
    protected void onPostExecute(String result) {
      // The wait dialog is closed before the result is checked, so it goes away on both outcomes.
      alertDialog.dismiss();
      if ("".equals(result)) {
        Toast.makeText(PremiumLoginActivity.this, "Password reset request failed", Toast.LENGTH_SHORT).show();
        return;
      }
      emailAlertDialog.dismiss();
      Toast.makeText(PremiumLoginActivity.this, "Password reset request sent successfully", Toast.LENGTH_SHORT).show();
    }
  }

}
