/*
 * Extends the standard media controller with a fullscreen toggle button, placed top-right once the
 * controller is anchored. A click flips videoState between normal and fullscreen. For a movie
 * player it also hands the new state to the hosting MovieDetailsActivity. The icon changes only
 * when setVideoState is called. setVideoState needs setAnchorView to have run first, since the
 * button is created there.
 */
package com.norvivio.worldondemand.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

@SuppressLint("ViewConstructor")
public class CustomMediaController extends MediaController {

    public static final int PLAYER_MOVIES = 501;
    public static final int PLAYER_LIVE_TV = 502;

    public static final int VIDEO_NOT_FULLSCREEN = 0;
    public static final int VIDEO_FULLSCREEN = 1;

    /**
     * Holds VIDEO_NOT_FULLSCREEN (0) or VIDEO_FULLSCREEN (1).
     */
    private int videoState;

    private static final String TAG = "CustomMediaController";
    private Context context;
    private ImageButton customButton;
    private int playerType;

    public CustomMediaController(Context ctx, int playerType) {
        super(ctx);
        context = ctx;
        this.playerType = playerType;
        videoState = VIDEO_NOT_FULLSCREEN;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        // Size and margins are in pixels: a 44x44 button, 10 from the right and 40 from the top.
        // Each call adds another button, and customButton points to the newest one.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(44, 44);
        frameParams.gravity = Gravity.RIGHT | Gravity.TOP;
        frameParams.rightMargin = 10;
        frameParams.topMargin = 40;

        View customView = makeCustomView();
        addView(customView, frameParams);
    }

    private View makeCustomView() {
        customButton = new ImageButton(context);
        customButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        customButton.setImageResource(R.drawable.fullscreen);
        customButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "should switch to fullscreen");

                // Flips 0 to 1 and 1 to 0.
                videoState = 1 - videoState;
                // Live-TV players only flip the state. For movies the context must be a
                // MovieDetailsActivity, or the cast throws.
                if (playerType == PLAYER_MOVIES) {
                    ((MovieDetailsActivity) context).toggleFullScreen(videoState);
                }
            }
        });

        return customButton;
    }

    public void setVideoState(int state) {

        videoState = state;
        if (videoState == VIDEO_FULLSCREEN) {
            customButton.setImageResource(R.drawable.normal_screen);
        } else {
            customButton.setImageResource(R.drawable.fullscreen);
        }
    }
}
