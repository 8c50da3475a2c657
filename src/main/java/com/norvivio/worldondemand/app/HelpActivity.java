package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The app's help page. Extra "from" is "splash" (first launch) or "settings". From the splash its
 * button starts the splash again, which now takes the normal path; otherwise it just closes.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        final String from = getIntent().getStringExtra("from");
        findViewById(R.id.helpDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("splash".equals(from)) {
                    startActivity(new Intent(HelpActivity.this, SplashScreenActivity.class));
                }
                finish();
            }
        });
    }
}
