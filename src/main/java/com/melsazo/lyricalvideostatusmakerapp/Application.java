/*
 * Process-wide application object. It loads the native library when the class loads and publishes
 * itself through static fields in onCreate. It builds shared services lazily on first use: one
 * analytics tracker per TrackerType, cached in a map, and one Volley request queue. Database
 * access goes through DbHelper, which initDatabase prepares and opens before loadBitmaps queries
 * it. listItems stays null until initListItems runs.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.melsazo.lyricalvideostatusmakerapp.Utils.DbHelper;
import com.melsazo.lyricalvideostatusmakerapp.effects.EffectFrame;

import java.util.ArrayList;
import java.util.HashMap;

public class Application extends android.app.Application {
    public static boolean debugLogging;
    public static Application instance;
    public static int trackerMode;
    public static View fullScreenView;
    public static Context appContext;
    private DbHelper databaseHelper;
    public final static String TAG = Application.class.getSimpleName();
    public ArrayList<EffectFrame> listItems;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public synchronized static Application getInstance() {
        return instance;
    }
    public HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    public enum TrackerType {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

    private RequestQueue requestQueue;


    /**
     * Synchronized so that concurrent callers asking for the same type share one cached tracker.
     * APP_TRACKER uses a fixed id string, while GLOBAL_TRACKER and ECOMMERCE_TRACKER are built
     * from XML configs.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if (trackerId == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker("UA-000000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }


    static {
        // Runs once when the class loads; if the library is missing, UnsatisfiedLinkError is
        // thrown before the app starts.
        System.loadLibrary("native-lib");
        trackerMode = 0;
    }


    /**
     * Builds and opens a new DbHelper on every call before reading the frames for effectId.
     */
    public ArrayList<Bitmap> loadBitmaps(int effectId) {
        initDatabase();
        return databaseHelper.loadEffects(effectId);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // set the default tag if tag is empty
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * Requires initListItems to have run first; otherwise listItems is null.
     */
    public void addListItem(EffectFrame frame) {
        listItems.add(frame);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any code from secondary dex files is loaded.
        MultiDex.install(this);
    }

    /**
     * Created on first use from the application context, so the queue does not hold on to an
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public void initListItems() {
        listItems = new ArrayList<>();
    }

    public void initDatabase() {

        databaseHelper = new DbHelper(this);
        // The database must exist before it can be opened; an open failure is logged and rethrown
        // to the caller.
        databaseHelper.ensureDatabase();

        try {
            databaseHelper.openCopiedDatabase();
        } catch (SQLException sqle) {
            Log.w("CopyDatabase", "Error:" + sqle.getMessage());
            throw sqle;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        // Glide stores its request under this id, which leaves each view's plain tag free for
        // other use.
        ViewTarget.setTagId(R.id.glide_tag);
        FirebaseApp.initializeApp(this);
    }
}
