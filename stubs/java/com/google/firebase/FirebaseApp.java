// Stand-in for Firebase's com.google.firebase.FirebaseApp (not to be had here): there is no Firebase project,
// so no app is made.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
