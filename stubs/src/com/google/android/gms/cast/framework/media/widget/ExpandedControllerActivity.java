// Stand-in for the Cast framework's expanded controller screen; no receiver connects here, so it
// is a plain activity.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
