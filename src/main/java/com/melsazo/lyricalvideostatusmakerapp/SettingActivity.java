/*
 * Loads and saves push-notification settings, made up of a main on/off toggle and a list of
 * categories that each carry a checked flag. syncPushSettings posts to a single native-supplied
 * URL for both loading (load true) and saving (load false). On success it rebuilds categories and
 * selectedCategories from the reply. mainPushEnabled and selectedCategories are static, so they
 * outlive any one instance, and the save button sends whatever they hold at the moment it is
 * tapped. onCreate loads once when the network is available; saving happens only from the save
 * button.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.SettingAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    /**
     * Static view reference, reassigned each time the activity is created.
     */
    public static ToggleButton mainPushToggle;
    /**
     * Changed by toggleClick and by each successful reply. The save request sends it as a "1-" or
     * "0-" prefix.
     */
    public static boolean mainPushEnabled = false;
    public static String logTag = "SettingActivity";
    /**
     * Ids of the checked categories, refilled from each successful reply; within this class
     * nothing else adds to it.
     */
    public static ArrayList<String> selectedCategories = new ArrayList<>();
    private Toolbar toolbar;
    private LinearLayout categoryLayout;
    private TextView saveButton;
    private RecyclerView categoryList;
    /**
     * Set before each request and hidden in both the response and error listeners.
     */
    private Dialog progressDialog;
    private ArrayList<VideoItem> categories = new ArrayList<>();

    /**
     * load true fetches the settings. load false saves main switch plus `categoryIds` and expects
     * the same response shape, so both paths rebuild the list from what the server returns.
     */
    private void syncPushSettings(final boolean load, final String categoryIds) {
        final String url = getListOfPushUrl();
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CustomMethods.hideDialog(progressDialog);
                        CustomMethods.logWarning(url, "_Response" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSuccess = jsonObject.getBoolean(AppConstants.SUCCESS_KEY);
                            // A save reply must carry MESSAGE_KEY whether or not it succeeded,
                            // since it is shown here before the success check.
                            if (!load) {
                                String message = jsonObject.getString(AppConstants.MESSAGE_KEY);
                                Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            if (isSuccess) {
                                mainPushEnabled = jsonObject.getBoolean(AppConstants.MAIN_KEY);
                                // setChecked fires the checked-change listener only when the state
                                // actually changes, and that listener also shows or hides
                                // categoryLayout.
                                mainPushToggle.setChecked(mainPushEnabled);
                                if (mainPushEnabled) {
                                    categoryLayout.setVisibility(View.VISIBLE);
                                }
                                JSONArray categoryArray = jsonObject.getJSONArray(AppConstants.CAT_ITEM_KEY);

                                // Both lists are cleared before rebuilding, so the reply to a save
                                // replaces the list rather than appending to it.
                                selectedCategories.clear();
                                SettingActivity.this.categories.clear();
                                for (int i = 0; i < categoryArray.length(); i++) {

                                    JSONObject categoryInfo = categoryArray.getJSONObject(i);

                                    String encryptedID = categoryInfo.getString(AppConstants.CATID_ITEM_KEY);
                                    String encryptedName = categoryInfo.getString(AppConstants.CATNAME_ITEM_KEY);
                                    boolean isChecked = categoryInfo.getBoolean(AppConstants.CHECK_KEY);
                                    String categoryId = CustomMethods.decryptValue(encryptedID);
                                    // The decrypted name is trimmed, but the id is used as
                                    // decrypted.
                                    String name = CustomMethods.decryptValue(encryptedName).trim();

                                    Log.w("CategoryName", categoryId + " == " + name);
                                    VideoItem tempData = new VideoItem();
                                    tempData.setCategoryId(categoryId);
                                    tempData.setName(name);
                                    tempData.setPushEnabled(isChecked);
                                    if (isChecked) {
                                        selectedCategories.add(categoryId);    //Already Selected Category list
                                    }
                                    SettingActivity.this.categories.add(tempData);
                                }

                                //Creating adapter object and setting it to recyclerview
                                SettingAdapter adapter = new SettingAdapter(SettingActivity.this, SettingActivity.this.categories);
                                categoryList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.e("Response", "Category :" + response);
                                String message = jsonObject.getString(AppConstants.MESSAGE_KEY);
                                // On save the message was shown above already.
                                if (load) Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both success and failure, so a failed first load with no
                            // categories shows the empty view.
                            CustomMethods.toggleNoVideoView(categoryList, SettingActivity.this.categories, SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomMethods.logInfo("Error", "*error:" + error.getMessage() + "\n" + error + "\n" + error.getLocalizedMessage() + "\n"
                                + error.fillInStackTrace().getLocalizedMessage());
                        VolleyLog.e("Error: ", "*Error: " + error.getMessage() + "\t" + error);
                        // TimeoutError errors show "Time Out"; any other error shows its own message for
                        // longer.
                        CustomMethods.hideDialog(progressDialog);
                        (error instanceof TimeoutError ?
                                Toast.makeText(SettingActivity.this, "Time Out", Toast.LENGTH_SHORT) :
                                Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_LONG)).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String authKey = Preferences.getStringFromActivity(SettingActivity.this, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_AUTH_TOKEN);
                headers.put(AppConstants.AUTHENTICATION_KEY, authKey);
                CustomMethods.logInfo(url, "Header__?" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Both branches read the same stored category token. A load sends only the token,
                // while a save adds the settings string: main on with ids 3 and 7 gives "1-3-7",
                // and main off with none checked gives "0-".
                String params;
                if (load) {
                    String listToken = Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN);
                    params = getListOfPushParam(listToken);
                } else {
                    String listToken = Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN);
                    params = setListOfPushParam(listToken, (mainPushEnabled ? "1-" : "0-") + categoryIds);
                }
                CustomMethods.logInfo("Param", url + "?" + CustomMethods.parseParamMap(params).keySet());
                return CustomMethods.parseParamMap(params);
            }
        };

        // Same retry policy as the search screen: 20000 ms, then 40000 ms for the single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        //Adding the string request to the queue
        Application.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    //Native Methods
    public native String getListOfPushUrl();

    /**
     * Implemented natively; turns the category token into the parameter string used for loading.
     */
    public native String getListOfPushParam(String token);

    /**
     * Implemented natively; combines the token with the "main-ids" settings string used for
     * saving.
     */
    public native String setListOfPushParam(String token, String params);


    /**
     * Copies the toggle's current state into mainPushEnabled, which the next save sends.
     */
    public void toggleClick(View v) {
        mainPushEnabled = mainPushToggle.isChecked();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting));

        saveButton = (TextView) findViewById(R.id.txtSave);
        categoryLayout = (LinearLayout) findViewById(R.id.layoutCategoryList);
        mainPushToggle = (ToggleButton) findViewById(R.id.toggleMainPush);
        categoryList = (RecyclerView) findViewById(R.id.rvListCategory);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(mLayoutManager);
        categoryList.setHasFixedSize(true);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        // Without a network the load is skipped and InternetUtils.showNoInternetAndExit is called
        // instead.
        if (InternetUtils.isNetworkAvailable(this)) {
            progressDialog = CustomMethods.showLoadingDialog(this);
            syncPushSettings(true, null);
        } else {
            InternetUtils.showNoInternetAndExit(this);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids with "-", so ["3", "7", "12"] becomes "3-7-12" and an empty list
                // becomes "".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedCategories.size(); i++) {
                    sb.append(selectedCategories.get(i));
                    if (i < selectedCategories.size() - 1) {
                        sb.append("-");
                    }
                }
                Log.w("SaveDate", "Main Push : " + mainPushEnabled);
                Log.e("SaveDate", "Sub Push : " + sb.toString());
                if (InternetUtils.isNetworkAvailable(SettingActivity.this)) {
                    // A new dialog is created for each save, and progressDialog always refers to
                    // the most recent one.
                    progressDialog = CustomMethods.showLoadingDialog(SettingActivity.this);
                    syncPushSettings(false, sb.toString());
                } else {
                    InternetUtils.showNoInternetAndExit(SettingActivity.this);
                }
            }
        });

        // This listener only shows or hides the category layout; mainPushEnabled changes through
        // toggleClick or a reply. Volley delivers replies on the main thread after onCreate
        // returns, so the reply's setChecked reaches this listener too.
        mainPushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.w("DataChanged", "**************************** " + isChecked);
                if (isChecked) {
                    categoryLayout.setVisibility(View.VISIBLE);
                } else {
                    categoryLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onResume() {
        super.onResume();

    }
}
