/*
 * Tests push handling in two ways. A data message handed to the messaging service must post
 * exactly one notification, taking its title and text from the message's data map, and tapping it
 * must open the splash screen. A token refresh must make the app send the current token to the
 * stub server.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.assertOpens;
import static com.norvivio.worldondemand.app.LoginTest.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notification and push token. */
public class PushTest extends AppTest {

    @Test
    public void pushMessageBecomesNotificationOpeningSplash() throws Exception {
        // setupService takes the service through its creation lifecycle before the message is
        // delivered by a direct call.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "Tonight");
        data.put("message", "Cup final live at 8");
        service.onMessageReceived(new RemoteMessage("push-sender", data));
        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Tonight", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cup final live at 8", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the notification's PendingIntent is what a tap would start.
        assertOpens(SplashScreenActivity.class, shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void refreshedTokenIsReportedToServer() throws Exception {
        Robolectric.setupService(FirebaseIdService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is reported in the background, so the test polls the server's pushTokens list.
        waitFor(() -> ((List<?>) server("pushTokens")).contains(token));
    }
}
