/*
 * Feeds data messages to the app's Firebase messaging service and checks the notifications it
 * posts and where tapping them leads. deliver turns key/value pairs into a RemoteMessage, hands it
 * to a fresh service and returns the first notification on the manager. tap replays the
 * notification's saved intent through SplashActivity and follows it to the next activity. The
 * tests then look for the template dialog or the event's category request in MainActivity. A last
 * test checks that a new token reaches the server on the splash's category request.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melsazo.lyricalvideostatusmakerapp.Services.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class PushJobsTest extends AppTestBase {
    /**
     * Built when the class loads; without the server.base.url property the prefix starts with
     * "null" and every media URL is wrong.
     */
    private static final String MEDIA = System.getProperty("server.base.url") + "media/";

    @Before
    public void newProcess() {
        // The static index outlives a single test in the same JVM, so it is reset to look like a
        // fresh process.
        MainActivity.currentCategoryIndex = 0;
    }

    /** The host delivers a data message to the app's messaging service; returns the notification it posted. */
    private static Notification deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time; an odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is returned; a message that posts none fails here
        // with an index error.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Notification videoMessage() {
        // Video messages carry the template's id, name and media URLs under the test server's base
        // URL, so the service can fetch the thumbnail from it.
        return deliver("id", "2", "title", "New template", "name", "Heart Beats",
                "video", MEDIA + "sample/heart.mp4", "thumb", MEDIA + "thumb/heart.jpg", "effectJson", "NA",
                "lyrical", MEDIA + "video/heart.mp4", "opacity", "120");
    }

    /** Taps the notification: its intent opens the splash, which opens MainActivity after the server's answer. */
    private static Activity tap(Notification notification) throws Exception {
        // The saved intent is the one the PendingIntent wraps; Robolectric does not send it, so
        // the splash is launched with it by hand.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Activity splash = launch(SplashActivity.class, intent);
        // The splash starts MainActivity only after the server answers, so the wait must come
        // before follow returns that activity.
        waitFor("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    @Test
    public void videoMessageBecomesANotificationWithItsThumbnail() {
        Notification notification = videoMessage();
        assertEquals("New template", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Heart Beats", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A bitmap with set width and height shows the thumbnail was fetched and attached; the
        // event message, which has no thumb, carries no picture.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(90, picture.getWidth());
        assertEquals(160, picture.getHeight());
    }

    @Test
    public void tappingAVideoNotificationOpensMainWithTheTemplatesDialog() throws Exception {
        Activity main = tap(videoMessage());
        assertEquals(MainActivity.class, main.getClass());
        // The template dialog is the first showing dialog with a txtSongName view; get() throws if
        // the notification opened none.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown.isShowing() && shown.findViewById(R.id.txtSongName) != null).findFirst().get();
        assertEquals("Heart Beats", ((TextView) dialog.findViewById(R.id.txtSongName)).getText().toString());
        // Downloading from the dialog shows it carries the template's media links; txtUseNow
        // showing is taken as the download finishing.
        dialog.findViewById(R.id.imgDownload).performClick();
        waitFor("the template's video", () -> dialog.findViewById(R.id.txtUseNow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappingAnEventNotificationOpensMainOnTheEventsCategory() throws Exception {
        // An event message has no media fields; its catid "2" must make MainActivity request the
        // video list with cat_id 2.
        Notification notification = deliver("id", "event", "title", "Friendship Day", "name", "Send wishes", "catid", "2");
        assertEquals("Send wishes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Activity main = tap(notification);
        assertEquals(MainActivity.class, main.getClass());
        waitFor("the event's category list", () -> server.lastParams("/api/videos") != null
                && "2".equals(server.lastParams("/api/videos").get("cat_id")));
    }

    @Test
    public void newTokenIsSentByTheSplash() {
        try {
            // The token lives on a shared FirebaseInstanceId, so it is cleared in finally to keep
            // later tests from sending it.
            FirebaseInstanceId.getInstance().setToken("token-7"); // the host issues a token
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7");
            launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
            // The token is looked for on the splash's category request as fcm_token, not on any
            // request made by onNewToken.
            waitFor("the token at the server", () -> server.lastParams("/api/category") != null
                    && "token-7".equals(server.lastParams("/api/category").get("fcm_token")));
        } finally {
            FirebaseInstanceId.getInstance().setToken(null);
        }
    }
}
