package com.norvivio.worldondemand.app.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast framework's expanded controller for the remote playback LiveTVPlayer opens once a cast
 * receiver reports status.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
