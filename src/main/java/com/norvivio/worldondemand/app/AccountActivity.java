/*
 * Lists the user's account details from the app's shared preferences, rebuilding the rows on
 * create and on every resume. Each rebuild parses the stored USER_INFO string through Util and
 * gives the rows to UserInfoAdapter, which also receives this activity. handleCommunityUpdate
 * opens CommunitySelectionActivity, and onResume shows the changed details when the user comes
 * back.
 */
package com.norvivio.worldondemand.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvivio.worldondemand.app.adapter.UserInfoAdapter;
import com.norvivio.worldondemand.app.entity.UserInfo;
import com.norvivio.worldondemand.app.util.Logger;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;

public class AccountActivity extends AppCompatActivity {

    private static final String TAG = "AccountActivity";
    private ListView infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // getSupportActionBar returns null when the theme has no action bar, so this screen relies
        // on a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("My Account");
        actionBar.setDisplayHomeAsUpEnabled(true);

        infoList = (ListView) findViewById(R.id.infoListView);
        populateAccountDetails();
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i(TAG, "Clicked");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "Resuming");
        // Rebuilding on resume picks up a community saved in CommunitySelectionActivity; on first
        // start the list is built in both onCreate and here.
        populateAccountDetails();
    }

    private void populateAccountDetails() {
        SharedPreferences prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
        // When no user info is stored, the string NIL is passed to Util.getUserInfo in its place.
        String userInfo = prefs.getString("USER_INFO", "NIL");
        ArrayList<UserInfo> infoArrayList = Util.getUserInfo(userInfo);

        UserInfoAdapter infoAdapter = new UserInfoAdapter(this, R.layout.info_row, infoArrayList, this);

        infoList.setAdapter(infoAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up arrow just closes this screen instead of navigating to a declared parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void handleCommunityUpdate() {
        Logger.i(TAG, "Update community");
        Intent intent = new Intent(this, CommunitySelectionActivity.class);
        startActivity(intent);
    }
}
