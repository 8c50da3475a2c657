package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the server's text (extra MESSAGE_DATA) for an account that cannot sign in; MESSAGE_REASON
 * is 2011 for an expired and 2012 for a not active account. Its button opens premium login.
 */
public class UserMessageActivity extends Activity {

    public static final int REASON_EXPIRED = 2011;
    public static final int REASON_NOT_ACTIVE = 2012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);

        int reason = getIntent().getIntExtra("MESSAGE_REASON", 0);
        if (reason == REASON_EXPIRED) {
            setTitle("Subscription expired");
        } else if (reason == REASON_NOT_ACTIVE) {
            setTitle("Account not active");
        }
        ((TextView) findViewById(R.id.userMessageText)).setText(getIntent().getStringExtra("MESSAGE_DATA"));

        findViewById(R.id.userMessageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserMessageActivity.this, PremiumLoginActivity.class));
                finish();
            }
        });
    }
}
