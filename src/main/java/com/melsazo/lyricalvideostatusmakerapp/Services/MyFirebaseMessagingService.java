/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived copies the
 * data map into a VideoItem, using one of two field layouts chosen by the id key ("event" or
 * anything else), then hands it to sendNotification. sendNotification builds a notification whose
 * tap opens SplashActivity with the item and an "isFcm" flag attached. A counter kept in
 * Preferences gives each notification its id and request code and is bumped after posting, so
 * successive notifications get distinct ids. onNewToken stores the registration token in
 * Preferences, and downloadBitmap fetches the thumbnail for the big-picture style, returning null
 * on any failure.
 */
package com.melsazo.lyricalvideostatusmakerapp.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.SplashActivity;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void sendNotification(VideoItem mData) {

        // A stored value of -1 is mapped to 0, so the first notification gets id 0.
        int notificationId = Preferences.getInt(Preferences.KEY_NOTIFICATION, Preferences.KEY_COUNT);
        if (notificationId == -1) notificationId = 0;


        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mData", mData);
        intent.putExtra("isFcm", true);

        // The request code equals the notification id, so each notification gets its own
        // PendingIntent. With a repeated code and an equal intent, Android would hand back the
        // existing PendingIntent, which carries the earlier item's extras. FLAG_ONE_SHOT lets the
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        final String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Log.e("MyFirebaseMsgService", "mData.getVideoThumbnail(): " + mData.getVideoThumbnail());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // From Lollipop onwards the dedicated notification icon is used, tinted with the primary
        // dark colour; older versions use the full app icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setContentTitle(mData.getTitle());
        notificationBuilder.setContentText(mData.getName());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Only a non-empty thumbnail URL gets the expanded picture. "event" items always carry an
        // empty thumbnail, so they never get one. The download runs synchronously before the
        // notification is posted.
        if (mData.getVideoThumbnail() != null && !mData.getVideoThumbnail().equalsIgnoreCase("")) {

            Bitmap bitmap = downloadBitmap(mData.getVideoThumbnail());
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            style.setSummaryText(mData.getName());
            notificationBuilder.setStyle(style);

        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            notificationBuilder.setPriority(NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            notificationBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        }

        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification must belong to an existing channel. Creating a
        // channel whose id already exists only updates it, so doing this for every message is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

        // The counter is advanced only after notify, so the next message uses the following id.
        Preferences.putInt(Preferences.KEY_NOTIFICATION, Preferences.KEY_COUNT,
                notificationId + 1);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload are ignored.
        if (remoteMessage.getData().size() > 0) {
            VideoItem videoItem = new VideoItem();
            String id_key = remoteMessage.getData().get(AppConstants.ID_KEY);

            // "event" items carry only a title, name and category, plus an empty thumbnail. All
            // other ids carry the video fields, get item type 21 and have their opacity text
            // parsed as an int.
            if (id_key.equalsIgnoreCase("event")) {
                String mTitle = remoteMessage.getData().get(AppConstants.ITEM_TITLE_KEY);
                String mName = remoteMessage.getData().get(AppConstants.NAME_KEY);
                String mCatId = remoteMessage.getData().get(AppConstants.CATID_KEY);
                String mThumb = "";

                videoItem.setId(id_key);
                videoItem.setTitle(mTitle);
                videoItem.setName(mName);
                videoItem.setCategoryId(mCatId);
                videoItem.setVideoThumbnail(mThumb);

            } else {
                String mTitle = remoteMessage.getData().get(AppConstants.ITEM_TITLE_KEY);
                String mName = remoteMessage.getData().get(AppConstants.NAME_KEY);
                String mLongView = remoteMessage.getData().get(AppConstants.VIDEO_ENTRY_KEY);
                String mThumb = remoteMessage.getData().get(AppConstants.THUMB_KEY);
                String mEffectList = remoteMessage.getData().get(AppConstants.EFFECT_JSON_KEY);
                String mLyrical = remoteMessage.getData().get(AppConstants.LYRICAL_KEY);
                String mOpacity = remoteMessage.getData().get(AppConstants.OPACITY_KEY);

                videoItem.setId(id_key);
                videoItem.setTitle(mTitle);
                videoItem.setName(mName);
                videoItem.setSampleUrl(mLongView);
                videoItem.setVideoThumbnail(mThumb);
                videoItem.setVideoUrl(mLyrical);
                videoItem.setEffect(mEffectList);
                videoItem.setItemType(21);
                videoItem.setAlpha(Integer.parseInt(mOpacity));
            }


            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getData());
            sendNotification(videoItem);
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.e("MyFirebaseMsgService", "onNewToken token: " + token);
        // The token is saved under the KEY_CATEGORY / KEY_FCM_OK preference pair.
        Preferences.putString(Preferences.KEY_CATEGORY, Preferences.KEY_FCM_OK, token);


    }

    /**
     * Any exception (bad URL, network error) is printed and null is returned. decodeStream also
     * yields null when the response is not a decodable image.
     */
    public Bitmap downloadBitmap(String sourceUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(sourceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
