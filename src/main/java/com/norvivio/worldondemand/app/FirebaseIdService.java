/*
 * When Firebase issues a new instance token, reads it and reports it to the app's backend in a GET
 * request carrying the package name, token and platform. RegisterToken downloads the reply on a
 * worker thread and parses its JSON on the main thread. It logs the server message on success and
 * shows a toast on an empty reply or a parse failure.
 */
package com.norvivio.worldondemand.app;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseIdService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        new RegisterToken().execute(Util.getBaseUrl() + "v2/firebase_token.jsp" + "?pkg=" + getPackageName() + "&token=" + token + "&platform=android");
    }

    private class RegisterToken extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            Logger.d(TAG, urls[0]);
            DownloadUtil dUtil = new DownloadUtil(urls[0]);
            return dUtil.downloadStringContent();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // An empty reply skips parsing and shows the generic toast.
            if (!"".equals(response)) {

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // message, debug and success must all be present, since getString and
                    // getBoolean throw JSONException for a missing key, which leads to the 1001
                    // toast. The debug value is discarded.
                    String message = jsonObj.getString("message");
                    jsonObj.getString("debug");
                    boolean success = jsonObj.getBoolean("success");

                    // When success is false nothing is logged or shown.
                    if (success) {
                        Logger.d(TAG, message);
                    }

                } catch (JSONException e) {
                    Logger.e(TAG, "JSONException " + e.getMessage());
                    Toast.makeText(FirebaseIdService.this, "Encountered a problem 1001", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Logger.e(TAG, "Exception " + e.getMessage());
                    Toast.makeText(FirebaseIdService.this, "Encountered a problem 1002", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(FirebaseIdService.this, "Encountered a problem", Toast.LENGTH_LONG).show();
            }
        }
    }
}
