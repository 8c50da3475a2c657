package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a premium account without a full name (extra SUBSCRIBER_ID) for its first and last name,
 * saves them on the server and then opens the main screen on a cleared task.
 */
public class UserFillUpActivity extends Activity {

    private static final String TAG = UserFillUpActivity.class.getSimpleName();

    private EditText firstNameText;
    private EditText lastNameText;
    private String subscriberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fill_up);

        subscriberId = getIntent().getStringExtra("SUBSCRIBER_ID");
        firstNameText = (EditText) findViewById(R.id.fnameField);
        lastNameText = (EditText) findViewById(R.id.lnameField);

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameText.getText().toString().trim();
                String lastName = lastNameText.getText().toString().trim();
                if (firstName.isEmpty() || lastName.isEmpty()) {
                    Toast.makeText(UserFillUpActivity.this, "Please enter your first and last name",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                new SaveNameTask(firstName, lastName).execute(Util.getBaseUrl() + "v2/save_fullname.jsp");
            }
        });
    }

    /**
     * Posts subscriber_id, first_name and last_name; the reply is {"success":true} or
     * {"success":false,"message":"..."}.
     */
    private class SaveNameTask extends AsyncTask<String, Void, String> {
        private String firstName;
        private String lastName;

        SaveNameTask(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("subscriber_id", subscriberId));
            nameValuePairs.add(new BasicNameValuePair("first_name", firstName));
            nameValuePairs.add(new BasicNameValuePair("last_name", lastName));
            return new DownloadUtil(params[0]).postDataAndGetStringResponse(nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject root = new JSONObject(result);
                if (root.getBoolean("success")) {
                    Intent intent = new Intent(UserFillUpActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(UserFillUpActivity.this, root.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Logger.e(TAG, "JSONException " + e.getMessage());
            }
        }
    }
}
