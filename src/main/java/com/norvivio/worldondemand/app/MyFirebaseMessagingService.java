/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the "title"
 * and "message" entries from the data payload and builds a notification with expandable body text,
 * the default notification sound and auto-cancel. It attaches a PendingIntent that opens
 * SplashScreenActivity when the notification is tapped.
 */
package com.norvivio.worldondemand.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{


    private static final String TAG = "Service";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived: "+"from"+remoteMessage.getFrom());
        Log.d(TAG, "onMessageReceived: "+"body"+remoteMessage.getData());

        // Only the data payload is read, so a key absent from it leaves the title or text null.
        String message=remoteMessage.getData().get("message");
        String title=remoteMessage.getData().get("title");


        Log.d(TAG, "onMessageReceived: "+"message "+message);


        Intent intent= new Intent(this,SplashScreenActivity.class);

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, which is updated rather than created anew.
        PendingIntent pendingIntent= PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder= new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.wod_tv_transparent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Posting with the fixed id 0 replaces any notification this service showed earlier, so at
        // most one of them is visible at a time.
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        //notification unique id
        notificationManager.notify(0,notificationBuilder.build());

    }
}
