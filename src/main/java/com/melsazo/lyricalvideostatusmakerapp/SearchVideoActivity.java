/*
 * Searches a server for videos while the user types. onPrepareOptionsMenu wires up a SearchView,
 * onQueryTextChange decides when the text is long enough, and searchVideos posts the query with
 * Volley and fills results from the JSON reply. Each video field arrives encrypted and goes
 * through CustomMethods.decryptValue before being stored in a VideoItem. The endpoint and body
 * come from native methods, and the auth header comes from stored preferences. onCreate must run
 * setupResultsList before the menu is prepared, because setting the initial query there fires
 * onQueryTextChange, which uses hintView and resultsList.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.VideoAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Toolbar toolbar;
    private RecyclerView resultsList;
    /**
     * query holds the "query" extra from the launching intent; searchText holds the last
     * lowercased, trimmed text that was sent, or "" when the text was too short.
     */
    private String query, searchText = "";
    private TextView hintView;
    /**
     * Cleared and refilled only after a reply reports success, so a failed reply keeps the
     * previous results.
     */
    private ArrayList<VideoItem> results = new ArrayList<>();
    /**
     * Assigned in onPrepareOptionsMenu; onOptionsItemSelected reads it when up is pressed.
     */
    private SearchView searchView;

    /**
     * Posts vQuery to the search endpoint when the network is available, and otherwise calls
     * InternetUtils.showNoInternetAndExit. The request carries the tag "search_req", which is how
     * an earlier pending search gets cancelled.
     */
    private void searchVideos(final String vQuery) {
        final String url = getSearchVideoUrl();
        if (InternetUtils.isNetworkAvailable(this)) {
            // The URL and the body parameters come from native methods.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            CustomMethods.logWarning(url, "_Response" + response.toString());
                            try {
                                // The reply must be a JSON object with a boolean under
                                // SUCCESS_KEY. A parse failure or missing key drops into the catch
                                // below, which only prints the trace and leaves the hint reading
                                // "Searching....".
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean(AppConstants.SUCCESS_KEY)) {

                                    JSONArray videoArray = jsonObject.getJSONArray(AppConstants.VIDEO_KEY);
                                    results.clear();

                                    // Every element must carry each key read below. A missing key
                                    // throws JSONException and abandons the rest of the reply, not
                                    // just that element; results then holds only the items parsed
                                    // before it, and showResults is not called.
                                    for (int i = 0; i < videoArray.length(); i++) {

                                        JSONObject videosInfo = videoArray.getJSONObject(i);

                                        String encryptedID = videosInfo.getString(AppConstants.ID_KEY);
                                        String encryptedName = videosInfo.getString(AppConstants.NAME_KEY);
                                        String encryptedVideoUrl = videosInfo.getString(AppConstants.VIDEO_ENTRY_KEY);
                                        String encryptedThumbUrl = videosInfo.getString(AppConstants.THUMB_KEY);
                                        String encryptedMaskUrl = videosInfo.getString(AppConstants.MASK_KEY);
                                        String encryptedFrameUrl = videosInfo.getString(AppConstants.FRAME_KEY);
                                        String encryptedViewCount = videosInfo.getString(AppConstants.VIEW_ITEM_KEY);
                                        String encryptedUsedCount = videosInfo.getString(AppConstants.USED_ITEM_KEY);
                                        String encryptedShareCount = videosInfo.getString(AppConstants.SHARE_ITEM_KEY);
                                        String encryptedVideoType = videosInfo.getString(AppConstants.ITEM_TYPE_KEY);
                                        String encryptedEffect = videosInfo.getString(AppConstants.EFFECT_JSON_KEY);
                                        String encryptedAlpha = videosInfo.getString(AppConstants.OPACITY_KEY);
                                        String encryptedVideoRawUrl = videosInfo.getString(AppConstants.VIDEO_RUF_KEY);
                                        String encryptedImageUrl = videosInfo.getString(AppConstants.LYRICAL_KEY);

                                        boolean isVideoMultiple = videosInfo.getBoolean(AppConstants.IS_MULTIPLE_KEY);

                                        // LYRICAL_KEY value for multiple items, VIDEO_RUF_KEY value otherwise
                                        String videoUrl = isVideoMultiple ? CustomMethods.decryptValue(encryptedImageUrl) : CustomMethods.decryptValue(encryptedVideoRawUrl);

                                        VideoItem videoData = new VideoItem();
                                        videoData.setId(CustomMethods.decryptValue(encryptedID));
                                        videoData.setName(CustomMethods.decryptValue(encryptedName));
                                        videoData.setSampleUrl(CustomMethods.decryptValue(encryptedVideoUrl));
                                        videoData.setVideoThumbnail(CustomMethods.decryptValue(encryptedThumbUrl));
                                        // The counts must decrypt to whole numbers. Anything else
                                        // makes Long.parseLong throw, which ends parsing the same
                                        // way as a missing key.
                                        videoData.setViewCount(Long.parseLong(CustomMethods.decryptValue(encryptedViewCount)));
                                        videoData.setUsedCount(Long.parseLong(CustomMethods.decryptValue(encryptedUsedCount)));
                                        videoData.setShareCount(Long.parseLong(CustomMethods.decryptValue(encryptedShareCount)));
                                        videoData.setType(CustomMethods.decryptValue(encryptedVideoType));
                                        videoData.setVideoUrl(videoUrl);
                                        videoData.setEffect(CustomMethods.decryptValue(encryptedEffect));
                                        videoData.setMaskUrl(CustomMethods.decryptValue(encryptedMaskUrl));
                                        videoData.setFrameUrl(CustomMethods.decryptValue(encryptedFrameUrl));
                                        videoData.setMultiple(isVideoMultiple);
                                        videoData.setDate(CustomMethods.decryptValue(videosInfo.getString(AppConstants.DATE_ITEM_KEY)));
                                        // Search results use item type 1; the saved-template
                                        // screen uses 22.
                                        videoData.setItemType(1);
                                        // "NA" in any letter case maps to alpha 0. Any other value
                                        // must parse as an int, so "75" becomes 75, while a
                                        // non-number throws and ends parsing.
                                        if (CustomMethods.decryptValue(encryptedAlpha).equalsIgnoreCase("NA")) {
                                            videoData.setAlpha(0);
                                        } else {
                                            videoData.setAlpha(Integer.parseInt(CustomMethods.decryptValue(encryptedAlpha)));
                                        }
                                        // Multiple items log their full decrypted field set, tab
                                        // separated; single items log only their name.
                                        if (isVideoMultiple) {
                                            CustomMethods.logInfo("VideoList", CustomMethods.decryptValue(encryptedID) +
                                                    "\t" + CustomMethods.decryptValue(encryptedName) +
                                                    "\t" + CustomMethods.decryptValue(encryptedEffect) +
                                                    "\t" + CustomMethods.decryptValue(encryptedImageUrl) +
                                                    "\t" + CustomMethods.decryptValue(encryptedThumbUrl) +
                                                    "\t" + CustomMethods.decryptValue(encryptedVideoUrl));
                                        } else {
                                            CustomMethods.logWarning("VideoList", CustomMethods.decryptValue(encryptedName));
                                        }

                                        //Adding to Array - Complete
                                        results.add(videoData);
                                    }
                                    // showResults sets these same visibilities and also covers a
                                    // successful reply with zero videos, which ends with "No Data
                                    // Found!".
                                    resultsList.setVisibility(View.VISIBLE);
                                    hintView.setVisibility(View.GONE);
                                    showResults();
                                } else {
                                    // A reply with success false hides the list whatever it held
                                    // before.
                                    Log.e("Response", "Search :" + response);
                                    resultsList.setVisibility(View.GONE);
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText("No Data Found!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            VolleyLog.e("Error: ", "Error: " + volleyError.getMessage());
                            // TimeoutError and NoConnectionError show "Time Out"; every other error shows
                            // its message.
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                                Toast.makeText(SearchVideoActivity.this, "Time Out", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SearchVideoActivity.this, volleyError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    String authKey = Preferences.getStringFromActivity(SearchVideoActivity.this, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_AUTH_TOKEN);
                    headers.put(AppConstants.AUTHENTICATION_KEY, authKey);
                    CustomMethods.logInfo(url, "Header__?" + headers.keySet());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    String categoryToken = Preferences.getDecryptedStringFromActivity(SearchVideoActivity.this, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN);
                    String params = getSearchVideoParam(categoryToken, vQuery);
                    CustomMethods.logInfo(url, " ?" + CustomMethods.parseParamMap(params).keySet());
                    return CustomMethods.parseParamMap(params);
                }
            };

            // Sets a 20000 ms first timeout, 1 retry and a backoff multiplier of 1. Volley grows
            // the timeout by current × multiplier, so the retry waits 20000 + 20000 × 1 = 40000
            // ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
            //Adding the string request to the queue, in place of a search still on its way
            Application.getInstance().getRequestQueue().cancelAll("search_req");
            Application.getInstance().addToRequestQueue(stringRequest, "search_req");
        } else {
            InternetUtils.showNoInternetAndExit(this);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        // Waits for a layout pass so the toolbar's title TextView exists, treating child 0 as the
        // title. Until a TextView shows up at index 0, the listener stays registered and checks
        // again on every layout pass.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View child = toolbar.getChildAt(0);
                if (child != null && child instanceof TextView) {
                    FontStyle.ViewStyler.applyToTextView(SearchVideoActivity.this, ((TextView) child));

                    // Style the title once, then stop listening
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void setupResultsList() {
        findViewById(R.id.ll_search);
        hintView = (TextView) findViewById(R.id.tv_search_hint);
        resultsList = (RecyclerView) findViewById(R.id.rv_serach_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsList.setLayoutManager(linearLayoutManager);

        // The divider follows the layout manager's orientation, which is vertical by default.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(resultsList.getContext(), linearLayoutManager.getOrientation());
        resultsList.addItemDecoration(itemDecoration);
    }

    /**
     * Hands results to a new VideoAdapter when it has items, and otherwise shows "No Data Found!"
     * in place of the list.
     */
    private void showResults() {
        CustomMethods.logInfo("SearchView", "Size:" + results);
        if (results.size() > 0) {
            VideoAdapter videoAdapter = new VideoAdapter(this, resultsList, results);
            resultsList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            resultsList.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("No Data Found!");
            resultsList.setVisibility(View.GONE);
        }
    }

    //Native Methods
    public native String getSearchVideoUrl();

    /**
     * Implemented natively; takes the category token and the search keyword and returns the string
     * that parseParamMap splits into form fields.
     */
    public native String getSearchVideoParam(String token, String keyword);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        FontStyle.ViewStyler.applyToView(this, findViewById(android.R.id.content));
        //Bundle received in intent
        Bundle extras = getIntent().getExtras();
        // Kept until onPrepareOptionsMenu places it in the SearchView, which starts the first
        // search.
        query = extras.getString("query");
        setupToolbar();
        setupResultsList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu must contain action_search_activity with a SearchView action view, because
        // onPrepareOptionsMenu casts its action view to one.
        getMenuInflater().inflate(R.menu.sub_menu_search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up first collapses an expanded search field; pressing it again with the field
                // collapsed leaves the screen.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                } else {
                    onBackPressed();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_search_activity);
        // setQuery with submit true also changes the text, which fires onQueryTextChange below. So the intent's
        // query starts a search here once it is longer than DEFAULT_COUNT.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Video...");
        // Integer.MAX_VALUE removes the width cap so the search field can take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Opens the field expanded rather than as an icon. This runs every time the menu is
        // prepared, together with resetting the query to the intent's text.
        searchView.setIconified(false);
        searchView.setQuery(query, true);
        // search_src_text and search_close_btn are the support SearchView's own inner view ids.
        final EditText searchSrcText = (EditText) searchView.findViewById(R.id.search_src_text);
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Replaces the close button's behaviour: the first tap clears the text, and a tap on an
        // already empty field leaves the screen.
        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Clear text from EditText view
                if (!searchSrcText.getText().toString().equals("")) {
                    // Clearing the text also fires onQueryTextChange with an empty string, which hides the list
                    // and shows the hint.
                    searchView.setQuery("", false);
                } else {
                    onBackPressed();
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView itself; searches are started only
        // from onQueryTextChange.
        return false;
    }

    /**
     * Returns true to mark the change as handled. For example, "  Love " is trimmed to "Love",
     * which has length 4; if 4 exceeds DEFAULT_COUNT, "love" is sent.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Searches once the trimmed text is longer than DEFAULT_COUNT, otherwise shows the hint
        if (!newText.isEmpty() && newText.trim().length() > AppConstants.DEFAULT_COUNT) {
            // The lowercased, trimmed text is what gets sent. Every qualifying change sends a new
            // request in place of the one still on its way, so only the latest query's results
            // are shown.
            searchText = newText.toLowerCase().trim();
            // While a request is in flight the list is hidden and the hint reads "Searching....".
            resultsList.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("Searching....");
            searchVideos(searchText);
        } else {
            resultsList.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("Search Lyrical Video");
            searchText = "";
        }
        return true;
    }


}
