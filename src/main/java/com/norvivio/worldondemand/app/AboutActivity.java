/*
 * Shows the about screen and appends the installed version name to the text already present in the
 * wod_name view.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

    private TextView wodVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        wodVersionView = (TextView)findViewById(R.id.wod_name);
        String aboutText = wodVersionView.getText().toString();
        // If the package lookup throws, the layout's original text is shown unchanged.
        try {
            PackageInfo pkInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            aboutText += "\nversion " + pkInfo.versionName;
        } catch(Exception e) {
            e.printStackTrace();
        }
        wodVersionView.setText(aboutText);
    }
}
