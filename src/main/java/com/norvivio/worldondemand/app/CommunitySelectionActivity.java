/*
 * Lets the user pick a new community and save it. onCreate reads the user's identifiers from
 * shared preferences, fetches the community names with Retrofit and lists them without the current
 * one. Tapping a row shows its marker image and records selectedCommunity, and the save menu item
 * checks that choice and posts it under the user name or the subscriber id, depending on
 * loginType. On success USER_INFO and USER_COMMUNITY are rewritten. The screen then finishes, or
 * restarts MainActivity as a fresh task when it was opened from login.
 */
package com.norvivio.worldondemand.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.norvivio.worldondemand.app.adapter.CommunitySelectionAdapter;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;
import com.norvivio.worldondemand.app.util.services.RetrofitService;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommunitySelectionActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private ListView communityListView;
    private List<String> communities;
    private String selectedCommunity;
    private ImageView iv;
    private ArrayAdapter adapter;
    private String existingCommunity;
    private String user;
    private String device;
    private String subscriberId;
    private int loginType;
    private SharedPreferences prefs;
    /**
     * False only when started with source login; a successful save then launches MainActivity
     * instead of returning to the caller.
     */
    private boolean canFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_selection);

        prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
        existingCommunity = prefs.getString("USER_COMMUNITY", "");
        user = prefs.getString("USERNAME", "");
        device = prefs.getString("DEVICE_KEY", "");
        subscriberId = prefs.getString("SUBSCRIBER_ID", "");
        // LOGIN_TYPE defaults to 0 when absent, which sends saves through the free-community call.
        loginType = prefs.getInt("LOGIN_TYPE", 0);

        String source = getIntent().getStringExtra("source");
        Logger.i(TAG, source + " src");
        // A missing source extra, or any value other than login, lets the screen finish after
        // saving.
        if(source == null) {
            canFinish = true;
        } else {
            canFinish = "login".equals(source) ? false : true;
        }
        Logger.i(TAG, "Finish " + canFinish);

        communityListView = (ListView)findViewById(R.id.listView);
        communityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i(TAG, position + " clicked");
                // Only one marker is visible at a time: the previously tapped row's marker is
                // hidden before the new one is shown.
                if(iv != null) {
                    iv.setVisibility(View.INVISIBLE);
                }
                iv = (ImageView) view.findViewById(R.id.communitySelection);
                iv.setVisibility(View.VISIBLE);
                // position indexes communities directly, which works because the adapter wraps
                // that same list object.
                selectedCommunity = communities.get(position);
            }
        });

        fetchAndLoadCommunity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_community_selection_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.save_community:
                saveSelectedCommunity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void saveSelectedCommunity() {
        Logger.i(TAG, "Save " + selectedCommunity);
        // Null and empty both count as no selection; picking the current community is rejected on
        // the device without a request.
        if(!"".equals(selectedCommunity) && selectedCommunity != null) {
            if(existingCommunity.equals(selectedCommunity)) {
                Toast.makeText(this, "You are already from selected community", Toast.LENGTH_LONG).show();
            } else {
                saveCommunity(selectedCommunity);
            }
        } else {
            Toast.makeText(this, "No community was selected", Toast.LENGTH_LONG).show();
        }
    }

    private void fetchAndLoadCommunity() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging).build();

        new GsonBuilder().create();

        String baseUrl = Util.getBaseUrl();
        // Built with the base URL from Util and a Gson converter that turns the response into a
        // list of names.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);
        Call<List<String>> communityCall = retrofitService.loadCommunities();
        // request() only builds the request for the log line; enqueue sends it asynchronously, and
        // Retrofit delivers the callbacks on the Android main thread.
        Logger.d(TAG, "Request URL: " + communityCall.request().url().toString());
        communityCall.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                // Non-2xx responses are routed into onFailure as an HttpException, so HTTP errors
                // and network errors show the same toast.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                communities = response.body();
                populateWithCommunityNames();
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Toast.makeText(CommunitySelectionActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

    private void populateWithCommunityNames() {
        // holder is the same list as communities, not a copy, so removing the current community
        // here keeps click positions aligned. For example, names A, B, C with current community B
        // show A and C, and a tap at position 1 selects C.
        List<String> holder = communities;
        Logger.i(TAG, "Existing " + existingCommunity);
        if(communities.contains(existingCommunity)) {
            holder.remove(existingCommunity);
        }

        adapter = new CommunitySelectionAdapter(this,
                R.layout.layout_community_selection_item, holder);
        communityListView.setAdapter(adapter);
    }

    private void saveCommunity(String community) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging).build();

        new GsonBuilder().create();

        String baseUrl = Util.getBaseUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);
        Call<HashMap<String, String>> communitySelectionCall;
        // loginType 2 saves under the user name; any other value, including the default 0, uses
        // the subscriber id. Both calls also send the device key and selectedCommunity, which
        // saveSelectedCommunity has just checked.
        if(loginType == 2) {
            communitySelectionCall = retrofitService.saveCommunity(selectedCommunity, user, device);
        } else {
            communitySelectionCall = retrofitService.saveFreeCommunity(selectedCommunity, subscriberId, device);
        }
        Logger.d(TAG, "Request URL: " + communitySelectionCall.request().url().toString());

        // The dialog can be cancelled, but cancelling it does not stop the request, so the
        // callback still runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading...");
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        communitySelectionCall.enqueue(new Callback<HashMap<String, String>>() {
            @Override
            public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                HashMap<String, String> reply = response.body();
                Logger.d(TAG, reply.toString());

                alertDialog.dismiss();

                // Local data changes only when USER_INFO already exists; Util.updateCommunity
                // rewrites that stored string with the new community, and commit writes it
                // synchronously before the screen is left.
                String userInfo = prefs.getString("USER_INFO", "");
                if(!"".equals(userInfo)) {
                    userInfo = Util.updateCommunity(userInfo, selectedCommunity);
                    Logger.i(TAG, userInfo);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("USER_INFO", userInfo);
                    editor.putString("USER_COMMUNITY", selectedCommunity);
                    editor.commit();
                }

                Toast.makeText(CommunitySelectionActivity.this, "Community saved", Toast.LENGTH_SHORT).show();
                if(canFinish) {
                    finish();
                } else {
                    Intent mainIntent = new Intent(CommunitySelectionActivity.this, MainActivity.class);
                    // These flags clear the task, so MainActivity becomes its only screen and Back
                    // cannot return to the login flow.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                // The selection is kept after a failure, so the user can press save again.
                Toast.makeText(CommunitySelectionActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                t.printStackTrace();
                alertDialog.dismiss();
            }
        });
    }
}
