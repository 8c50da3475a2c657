package com.norvivio.worldondemand.app.chromecast;

import android.support.v7.app.AppCompatActivity;

/**
 * Screen LiveTVPlayer opens once a cast receiver reports status. No receiver connects in this
 * build, so it stays an empty registered screen.
 */
public class ExpandedControlsActivity extends AppCompatActivity {
}
