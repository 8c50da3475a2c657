/*
 * Collects a free-account sign-up form, checks it on the device, and posts it to the server in a
 * background task. The submit button's click listener trims the five fields and validates them. It
 * then builds a map that RegisterFreeUser turns into POST pairs, adding fixed app, source and
 * platform values. The task shows a waiting dialog before the request and replaces it with a
 * success or error dialog built from the JSON "success" and "message" fields of the reply.
 * onDestroy cancels the last task started and dismisses its waiting dialog.
 */
package com.norvivio.worldondemand.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeRegistrationActivity extends ActionBarActivity {
	private static final String TAG = FreeRegistrationActivity.class.getSimpleName();
	private Button submitButton;
	private EditText firstNameText;
	private EditText lastNameText;
	private EditText emailText;
	private EditText passwordText;
	private EditText repasswordText;
	/**
	 * Holds the most recent registration task so onDestroy can reach it. Each valid submit
	 * replaces it with a new instance.
	 */
	private RegisterFreeUser registerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_registration);

		firstNameText = (EditText) findViewById(R.id.fnameField);
		lastNameText = (EditText) findViewById(R.id.lnameField);
		emailText = (EditText) findViewById(R.id.emailField);
		passwordText = (EditText) findViewById(R.id.passwordField);
		repasswordText = (EditText) findViewById(R.id.repasswordField);

		submitButton = (Button) findViewById(R.id.submitButton);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstName = firstNameText.getText().toString().trim();
				String lastName = lastNameText.getText().toString().trim();
				String email = emailText.getText().toString().trim();
				// Passwords are trimmed like the other fields, so leading or trailing spaces are
				// dropped both before the match check and before sending.
				String password = passwordText.getText().toString().trim();
				String repassword = repasswordText.getText().toString().trim();

				// check validations
				boolean validate = true;

				if (firstName.length() <= 1
						|| lastName.length() <= 1
						|| email.length() <= 1
						|| password.length() <= 1
						|| repassword.length() <= 1) {
					Toast.makeText(FreeRegistrationActivity.this,
							"Please fill all the fields", Toast.LENGTH_LONG)
							.show();
					validate = false;
				} else if (!email.contains("@") || !email.contains(".")
						|| email.indexOf("@") >= email.lastIndexOf(".")) {
					Toast.makeText(FreeRegistrationActivity.this,
							"Please enter correct email address",
							Toast.LENGTH_LONG).show();
					validate = false;
				} else if (!password.equals(repassword)) {
					Toast.makeText(FreeRegistrationActivity.this,
							"Both passwords must match each other",
							Toast.LENGTH_LONG).show();
					validate = false;
				}

				if (validate) {
					// send the registration data
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("first_name", firstName);
					params.put("last_name", lastName);
					params.put("email", email);
					params.put("password", password);

					// A new task is made for each submit because an AsyncTask instance can be
					// executed only once. The URL is given as the task's first argument.
					registerTask = new RegisterFreeUser(params);
					registerTask
							.execute(Util.getBaseUrl()
									+ "v2/save_free_user.jsp");
					Util.hideKeyboard(FreeRegistrationActivity.this);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running must not touch this screen's dialogs once it is gone.
		if (registerTask != null) {
			registerTask.cancel(false);
			registerTask.alertDialog.dismiss();
		}
	}

	/**
	 * Takes the form map in its constructor and the target URL as the first execute argument. It
	 * posts in the background and handles the raw reply string on the UI thread.
	 */
	private class RegisterFreeUser extends AsyncTask<String, Void, String> {
		private HashMap<String, String> formData;
		private AlertDialog alertDialog;
		private Dialog resultDialog;

		public RegisterFreeUser(HashMap<String, String> formData) {
			this.formData = formData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FreeRegistrationActivity.this);
			builder.setMessage("Please wait...");
			// Back can dismiss the waiting dialog, but the request keeps running, and
			// onPostExecute still shows its result dialog.
			builder.setCancelable(true);
			alertDialog = builder.create();
			alertDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			DownloadUtil dUtil = new DownloadUtil(param[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("first_name", formData
							.get("first_name")));
			nameValuePairs.add(new BasicNameValuePair("last_name", formData
					.get("last_name")));
			nameValuePairs.add(new BasicNameValuePair("email", formData
					.get("email")));
			nameValuePairs.add(new BasicNameValuePair("password", formData
					.get("password")));
			// Three constant pairs go with every request, after the four form values.
			nameValuePairs.add(new BasicNameValuePair("app", "WOD"));
			nameValuePairs.add(new BasicNameValuePair("source", "form"));
			nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));

			// The reply string is passed unchanged to onPostExecute.
			return dUtil.postDataAndGetStringResponse(nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			try {
				// The reply must be a JSON object with a boolean "success" and a string "message".
				// If either is missing, a JSONException is thrown and control jumps to the catch
				// below.
				JSONObject root = new JSONObject(result);
				boolean success = root.getBoolean("success");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FreeRegistrationActivity.this);
				builder.setMessage(root.getString("message"));
				// The result dialog cannot be dismissed with back, so the user has to choose one
				// of its buttons.
				builder.setCancelable(false);

				if (success) {
					builder.setTitle("Success");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// resultDialog is assigned below before show(), so it is set by the time
									// a button can be clicked.
									resultDialog.dismiss();
									// A successful registration closes the registration screen.
									finish();
								}
							});
					resultDialog = builder.create();
					resultDialog.show();
				} else {
					builder.setTitle("Error");
					builder.setPositiveButton("CANCEL",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resultDialog.dismiss();
									// Cancelling after a failed registration also closes the
									// screen.
									finish();
								}
							});
					builder.setNegativeButton("TRY AGAIN",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resultDialog.dismiss();
									// Try again clears the email and both password fields but
									// keeps the names. It moves focus to the email field and
									// leaves the screen open for another submit.
									emailText.setText("");
									passwordText.setText("");
									repasswordText.setText("");
									emailText.requestFocus();
								}
							});
					resultDialog = builder.create();
					resultDialog.show();
				}

			} catch (JSONException e) {
				// A bad or incomplete reply is logged and the user is told on the form.
				Logger.e(TAG, "JSONException " + e.getLocalizedMessage());
				Toast.makeText(FreeRegistrationActivity.this,
						"Registration failed. Please try again.", Toast.LENGTH_LONG).show();
			}
		}

	}

}
