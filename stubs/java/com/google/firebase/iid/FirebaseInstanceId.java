// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (not to be had here): there is no
// messaging service here, so the token is null until the host (e.g. a test) issues one with setToken, as
// Firebase does before it hands that token to the app's messaging service (onNewToken).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
