// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (not to be had here): carries the data
// map its sender gives.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return null;
    }
}
