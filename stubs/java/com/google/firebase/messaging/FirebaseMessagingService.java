// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (not to be had here):
// a plain service; nothing delivers messages or tokens to it but a caller (e.g. a test) calling these methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
