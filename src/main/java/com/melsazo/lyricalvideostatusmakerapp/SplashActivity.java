/*
 * Runs the launch screen. It first makes sure storage read and write permissions are held. With a
 * network connection, it posts a category request whose URL and parameters come from native
 * methods, caches the reply in shared preferences, and then opens MainActivity. The reply's status
 * picks one of three paths: store tokens, version info, the watermark download and per-category
 * data; show a server message; or replace the splash with a stop screen that has a link button.
 * Moving on needs both the reply and a tap on the start button, in either order, tracked by
 * proceedRequested; a launch from a notification (extra "isFcm") skips the button. A broadcast
 * receiver registered in onCreate and removed in onDestroy can supply a referral string that
 * changes the request parameters.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnCancelListener;
import com.downloader.OnStartOrResumeListener;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private LottieAnimationView animationView;
    private RelativeLayout splashLayout;
    private LinearLayout headerLayout;
    private TextView headerText;
    private TextView titleText;
    private TextView descriptionText;
    private AppCompatButton updateButton;
    private LinearLayout stopLayout;
    private AppCompatButton startButton;

    /**
     * Set only when the activity is launched with isFcm. It is passed to MainActivity as "mData"
     * and compared with each category id to find an event notification's category.
     */
    private VideoItem selectedItem = null;
    /**
     * Read from the "isFcm" intent extra. When true, the start button is hidden and a successful
     * category reply opens MainActivity without waiting for a tap.
     */
    private boolean fromFcm = false;
    /**
     * Handshake shared by the start button and the category reply. Whichever of the two happens
     * first sets it to true, and the second one opens MainActivity.
     */
    private boolean proceedRequested = false;
    /**
     * PRDownloader id of the watermark download, checked by downloadWatermark to avoid a second
     * copy. It is set back to 0 when the download fails.
     */
    private int downloadId;

    /**
     * "NA" (compared case-insensitively in getParams) means no referral, so a parameter builder
     * without the referral argument is chosen.
     */
    private String referral = "NA";

    /**
     * Listens for the "referral" action and copies the "referral" extra into the referral field.
     * The value only reaches a request whose getParams runs after the broadcast arrives.
     */
    BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PlayReferral", "broadcastReceiver_In----");

            Bundle extras = intent.getExtras();
            referral = extras.getString("referral");

            Log.e("PlayReferral", "broadcastReceiver_codea------------" + referral);
        }
    };

    /**
     * Saves the watermark image as "water1.png" in the folder given by
     * CustomMethods.getWatermarkPath. A download that is already running is left alone, and a
     * paused one is resumed instead of being started again. Every listener only logs, except the
     * error listener, which closes the activity.
     */
    private void downloadWatermark(String url) {
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            return;
        }

        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }

        String watermarkPath = CustomMethods.getWatermarkPath(this, true);
        String watermarkName = "water1.png";

        downloadId = PRDownloader.download(url, watermarkPath, watermarkName)
                .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Intentionally empty
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        // Intentionally empty
                    }
                }).setOnCancelListener(new OnCancelListener() {
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Multiplying by 100 before dividing keeps integer division from
                        // truncating too early, and 100L keeps the product in long arithmetic.
                        // Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
                        long percent = progress.currentBytes * 100L / progress.totalBytes;
                        CustomMethods.logInfo("Progress", "Progress Image:" + percent);
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        CustomMethods.logWarning("DownloadVideo", "Download Complete Successfully");
                    }

                    @Override
                    public void onError(Error error) {
                        CustomMethods.logInfo("DownloadVideo", "Download Video Error : " + error.toString());
                        // On failure the id is cleared and finish() closes the splash, so a failed
                        // watermark download ends the launch even if the categories loaded.
                        downloadId = 0;
                        finish();
                    }

                });

    }

    /**
     * OK calls the given listener. Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(SplashActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Runs only once both storage permissions are held, whether they were already granted in
     * onCreate or granted in onRequestPermissionsResult. When called on the UI thread,
     * runOnUiThread runs the move at once, so videos are moved before the network check.
     */
    private void checkNetworkAndLoad() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomMethods.moveAllVideosToStorage(SplashActivity.this);
            }
        });

        if (InternetUtils.isNetworkAvailable(SplashActivity.this)) {
            requestCategories();
        } else {
            InternetUtils.showNoInternetAndExit(SplashActivity.this);
        }
    }

    private void requestCategories() {

        final String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Preferences.putString(Preferences.APP_PREFS, Preferences.KEY_FCM_TOKEN, fcmToken);
        // The date saved by the last successful reply becomes "beforeDate". The reply then writes
        // its own date to "currentDate", and each category compares the two to decide whether to
        // reset its unReadOld counter.
        final String beforeDate = Preferences.getStringFromActivity(SplashActivity.this, "UnseenPreference", "currentDate");
        Preferences.putStringFromActivity(SplashActivity.this, "UnseenPreference", "beforeDate", beforeDate);
        // The endpoint string comes from native code.
        final String url = getCategoryUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CustomMethods.logWarning(url, "_Response" + response.toString());

                try {

                    // Both preference groups are wiped before parsing, so what they hold
                    // afterwards comes only from this reply. If parsing throws partway through,
                    // they stay partly filled.
                    Preferences.clearPrefs(SplashActivity.this, Preferences.APP_PREFS);
                    Preferences.clearPrefs(SplashActivity.this, "EVENT_NOTIFICATION");
                    JSONObject jObj = new JSONObject(response);
                    // The status picks a branch: 101 stores the full data set, 102 shows the
                    // server message, and 103 shows the stop screen. For any other value, only the
                    // tiny URL saved above is kept.
                    int status = jObj.getInt(AppConstants.STATUS);
                    String tinyUrl = jObj.getString(AppConstants.TINY_URL);
                    Preferences.putString(Preferences.APP_PREFS, Preferences.KEY_TINY_URL, tinyUrl);

                    if (status == 101) {
                        JSONArray mainArray;
                        mainArray = jObj.getJSONArray(AppConstants.DATA);

                        String token = jObj.getString(AppConstants.TOKEN);
                        Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_TOKEN, token);

                        String auth = jObj.getString(AppConstants.AUTH);
                        Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_AUTH, auth);

                        String versionCode = jObj.getString(AppConstants.VERSION_CODE);
                        String versionTitle = jObj.getString(AppConstants.VERSION_TITLE);
                        String versionDes = jObj.getString(AppConstants.VERSION_DESCRIPTION);
                        Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_VERSION_CODE, versionCode);
                        Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_VERSION_TITLE, versionTitle);
                        Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_VERSION_DESCRIPTION, versionDes);

                        String imageUrl = jObj.getString(AppConstants.WATERMARK_URL);
                        // The watermark URL is decoded with Preferences.decryptString before the
                        // download. Category fields below use CustomMethods.decryptValue instead.
                        imageUrl = Preferences.decryptString(imageUrl);
                        CustomMethods.logInfo("GET_WATER_MARK", "GET_WATER_MARK:" + imageUrl);
                        downloadWatermark(imageUrl);

                        String date = jObj.getString(AppConstants.DATE);

                        Preferences.putStringFromActivity(SplashActivity.this, "UnseenPreference", "currentDate", date);
                        boolean showUnity = jObj.getBoolean(AppConstants.SHOW_UNITY);

                        Preferences.putBooleanFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_SHOW_UNITY, showUnity);

                        int size = mainArray.length();
                        // The count lets readers loop over KEY_CATEGORY_ID + index. Names and
                        // images are keyed by category id, not by index. Example: index 0 with id
                        // "7" writes KEY_CATEGORY_ID0 = "7", KEY_CATEGORY_NAME7 and
                        // KEY_CATEGORY_IMAGE7. A repeated id overwrites the earlier name and
                        // image.
                        Preferences.putIntFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_CATEGORY_COUNT, size);


                        for (int i = 0; i < size; i++) {
                            JSONObject catObj = mainArray.getJSONObject(i);
                            String id = CustomMethods.decryptValue(catObj.getString(AppConstants.CATEGORY_ID));
                            String name = CustomMethods.decryptValue(catObj.getString(AppConstants.CATEGORY_NAME)).trim();
                            String imgUrl = CustomMethods.decryptValue(catObj.getString(AppConstants.CATEGORY_IMAGE)).trim();
                            int unSeen = 0;
                            // For id "n", no unseen count is read and it stays 0. For other ids, a
                            // count that is not a number makes parseInt throw; the outer catch
                            // then stops the loop for all remaining categories.
                            if (!id.equalsIgnoreCase("n")) {
                                String unSeenStr = CustomMethods.decryptValue(catObj.getString(AppConstants.UNSEEN_COUNT));
                                unSeen = Integer.parseInt(unSeenStr);
                                CustomMethods.logInfo("CAtUnSeen", name + " == " + unSeen);
                            }

                            Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_CATEGORY_ID + i, id);
                            Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_CATEGORY_NAME + id, name);
                            Preferences.putStringFromActivity(SplashActivity.this, Preferences.APP_PREFS, Preferences.KEY_CATEGORY_IMAGE + id, imgUrl);

                            // When the launch came from a notification whose item id is "event"
                            // and whose category id matches, the category's position is stored
                            // under "EVENT_CATEGORY" + id. Example: a match on the third category
                            // stores 2.
                            if (fromFcm
                                    && selectedItem != null
                                    && selectedItem.getId().equalsIgnoreCase("event")
                                    && selectedItem.getCategoryId().equalsIgnoreCase(id)) {

                                CustomMethods.logInfo("FCM_NOTI_EVENT",
                                        selectedItem.getId() + "\t == " + selectedItem.getCategoryId() + "\t== " + id);
                                Preferences.putInt("EVENT_NOTIFICATION", "EVENT_CATEGORY" + id, i);
                            }

                            CustomMethods.logInfo("CategoryData", name + "\t==\t" + imgUrl);

                            // A null beforeDate (no earlier reply) leaves unReadOld as it is. A
                            // changed date resets unReadOld + id to 0, and the same date keeps it.
                            // unReadNew always takes this reply's count.
                            if (null == beforeDate) {
                                CustomMethods.logInfo("Date", "Date is Null....");
                            } else if (!date.equals(beforeDate)) {
                                CustomMethods.logInfo("Date", "Date Changed");
                                Preferences.putIntFromActivity(SplashActivity.this, "UnseenPreference", "unReadOld" + id, 0);

                            } else {
                                CustomMethods.logInfo("Date", "Date Not Changed ");

                            }
                            Preferences.putIntFromActivity(SplashActivity.this, "UnseenPreference", "unReadNew" + id, unSeen);

                        }

                        // Navigation happens only after every category is stored, so MainActivity
                        // reads a complete set of preferences.
                        if (fromFcm) {
                            openMainActivity();
                        } else {
                            if (!proceedRequested) {
                                proceedRequested = true;
                                // Re-enables the button, whose click handler now sees
                                // proceedRequested as true and opens MainActivity.
                                startButton.setClickable(true);

                            } else {
                                openMainActivity();
                            }
                        }

                    } else if (status == 102) {
                        Log.e("Response", "Category :" + response);
                        // The server message is shown as a toast, and the splash stays on screen
                        // with nothing stored beyond the tiny URL.
                        String message = jObj.getString(AppConstants.MESSAGE);
                        Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();

                    } else if (status == 103) {
                        // server closed: show the stop screen
                        Log.e("Response", "Category :" + response);
                        // The splash layout is swapped for the stop layout. Its texts and button
                        // come from decoded fields of the reply.
                        splashLayout.setVisibility(View.GONE);
                        stopLayout.setVisibility(View.VISIBLE);

                        String header = CustomMethods.decryptValue(jObj.getString(AppConstants.STOP_HEADER));
                        String title = CustomMethods.decryptValue(jObj.getString(AppConstants.STOP_TITLE));
                        String description = CustomMethods.decryptValue(jObj.getString(AppConstants.STOP_DESCRIPTION));

                        headerText.setText(header);
                        titleText.setText(title);
                        descriptionText.setText(description);

                        // A decoded value of "NA" hides that part. For the header, the whole
                        // header layout is hidden; for the title and description, only their text
                        // views.
                        if (header.equalsIgnoreCase("NA")) headerLayout.setVisibility(View.GONE);
                        if (title.equalsIgnoreCase("NA")) titleText.setVisibility(View.GONE);
                        if (description.equalsIgnoreCase("NA")) descriptionText.setVisibility(View.GONE);

                        String btnText = CustomMethods.decryptValue(jObj.getString(AppConstants.BUTTON_TEXT));
                        updateButton.setText(btnText);

                        final String link = CustomMethods.decryptValue(jObj.getString(AppConstants.BUTTON_LINK));
                        // Opens the decoded link with ACTION_VIEW. Any exception, such as no app
                        // handling the URI, is only printed.
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }


                } catch (Exception e) {
                    // Missing keys, malformed JSON or a non-numeric count all end up here. The
                    // exception message is shown and the activity stays on the splash.
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomMethods.logInfo("Error", "*error:" + error.getMessage() +
                        "\n" + error + "\n" + error.getLocalizedMessage() + "\n" + error.fillInStackTrace().getLocalizedMessage());
                String tag = "Error: ";
                String msg = "*Error: " + error.getMessage() + "\t" + error;
                VolleyLog.e(tag, msg);

                String toast = "";
                // A timeout gets a short fixed toast. Any other error shows its own message in a
                // long toast.
                if (error instanceof TimeoutError) {
                    toast = "Time Out";
                    Toast.makeText(SplashActivity.this, toast, Toast.LENGTH_SHORT).show();
                } else {
                    toast = error.getMessage();
                    Toast.makeText(SplashActivity.this, toast, Toast.LENGTH_LONG).show();
                }

            }
        }

        ) {

            // Chooses one of four native parameter builders, depending on whether an FCM token is
            // stored and whether referral differs from "NA". The returned string is turned into
            // form fields by CustomMethods.parseParamMap.
            @Override
            protected Map<String, String> getParams() {

                String param;
                if (Preferences.getString(Preferences.APP_PREFS, Preferences.KEY_FCM_TOKEN) == null) {
                    if (referral.equalsIgnoreCase("NA"))
                        param = getCategoryParam(CustomMethods.getAndroidId(SplashActivity.this), String.valueOf(android.os.Build.BRAND), String.valueOf(android.os.Build.MODEL));
                    else
                        param = getCategoryParamWithReferral(CustomMethods.getAndroidId(SplashActivity.this), String.valueOf(android.os.Build.BRAND), String.valueOf(android.os.Build.MODEL), referral);

                } else {
                    if (referral.equalsIgnoreCase("NA"))
                        param = getCategoryParamWithFcm(CustomMethods.getAndroidId(SplashActivity.this), String.valueOf(android.os.Build.BRAND), String.valueOf(android.os.Build.MODEL), Preferences.getString(Preferences.APP_PREFS, Preferences.KEY_FCM_TOKEN));
                    else
                        param = getCategoryParamWithFcmReferral(CustomMethods.getAndroidId(SplashActivity.this), String.valueOf(android.os.Build.BRAND), String.valueOf(android.os.Build.MODEL), Preferences.getString(Preferences.APP_PREFS, Preferences.KEY_FCM_TOKEN), referral);
                }

                CustomMethods.logInfo("Param", url + "?" + CustomMethods.parseParamMap(param));
                return CustomMethods.parseParamMap(param);
            }
        };

        // 20 s first timeout, one retry, backoff multiplier 1.0. Volley adds timeout × multiplier
        // before the retry, so the retry waits 40 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * selectedItem is null unless the launch came from a notification. finish() removes the splash
     * from the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("mData", selectedItem);
        intent.putExtra("isFcm", fromFcm);
        startActivity(intent);
        finish();
    }

    /**
     * The native methods return a parameter string that CustomMethods.parseParamMap turns into
     * request fields.
     */
    public native String getCategoryParam(String androidId, String brand, String model);

    public native String getCategoryParamWithFcm(String androidId, String brand, String model, String fcmToken);

    public native String getCategoryParamWithFcmReferral(String androidId, String brand, String model, String fcmToken, String referral);

    public native String getCategoryParamWithReferral(String androidId, String brand, String model, String referral);

    public native String getCategoryUrl();


    /**
     * The window flags are added before super.onCreate on API 19 and later, so the layout draws
     * behind the system bars. Loading can start before the views below are bound, because Volley
     * delivers the reply on the main thread only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        fromFcm = getIntent().getBooleanExtra("isFcm", false);
        CustomMethods.logInfo("SplashActivityyy", "isFcm : " + fromFcm);
        // The serialized item is read only for notification launches; otherwise selectedItem stays
        // null.
        if (fromFcm) selectedItem = (VideoItem) getIntent().getSerializableExtra("mData");

        if (hasStoragePermissions()) {
            CustomMethods.logInfo("Permission", "Permission already granted.");
            checkNetworkAndLoad();
        } else {
            requestStoragePermissions();
        }


        splashLayout = findViewById(R.id.layoutSplash);
        stopLayout = findViewById(R.id.layoutStop);

        headerLayout = findViewById(R.id.layoutHeader);
        headerText = findViewById(R.id.txtHeader);
        titleText = findViewById(R.id.txtTitle);
        descriptionText = findViewById(R.id.txtDescription);
        updateButton = findViewById(R.id.txtUpdate);

        splashLayout.setVisibility(View.VISIBLE);
        stopLayout.setVisibility(View.GONE);

        animationView = findViewById(R.id.animation_view);
        TextView versionTxt = findViewById(R.id.txtVersion);
        TextView privacyTxt = findViewById(R.id.txtPrivacyPolicy);
        startButton = findViewById(R.id.btnGotoHome);

        versionTxt.setText("Version " + CustomMethods.getVersionName(this));
        ImageView imageView = findViewById(R.id.mainBakcground);

        Glide.with(this).load(R.drawable.splash_background).thumbnail(0.6f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy)));
                startActivity(intent);
            }
        });

        // For notification launches the animation shows and the button is hidden, because the
        // reply itself opens MainActivity.
        if (fromFcm) {
            animationView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }


        // A tap before the reply records the request and disables the button until the reply
        // re-enables it. A tap after the reply opens MainActivity.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proceedRequested) {
                    openMainActivity();
                } else {
                    animationView.setVisibility(View.VISIBLE);
                    proceedRequested = true;
                    startButton.setClickable(false);
                }

            }
        });

        // Registered as the last step of onCreate and unregistered in onDestroy, so each register
        // has a matching unregister.
        registerReceiver(referralReceiver, new IntentFilter("referral"));
    }


    /**
     * Request code 200 matches requestStoragePermissions, and results [0] and [1] follow its
     * read/write order. If both are granted, loading starts. If either is denied and a rationale
     * should be shown, an alert offers to ask again. Otherwise the splash stays without loading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {

                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readPermission && writePermission) {
                        CustomMethods.logInfo("Permission", "Permission Granted, Now you can access Read State Permission Data.");
                        checkNetworkAndLoad();
                    } else {
                        CustomMethods.logWarning("Permission", "Permission Denied, You cannot access Read State Permission Data.");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showAlert("You need to allow access to the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * True only when both read and write external storage are granted.
     */
    private boolean hasStoragePermissions() {
        int readPer = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePer = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPer == PackageManager.PERMISSION_GRANTED && writePer == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives in onRequestPermissionsResult under code 200.
     */
    private void requestStoragePermissions() {
        String[] permission = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(SplashActivity.this, permission,
                200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("PlayReferral", "onStart----");
        // Start and stop reports are paired in onStart and onStop so the analytics session follows
        // the visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("PlayReferral", "onStop----");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(referralReceiver);
    }
}
