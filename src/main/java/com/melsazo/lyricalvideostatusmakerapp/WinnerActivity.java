/*
 * Shows winners in a two-column grid, fetched with a POST whose URL and parameters come from
 * native methods. The request carries the auth value and the decoded token that SplashActivity
 * stored in APP_PREFS. A loading dialog opened in onCreate is closed by whichever Volley listener
 * runs. After a reply, toggleNoVideoView updates the empty-list view, on both parse success and
 * parse failure.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.WinnerAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinnerActivity extends AppCompatActivity {
    public static String logTag = "SettingActivity";
    /**
     * Filled from each successful reply and handed to a new WinnerAdapter.
     */
    private ArrayList<VideoItem> winnerList = new ArrayList<>();
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Dialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The native methods return the endpoint and a parameter string built from the token.
     */
    public native String GetWinnerListParam(String token);

    public native String GetWinnerListUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.winner));

        recyclerView = findViewById(R.id.rvListWinner);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The loading dialog is created only when a request will actually be sent; without a
        // network the no-internet exit runs instead.
        if (InternetUtils.isNetworkAvailable(WinnerActivity.this)) {
            progressDialog = CustomMethods.showLoadingDialog(this);
            loadWinners();
        } else {
            InternetUtils.showNoInternetAndExit(WinnerActivity.this);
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

    private void loadWinners() {
        final String url = GetWinnerListUrl();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even when the JSON is bad.
                CustomMethods.hideDialog(progressDialog);
                CustomMethods.logWarning(url, "_Response" + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Here the status is read as a boolean, not as the integer code SplashActivity
                    // uses.
                    boolean status = jObj.getBoolean(AppConstants.STATUS);

                    if (status) {
                        JSONArray mainArray = jObj.getJSONArray(AppConstants.WINNER_LIST);
                        // Cleared before refilling so a repeated load does not duplicate rows.
                        winnerList.clear();

                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject winnerObj = mainArray.getJSONObject(i);
                            String name = winnerObj.getString(AppConstants.WINNER_NAME).trim();

                            String imgUrl = winnerObj.getString(AppConstants.WINNER_IMAGE).trim();

                            VideoItem item = new VideoItem();
                            item.setName(name);
                            item.setImageUrl(imgUrl);
                            winnerList.add(item);

                        }

                        // A new adapter is attached on each successful reply, with the list as its
                        // data.
                        WinnerAdapter adapter = new WinnerAdapter(WinnerActivity.this, winnerList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } else {
                        Log.e("Response", "Category :" + response);
                        String message = jObj.getString(AppConstants.MESSAGE);
                        Toast.makeText(WinnerActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    // Runs after both branches, so a false status also updates the empty-list
                    // view.
                    CustomMethods.toggleNoVideoView(recyclerView, winnerList, WinnerActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    // After a parse failure the list may be partly filled, and the empty-list view
                    // reflects whatever it holds.
                    CustomMethods.toggleNoVideoView(recyclerView, winnerList, WinnerActivity.this);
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

                // Hiding the dialog here too covers network failures, where onResponse never runs.
                CustomMethods.hideDialog(progressDialog);

                String toast = "";
                if (error instanceof TimeoutError) {
                    toast = "Time Out";
                    Toast.makeText(WinnerActivity.this, toast, Toast.LENGTH_SHORT).show();
                } else {
                    toast = error.getMessage();
                    Toast.makeText(WinnerActivity.this, toast, Toast.LENGTH_LONG).show();
                }

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The value comes from KEY_AUTH, which SplashActivity writes when the category
                // reply carries the full data set.
                String auth = Preferences.getStringFromActivity(WinnerActivity.this, Preferences.APP_PREFS, Preferences.KEY_AUTH);
                headers.put(AppConstants.AUTH_HEADER, auth);
                // only header names are logged, the auth value stays out of the log
                CustomMethods.logInfo(url, "Header__?" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The stored token is decoded before being passed to the native builder.
                String token = Preferences.getDecryptedString(Preferences.APP_PREFS, Preferences.KEY_TOKEN);
                String param = GetWinnerListParam(token);
                // Only field names are logged, not their values.
                CustomMethods.logInfo("Param", url + "?" + CustomMethods.parseParamMap(param).keySet());
                return CustomMethods.parseParamMap(param);
            }
        };

        // Same policy as the splash request: 20 s, then one retry at 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        Application.getInstance().addToRequestQueue(stringRequest, "string_req");

    }
}
