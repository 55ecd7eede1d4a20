/*
 * Runs a referral screen where the user shares an invite message, plus a sample video when one is
 * present, to three groups, then submits a name and a 10-character number to a server. Whether
 * each group has been shared is stored as a boolean in the share preferences, and those flags
 * decide the check icons and whether submitting is allowed. On creation the screen sends a status
 * request, and the server's reply chooses between the pending form and a success panel. Submitting
 * sends the same POST to the same URL with different parameters, and a success reply clears the
 * share flags.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ShareAndWinActivity extends AppCompatActivity {
    public static String TAG = ShareAndWinActivity.class.getSimpleName();
    /**
     * Read from user preferences in onCreate; nothing else in this class reads it.
     */
    private String storedValue;

    private ImageView shareImageOne, shareImageTwo, shareImageThree, winnerListImage;
    private LinearLayout groupOneLayout, groupTwoLayout, groupThreeLayout,
            successLayout;
    private Toolbar toolbar;
    private AppCompatEditText nameField, paytmField;
    private AppCompatButton submitButton, alreadyButton;
    private ScrollView pendingLayout;
    private TextView successTitle, successDesc;

    /**
     * Holds the loading dialog opened just before each request; both the response and error
     * listeners hide it, so a request must not start without assigning it first.
     */
    private Dialog progressDialog;

    /**
     * One of "G1", "G2" or "G3", set by a group's click listener before the share chooser opens.
     * onActivityResult reads it to decide which flag to store, so it always refers to the most
     * recently tapped group.
     */
    private String selectedGroup;
    /**
     * Copied from the server's visibility flag on each response; true shows the pending form,
     * false shows the success panel.
     */
    private boolean pendingState;

    // Implemented in the native library.
    public native String GetShareWinParam(String token);

    /**
     * Its return value is handed to CustomMethods.parseParamMap in getParams as the submit
     * request's body, like GetShareWinParam's for the status request.
     */
    public native String SetShareWinParam(String token, String name,
                                           String number);

    /**
     * Gives the URL that both the status request and the submit request post to.
     */
    public native String getAddShareWinUrl();


    /**
     * Binds the views and wires the three group taps to shareOnWhatsApp with their group code. It
     * restores each group's icon from the stored flags and sets the submit button tint, then
     * starts the status request or shows the no-internet exit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_win);

        storedValue = Preferences.getString(Preferences.PREF_USER,
                Preferences.KEY_STORED_VALUE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.share_win));

        shareImageOne = (ImageView) findViewById(R.id.imgShare1);
        shareImageTwo = (ImageView) findViewById(R.id.imgShare2);
        shareImageThree = (ImageView) findViewById(R.id.imgShare3);
        groupOneLayout = (LinearLayout) findViewById(R.id.layoutOne);
        groupTwoLayout = (LinearLayout) findViewById(R.id.layoutTwo);
        groupThreeLayout = (LinearLayout) findViewById(R.id.layoutThree);
        nameField = (AppCompatEditText) findViewById(R.id.edName);
        paytmField = (AppCompatEditText) findViewById(R.id.edPaytm);
        submitButton = (AppCompatButton) findViewById(R.id.btnSubmit);
        pendingLayout = (ScrollView) findViewById(R.id.layoutPending);
        successLayout = (LinearLayout) findViewById(R.id.layoutSuccess);
        successTitle = (TextView) findViewById(R.id.txtTitle);
        successDesc = (TextView) findViewById(R.id.txtDesc);
        alreadyButton = (AppCompatButton) findViewById(R.id.btnAlready);
        winnerListImage = (ImageView) findViewById(R.id.imgWinnerList);

        groupOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroup = "G1";
                shareOnWhatsApp();
            }
        });

        groupTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroup = "G2";
                shareOnWhatsApp();
            }
        });

        groupThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroup = "G3";
                shareOnWhatsApp();
            }
        });

        alreadyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateSubmitButton also refreshes the tint and returns true only when all three
                // groups are flagged. Validation toasts are shown only after that gate passes.
                if (updateSubmitButton()) {
                    if (validateInputs()) {
                        if (InternetUtils.isNetworkAvailable(ShareAndWinActivity.this)) {
                            // The dialog is stored in the field so the request's listeners can
                            // hide it when the reply arrives.
                            progressDialog = CustomMethods
                                    .showLoadingDialog(ShareAndWinActivity.this);
                            sendShareWinRequest(false);
                        } else {
                            InternetUtils.showNoInternetAndExit(ShareAndWinActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(ShareAndWinActivity.this, "Please Share to all groups first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        winnerListImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the winner list through CustomMethods, which may show an interstitial ad
                // first; an empty VideoItem is passed along.
                CustomMethods.showInterstitialThenOpen(ShareAndWinActivity.this,
                        WinnerActivity.class, true, new VideoItem());
            }
        });

        // Same three flags that updateSubmitButton reads; they stay true until a successful server
        // reply clears the share preferences.
        boolean sharedToG1 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G1);
        boolean sharedToG2 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G2);
        boolean sharedToG3 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G3);
        if (sharedToG1) {
            shareImageOne.setImageResource(R.drawable.ic_check);
        } else {
            shareImageOne.setImageResource(R.drawable.ic_share);
        }

        if (sharedToG2) {
            shareImageTwo.setImageResource(R.drawable.ic_check);
        } else {
            shareImageTwo.setImageResource(R.drawable.ic_share);
        }

        if (sharedToG3) {
            shareImageThree.setImageResource(R.drawable.ic_check);
        } else {
            shareImageThree.setImageResource(R.drawable.ic_share);
        }

        // The return value is ignored here; the call only sets the initial tint.
        updateSubmitButton();

        if (InternetUtils.isNetworkAvailable(ShareAndWinActivity.this)) {
            progressDialog = CustomMethods
                    .showLoadingDialog(ShareAndWinActivity.this);

            // The sample video is copied before the first share so shareOnWhatsApp can attach it;
            // if the copy fails, sharing still sends the text alone.
            File shareVideoFile = new File(CustomMethods.getShareVideoPath());
            if (!shareVideoFile.exists()) {
                CustomMethods.copySampleVideoToShare();
            }

            sendShareWinRequest(true);
        } else {
            InternetUtils.showNoInternetAndExit(ShareAndWinActivity.this);
        }
    }

    // doGet: true loads the current status, false submits the entered name and number.
    private void sendShareWinRequest(final boolean doGet) {

        final String url = getAddShareWinUrl();
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs on the main thread, so the views below can be touched directly.
                        CustomMethods.hideDialog(progressDialog);
                        CustomMethods.logWarning(url, "_Response" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws if the key is missing, and the catch below then
                            // skips every later UI update, leaving both layouts as they were.
                            pendingState = jsonObject.getBoolean(AppConstants.IS_VISIBLE_KEY);

                            if (pendingState) {
                                pendingLayout.setVisibility(View.VISIBLE);
                                successLayout.setVisibility(View.GONE);
                            } else {
                                pendingLayout.setVisibility(View.GONE);
                                successLayout.setVisibility(View.VISIBLE);
                                successTitle.setText(jsonObject.getString(AppConstants.TITLE_ITEM_KEY));
                                successDesc.setText(jsonObject.getString(AppConstants.DESC_KEY));
                                String button = jsonObject.getString(AppConstants.BUTTON_ITEM_KEY);
                                // "NA" (any case) hides the button; any other value becomes its
                                // label, and that button's click calls onBackPressed.
                                if (button.equalsIgnoreCase("NA")) {
                                    alreadyButton.setVisibility(View.GONE);
                                } else {
                                    alreadyButton.setText(button);
                                }
                            }

                            // Checked after the layouts are chosen, so a success reply both
                            // switches panels and resets the share flags. After that, a later
                            // submit needs all three groups shared again.
                            if (jsonObject.getBoolean(AppConstants.SUCCESS_KEY)) {
                                String message = jsonObject.getString(AppConstants.MESSAGE_KEY);
                                Toast.makeText(ShareAndWinActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Clearing the share preferences removes the G1–G3 flags, but the
                                // icons on screen stay as they are until the activity is
                                // recreated.
                                Preferences.clearPrefs(ShareAndWinActivity.this, Preferences.PREF_SHARE_WIN);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the message, the error object and fillInStackTrace's message;
                // fillInStackTrace resets the error's stack trace to this listener's frame.
                CustomMethods.logInfo("Error", "*error:" + error.getMessage()
                        + "\n" + error + "\n"
                        + error.getLocalizedMessage() + "\n"
                        + error.fillInStackTrace().getLocalizedMessage());
                VolleyLog.e("Error: ",
                        "*Error: " + error.getMessage() + "\t"
                                + error);
                CustomMethods.hideDialog(progressDialog);
                Toast error_Toast;
                // A timeout shows a short "Time Out" toast. Other errors show the error's own
                // message, which can be null for errors without a message.
                if (error instanceof TimeoutError) {
                    error_Toast = Toast.makeText(
                            ShareAndWinActivity.this, "Time Out",
                            Toast.LENGTH_SHORT);
                } else {
                    error_Toast = Toast.makeText(
                            ShareAndWinActivity.this, error.getMessage(),
                            Toast.LENGTH_LONG);
                }
                error_Toast.show();
            }
        }) {
            // Volley calls this when it builds the request body, so the name and number fields are
            // read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                String getOrPost;
                if (doGet) {
                    getOrPost = GetShareWinParam(Preferences.getDecryptedString(Preferences.PREF_USER,
                            Preferences.KEY_USER_TOKEN));
                } else {
                    getOrPost = SetShareWinParam(Preferences.getDecryptedString(Preferences.PREF_USER,
                            Preferences.KEY_USER_TOKEN), nameField.getText().toString().trim(),
                            paytmField.getText().toString().trim());
                }
                // parseParamMap is called twice, once for the log and once for the return value. Both
                // calls use the same string.
                CustomMethods.logInfo("Param", url + "?"
                        + CustomMethods.parseParamMap(getOrPost).keySet());
                // The same getOrPost string is parsed here again, so the logged keys match the
                // keys sent.
                return CustomMethods.parseParamMap(getOrPost);
            }

            // Adds the stored auth token under the authentication key on every request in both
            // modes.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String userToken = Preferences.getStringFromActivity(ShareAndWinActivity.this,
                        Preferences.PREF_USER, Preferences.KEY_AUTH_TOKEN);

                headers.put(AppConstants.AUTHENTICATION_KEY, userToken);
                CustomMethods.logInfo(url, "Header__?" + headers.keySet());
                return headers;
            }
        };

        // The timeout is 20000 ms, with Volley's default retry count and backoff multiplier. Each
        // retry multiplies the timeout by the backoff factor.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the tag "string_req" in the app-wide request queue held by Application.
        Application.getInstance().addToRequestQueue(postRequest, "string_req");
    }

    /**
     * Checks the name first and the number only when the name passed, so at most one toast appears
     * per tap. The number check uses the trimmed length alone: 9 or 11 characters fail, exactly 10
     * pass.
     */
    private boolean validateInputs() {
        String name = nameField.getText().toString().trim();
        String paytm = paytmField.getText().toString().trim();
        boolean isAllInputsValid = true;

        // After trim, isEmpty already covers the "" comparison, so both operands test the same
        // case.
        if (name.isEmpty() || Objects.equals(name, "")) {
            isAllInputsValid = false;
            Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show();
        }

        if (isAllInputsValid) {
            if (paytm.isEmpty() || paytm.length() != 10) {
                isAllInputsValid = false;
                Toast.makeText(this, "Please Enter 10 Digit Paytm Number", Toast.LENGTH_SHORT).show();
            }
        }

        return isAllInputsValid;
    }

    /**
     * Returns true only when G1, G2 and G3 are all flagged. In that case the tint is set to null,
     * which clears it; otherwise the button is tinted with the dark color.
     */
    private boolean updateSubmitButton() {
        boolean isAllSharedSuccessfully;

        boolean sharedToG1 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G1);
        boolean sharedToG2 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G2);
        boolean sharedToG3 = Preferences.getBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G3);

        ColorStateList colorStateList = null;
        if (sharedToG1 && sharedToG2 && sharedToG3) {
            isAllSharedSuccessfully = true;
        } else {
            isAllSharedSuccessfully = false;
            colorStateList = ContextCompat.getColorStateList(this, R.color.colorDark);
        }

        submitButton.setBackgroundTintList(colorStateList);
        return isAllSharedSuccessfully;
    }

    /**
     * Builds the invite text with the store link, logs a screen view and fires an ACTION_SEND
     * aimed at one package. The result comes back in onActivityResult under request code 111.
     */
    private void shareOnWhatsApp() {

        // The store link carries the sharer's Android id as referrer so the install can be credited.
        String shareBody = "Your Friend invited you to win ₹200 Paytm Cash\uD83D\uDCB5\uD83D\uDCB0" + "\n" + "\uD83D\uDE0D\uD83D\uDE0DInstall *MyPic.Status App* and Get it for Free!" + "\n" + "\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47\uD83D\uDC47" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + CustomMethods.getAndroidId(ShareAndWinActivity.this);


        // setCampaignParamsFromUrl reads campaign parameters from the share text, which contains
        // the store URL with its referrer.
        Tracker googleAnalyticTracker = ((Application) getApplication()).getTracker(Application.TrackerType.APP_TRACKER);
        googleAnalyticTracker.setScreenName("Share And Win Activity");
        googleAnalyticTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(shareBody).build());

        Log.e("PlayReferral", "Create------------" + shareBody);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Restricts the send to this package, so the chooser created below lists only that target.
        sendIntent.setPackage("com.whatsapp");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        File copiedVideoFile = new File((CustomMethods.getShareVideoPath()));

        // The video is attached only when the copied file exists; otherwise the share is text
        // only.
        if (copiedVideoFile.exists()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copiedVideoFile));
        }
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The installed check uses the constant from AppConstants, while setPackage above uses a
        // literal name; both have to name the same app for the chooser to offer a target.
        if (CustomMethods.isPackageInstalled(this, AppConstants.WHATSAPP_PACKAGE)) {
            // Request code 111 must match the check in onActivityResult, or a completed share is
            // never recorded.
            startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(
                    R.string.app_name)), 111);
        } else {
            Toast.makeText(ShareAndWinActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // Each case stores its flag, sets the check icon and refreshes the submit tint, so
                // the button turns untinted as soon as the third group is recorded.
                switch (selectedGroup) {
                    case "G1":
                        Preferences.putBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G1, true);
                        shareImageOne.setImageResource(R.drawable.ic_check);
                        updateSubmitButton();
                        break;
                    case "G2":
                        Preferences.putBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G2, true);
                        shareImageTwo.setImageResource(R.drawable.ic_check);
                        updateSubmitButton();
                        break;
                    case "G3":
                        Preferences.putBoolean(Preferences.PREF_SHARE_WIN, Preferences.KEY_SHARED_G3, true);
                        shareImageThree.setImageResource(R.drawable.ic_check);
                        updateSubmitButton();
                        break;
                    // Any unexpected group code returns without storing a flag.
                    default:
                        return;
                }
            } else {
                Toast.makeText(ShareAndWinActivity.this, "Please Share Item", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("PlayReferral", "ShareAndWinActivity_onStart----");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("PlayReferral", "ShareAndWinActivity_onStop----");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
