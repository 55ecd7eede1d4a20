/*
 * Shows a paged, vertically scrolling list of videos for one category, fetched from a server with
 * Volley and mixed with native ads. onCreateView reads the category id from the fragment
 * arguments, builds the loading dialog and calls setupRecyclerView, which resets the page and list
 * and starts the first loadVideos call. Each successful response turns the JSON items into
 * VideoItem rows appended to the shared videoList. It then either creates the adapter (first page)
 * or extends it (later pages), and registers a load-more listener that requests the next page
 * after a short delay. Ads load asynchronously and are inserted into the same videoList at
 * positions computed from the page size, while scrolling toggles a scroll-to-top button and slides
 * the activity's bottom tab bar out or back in.
 */
package com.melsazo.lyricalvideostatusmakerapp.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.MainActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.VideoAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;
import com.melsazo.lyricalvideostatusmakerapp.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances need a Bundle holding "mCatId", as withCategory sets up. onCreateView reads it from
 * getArguments() with no null check, so a fragment created without arguments fails when its view
 * is built.
 */
@SuppressLint("ValidFragment")
public class ListVideoFragment extends Fragment {

    public static boolean enabled = true;

    private LinearLayoutManager layoutManager;
    private View rootView;
    private String mCatId;
    private RecyclerView recyclerView;
    private FloatingActionButton moveUpButton;

    private Dialog loadingDialog = null;
    private VideoAdapter adapter;
    /**
     * Holds video rows, ad rows and, while a load-more is pending, a null placeholder row. The
     * adapter is built over this same list, so every change here must be followed by an adapter
     * notify call.
     */
    private ArrayList<VideoItem> videoList=new ArrayList<>();

    /**
     * Set to 2 when a response carries more than 16 items and to 1 for 8 to 16. It is static, so
     * all instances share one value.
     */
    private static int adBatch;

    /**
     * Page number of the last requested page, starting at 1. Load-more increments it before each
     * request and the error path decrements it again when that request fails.
     */
    private int page = 1;
    /**
     * Tracks whether the tab bar has been slid out. It lets each slide loop in onScrolled run only
     * once per scroll direction.
     */
    private boolean bottomMarginHidden = false;
    private int adFailCount = 0;
    /**
     * Start index handed to adapter.updateItemRange on load-more pages. It is taken from the list
     * size before the new items are appended.
     */
    private int newItemsStart = 0;

    /**
     * On a first-page load (loadMore false) this shows the blocking dialog and later creates a
     * fresh adapter. On load-more it extends the adapter that the earlier first-page load created.
     * getParams sends the page argument, not the field. Without a network nothing is sent and the
     * retry prompt is shown instead.
     */
    private void loadVideos(int page, String categoryId,final boolean loadMore, final RecyclerView recyclerView) {
        String url = getVideoUrl();


        if (InternetUtils.isNetworkAvailable(getContext())) {

            if(!loadMore){
                showLoading();
            }


            // Final copy of the URL so the anonymous listener and request classes can log it.
            final String requestUrl = url;
            // Volley delivers the success and error callbacks on the main thread, so the list and
            // adapter changes inside them run on the UI thread.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,   url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The category name is looked up only for the log lines below.
                            String catName = Preferences.getString(Preferences.prefs,Preferences.CATEGORY_NAME_PREFIX+categoryId);

                            CustomMethods.logWarning(requestUrl,catName+"_Response"+response.toString());
                            // Only first-page loads showed the dialog, so only they hide it here.
                            if(!loadMore)
                                hideLoading();

                            try {
                                JSONObject jObj = new JSONObject(response);
                                boolean success = jObj.getBoolean(AppConstants.KEY_STATUS);
                                // A false status is only logged: the list and adapter stay as they
                                // were, and the empty-view toggle below still runs.
                                if (!success) {
                                    Log.e("Response", "Video :" + response);

                                } else {
                                    //Video Success
                                    if (videoList.size() != 0) {
                                        // Example: with 20 rows already shown, newItemsStart
                                        // becomes 19 and the adapter is later told about the range
                                        // from 19 to the new size. When the list is empty the
                                        // previous value (0 at first) is kept.
                                        newItemsStart = videoList.size()-1;
                                    }

                                    JSONArray jsonArray = jObj.getJSONArray(AppConstants.KEY_DATA);

                                    // Ad positions are counted from the list size before this page
                                    // is appended. Example with 20 rows shown: a 20-item response
                                    // asks for ads at 28 and 37, a 10-item response asks for one
                                    // at 28, and fewer than 8 items asks for none. The ads are
                                    // inserted only when their load callbacks fire.
                                    if(jsonArray.length()>16){
                                        adBatch=2;
                                        int index1=8+videoList.size();
                                        int index2=index1+8+1;
                                        addNativeAd(index1);
                                        addNativeAdWithChoices(index2);
                                    }else if(jsonArray.length()>=8){
                                        adBatch=1;
                                        int index1=8+videoList.size();
                                        addNativeAd(index1);
                                    }



                                    CustomMethods.logWarning("VideoList","Videos Length : "+jsonArray.length()+"\tmList : "+videoList.size());

                                        // Each field is read with getString or getBoolean, which
                                        // throw when a key is missing. Such an exception, or a
                                        // failed number parse below, ends the loop at that item.
                                        // Rows already appended stay in the list, and control
                                        // jumps to the catch, skipping the adapter code for this
                                        // response.
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject json = jsonArray.getJSONObject(i);

                                            String videoId = json.getString(AppConstants.KEY_VIDEO_ID);
                                            String title = json.getString(AppConstants.KEY_VIDEO_NAME);
                                            String videoEntry = json.getString(AppConstants.KEY_VIDEO_ENTRY);
                                            String thumbPath = json.getString(AppConstants.KEY_THUMB);
                                            String opacity = json.getString(AppConstants.KEY_OPACITY);
                                            String frame = json.getString(AppConstants.KEY_FRAME);
                                            String mask = json.getString(AppConstants.KEY_MASK);
                                            String viewCount = json.getString(AppConstants.KEY_VIEW_COUNT);
                                            String shareCount = json.getString(AppConstants.KEY_SHARE_COUNT);
                                            String usedCount = json.getString(AppConstants.KEY_USED_COUNT);
                                            String filePath = json.getString(AppConstants.KEY_FILE_PATH);
                                            String effects = json.getString(AppConstants.KEY_EFFECTS);
                                            boolean isMultiple = json.getBoolean(AppConstants.KEY_IS_MULTIPLE);


                                            String videoFile = json.getString(AppConstants.KEY_VIDEO_FILE);
                                            String videoFileMulti = json.getString(AppConstants.KEY_VIDEO_FILE_MULTIPLE);

                                            VideoItem item = new VideoItem();
                                            // Every server value goes through
                                            // CustomMethods.decryptValue before it is stored or
                                            // parsed.
                                            item.setId(CustomMethods.decryptValue(videoId+""));
                                            item.setName(CustomMethods.decryptValue(title));
                                            item.setSampleUrl(CustomMethods.decryptValue(videoEntry));
                                            item.setVideoThumbnail(CustomMethods.decryptValue(thumbPath));
                                            // The counts must decode to plain integers, or
                                            // Long.parseLong throws and the rest of the page is
                                            // skipped.
                                            item.setViewCount(Long.parseLong(CustomMethods.decryptValue(viewCount)));
                                            item.setUsedCount(Long.parseLong(CustomMethods.decryptValue(usedCount)));
                                            item.setShareCount(Long.parseLong(CustomMethods.decryptValue(shareCount)));
                                            item.setFilePath(CustomMethods.decryptValue(filePath+""));
                                            // Multi-file entries take their URL from the
                                            // multiple-file key; the rest take the single
                                            // video-file key.
                                            item.setVideoUrl(isMultiple ? CustomMethods.decryptValue(videoFileMulti) : CustomMethods.decryptValue(videoFile));
                                            item.setEffect(CustomMethods.decryptValue(effects));
                                            item.setMaskUrl(CustomMethods.decryptValue(mask));
                                            item.setFrameUrl(CustomMethods.decryptValue(frame));
                                            item.setMultiple(isMultiple);
                                            item.setDate(CustomMethods.decryptValue(json.getString(AppConstants.DATE_ITEM_KEY)));
                                            // Item type 1 marks a video row; the ad rows built in
                                            // addNativeAd and addNativeAdWithChoices only set the
                                            // native ad.
                                            item.setItemType(1);
                                            // A decoded opacity of "NA", in any letter case, gives
                                            // alpha 0; any other value must be an integer or
                                            // parsing throws.
                                            if(CustomMethods.decryptValue(opacity).equalsIgnoreCase("NA")){
                                                item.setAlpha(0);
                                            }else{
                                                item.setAlpha(Integer.parseInt(CustomMethods.decryptValue(opacity)));
                                            }

                                            // Logging only: multi-file items log every decoded
                                            // field, single-file items just the title.
                                            if (isMultiple) {
                                                CustomMethods.logInfo("VideoList", categoryId + "\t" + catName + "\t" + CustomMethods.decryptValue(videoId) + "\t" + CustomMethods.decryptValue(title) + "\t" + CustomMethods.decryptValue(effects) + "\t" + CustomMethods.decryptValue(videoFileMulti) + "\t" + CustomMethods.decryptValue(thumbPath) + "\t" + CustomMethods.decryptValue(videoEntry));
                                            } else {
                                                CustomMethods.logWarning("VideoList", categoryId + "\t" + catName + "\t" + CustomMethods.decryptValue(title));
                                            }
                                            CustomMethods.logWarning("VideoList",CustomMethods.decryptValue(title)+"\tAlpha : "+CustomMethods.decryptValue(opacity));
                                            videoList.add(item);




                                    }


                                    // The first page binds a new adapter to the same videoList.
                                    // Later pages notify the appended range and call resetLoading
                                    // so the adapter can fire the next load-more.
                                    if (!loadMore) {
                                        adapter = new VideoAdapter(getActivity(), recyclerView, videoList);
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        adapter.updateItemRange(newItemsStart,videoList.size());
                                        adapter.resetLoading();
                                    }
                                    // The listener is registered again after every successful
                                    // response. onLoadMore appends a null placeholder row, and
                                    // 1000 ms later it removes that row, increments page and
                                    // requests the next page with loadMore true. The placeholder
                                    // is removed before the request so new items follow the real
                                    // rows.
                                    adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            videoList.add(null);
                                            adapter.notifyItemInserted(videoList.size() - 1);
                                            // new Handler() binds to the looper of the calling
                                            // thread; onLoadMore is triggered from the adapter on
                                            // the UI thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //remove progress item
                                                    videoList.remove(videoList.size() - 1);
                                                    // After the removal the list size equals the removed
                                                    // row's index, so it is the position to report.
                                                    adapter.notifyItemRemoved(videoList.size());
                                                    ListVideoFragment.this.page++;
                                                    Log.w("LoadMore", "LoadMore Data : " + ListVideoFragment.this.page);
                                                    loadVideos(ListVideoFragment.this.page, categoryId,true,recyclerView);
                                                }
                                            }, 1000);
                                        }
                                    });


                                }
                                // Runs for both statuses, so the empty-list view reflects whatever
                                // videoList holds after this response.
                                CustomMethods.toggleNoVideoViewFromView(ListVideoFragment.this.recyclerView,ListVideoFragment.this.videoList,ListVideoFragment.this.rootView);
                            } catch (Exception e) {
                                // Any parse failure is only printed; the dialog has already been
                                // hidden above.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed or timed-out request lands here after the retry policy set below is
                    // used up.
                    VolleyLog.e("Error: ", "Error: " + error.getMessage());

                    if(!loadMore) {
                        hideLoading();

                    } else {
                        // The page failed: the next scroll asks for it again.
                        ListVideoFragment.this.page--;
                        // Re-arms the adapter so a later scroll can trigger load-more again.
                        adapter.resetLoading();
                    }
                    // Only the two error classes tested here show the "Time Out" toast, and only
                    // while the screen is still shown. Any other failure is logged and dropped.
                    if ((error instanceof TimeoutError || error instanceof NoConnectionError) && isAdded()) {
                        Toast.makeText(getActivity(), "Time Out", Toast.LENGTH_SHORT).show();

                    }
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers are built again on each call, so each send uses the auth token
                    // currently stored in preferences.
                    Map<String, String> headers = new HashMap<>();
                    String authToken = Preferences.getString(Preferences.prefs, Preferences.KEY_AUTH_TOKEN);
                    headers.put(AppConstants.KEY_HEADER_TOKEN, authToken);
                    CustomMethods.logInfo(requestUrl,"Header__?"+headers);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    // The native getVideoParam combines the decrypted stored token, page, the
                    // current MainActivity.sortOption and the category id into one string.
                    // parseParamMap turns it into the form map that is returned. The sort option
                    // is read when the request is sent, not when loadVideos is called.
                    String param = getVideoParam(Preferences.getDecryptedString(Preferences.prefs, Preferences.KEY_TOKEN),
                            String.valueOf(page),
                            MainActivity.sortOption,
                            String.valueOf(categoryId));

                    CustomMethods.logInfo("Param",requestUrl+"?"+CustomMethods.parseParamMap(param).keySet());
                    String catName = Preferences.getString(Preferences.prefs, Preferences.CATEGORY_NAME_PREFIX + categoryId);
                    CustomMethods.logInfo(requestUrl, catName+" ?"+CustomMethods.parseParamMap(param).keySet());

                    return CustomMethods.parseParamMap(param);
                }


            };


            //Set Time Out Policy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0f));


            // Adding request to request queue
            Application.getInstance().addToRequestQueue(stringRequest, "string_req");

        } else {
            // No request is made and the first-page dialog is never shown; on load-more the page
            // field has already been incremented.
            InternetUtils.showNoInternetAndRetry(getContext());
        }


    }

    /**
     * Both are supplied by native code: getVideoUrl gives the POST endpoint and getVideoParam the
     * encoded parameter string.
     */
    public native String getVideoParam(String token, String page, String sortOption, String cId);
    public native String getVideoUrl();

    /**
     * Builds the dialog only once per fragment. showLoading relies on it already existing, which
     * is why onCreateView calls this before setupRecyclerView.
     */
    private void initLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable by the user, so it closes only through hideLoading.
            loadingDialog.setCancelable(false);
            // Copies the window's current attributes first so that only width and height change to
            // wrap content.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(loadingDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            loadingDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Has no null check; it needs initLoadingDialog to have run first.
     */
    private void showLoading(){
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            CustomMethods.logInfo("ShowDialog", "Show................. 3 ");
        }
    }
    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    private void hideLoading(){
        CustomMethods.logWarning("ShowDialog", ".................Hide");
        if (loadingDialog!=null && loadingDialog.isShowing())
            loadingDialog.cancel();
    }

    /**
     * Attaches the layout manager and scroll behaviour, then starts the first-page load. It must
     * run after recyclerView and moveUpButton are looked up in onCreateView.
     */
    private void setupRecyclerView(){

        layoutManager = new LinearLayoutManager(Application.getInstance());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            @SuppressLint("RestrictedApi")
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.w("onScrollStateChanged","State : "+newState);
                // The button appears once the first visible row is the third or later and hides
                // otherwise; it is checked only when the scroll state changes. Tapping it
                // smooth-scrolls back to row 0.
                if(layoutManager.findFirstVisibleItemPosition()>1){
                    moveUpButton.setVisibility(View.VISIBLE);
                    moveUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ListVideoFragment.this.recyclerView.smoothScrollToPosition(0);
                        }
                    });
                }else{
                    moveUpButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Slide the bottom tab bar out while scrolling down and back in while scrolling up
                if (dy > 0 && MainActivity.spaceTabLayout.isShown()) {
                    // All 56 steps run inside this one scroll callback. The margin goes from
                    // -dpToPx(1) down to -dpToPx(56), and the flag is set at the last step so
                    // further downward scrolls skip the loop.
                    if(!bottomMarginHidden){

                        for(int i=1;i<=56;i++){
                            int margin=CustomMethods.dpToPx(i)*-1;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.spaceTabLayout.getLayoutParams();
                            params.bottomMargin = margin;
                            MainActivity.spaceTabLayout.setLayoutParams(params);
                            if(i==56){
                                bottomMarginHidden=true;
                            }
                            Log.e("Margin","==============Margin Gone : "+margin);
                        }
                    }
                } else if (dy < 0 && bottomMarginHidden) {
                    // Mirrors the slide-out loop from dpToPx(-56) up to dpToPx(0), then clears the
                    // flag so the next downward scroll can slide the bar out again.
                    for(int i=-56;i<=0;i++){
                        int margin=CustomMethods.dpToPx(i);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.spaceTabLayout.getLayoutParams();
                        params.bottomMargin = margin;
                        MainActivity.spaceTabLayout.setLayoutParams(params);
                        if(i==0){
                            bottomMarginHidden=false;
                        }
                        Log.w("Margin","Margin Visbile : "+margin);
                    }
                }
            }
        });


        // Each setup starts from page 1 with an empty list, so the first load replaces any rows
        // from before.
        page=1;


        videoList.clear();
        Log.e("videostatus", "loadPage :"+page+"\t"+mCatId);
        loadVideos(page, mCatId,false,recyclerView);

    }


    /**
     * Requests one native ad using the unit id from R.string.Native_Ads, with video ads starting
     * unmuted. On success it inserts an ad row at the given position and notifies the adapter from
     * there to the end. On failure the error code is only logged and the list is left unchanged.
     */
    private void addNativeAd(final int position){
        CustomMethods.logInfo("NativeAds","AdMob Ads Call AddBanner()   index1 : "+position);
        final AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.Native_Ads));

        // OnUnifiedNativeAdLoadedListener implementation.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                CustomMethods.logInfo("NativeAds", "NativeAds onUnifiedNativeAdLoaded()**********************");

                VideoItem videoItem = new VideoItem();
                videoItem.setNativeAd(unifiedNativeAd);
                // The position must not exceed videoList's size when the ad arrives, or List.add
                // throws. Example: a 10-item first page asks for position 8, and by then the list
                // normally holds the 10 parsed rows.
                videoList.add(position, videoItem);
                // Uses whichever adapter the field holds when the ad arrives, which may be newer
                // than the one current at request time.
                adapter.updateItemRange(position,videoList.size());
            }

        });

        // Set an AdListener for the AdLoader, which will be used to notify this
        // activity of the result of the ad request.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Each known error code maps to its own log message; none changes the list.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_NETWORK_ERROR");
                } else {
                    CustomMethods.logInfo("NativeAds", "NativeAds_onAdFailedToLoad:"+adFailCount);
                }
            }
        };

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());


    }
    /**
     * Works like addNativeAd, except that the ad options also place the AdChoices icon in the
     * bottom-right corner.
     */
    private void addNativeAdWithChoices(final int position){
        CustomMethods.logInfo("NativeAds","AdMob Ads Call AddBanner()\tindex2: "+position);

        final AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.Native_Ads));

        // OnUnifiedNativeAdLoadedListener implementation.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                CustomMethods.logInfo("NativeAds", "NativeAds onUnifiedNativeAdLoaded()**********************");

                VideoItem videoItem = new VideoItem();
                videoItem.setNativeAd(unifiedNativeAd);
                videoList.add(position, videoItem);
                adapter.updateItemRange(position,videoList.size());
            }

        });

        // Set an AdListener for the AdLoader, which will be used to notify this
        // activity of the result of the ad request.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_NO_FILL");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_INTERNAL_ERROR");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_INVALID_REQUEST");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    CustomMethods.logInfo("NativeAds", "NativeAds_ERROR_CODE_NETWORK_ERROR");
                } else {
                    CustomMethods.logInfo("NativeAds", "NativeAds_onAdFailedToLoad:"+adFailCount);
                }
            }
        };

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Fragments are recreated through this no-argument constructor, so the category must travel in
     * the arguments Bundle rather than in constructor parameters.
     */
    public ListVideoFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_video, container, false);
        // Applies the app's font styling to every view in the inflated layout.
        FontStyle.ViewStyler.applyToView(getActivity(), (ViewGroup) rootView);

        initLoadingDialog();


        // Throws if the fragment has no arguments; withCategory supplies the "mCatId" key.
        mCatId = getArguments().getString("mCatId");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listVideo);
        moveUpButton = (FloatingActionButton)rootView.findViewById(R.id.fabMoveUp);

        // Starts with the tab bar fully shown, matching the initial false value of
        // bottomMarginHidden.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.spaceTabLayout.getLayoutParams();
        params.bottomMargin = 0;
        MainActivity.spaceTabLayout.setLayoutParams(params);


        setupRecyclerView();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Passes every menu item to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on an existing instance but returns a separate new fragment whose only argument is
     * the category id.
     */
    public ListVideoFragment withCategory(String mCatId) {
        ListVideoFragment fragment = new ListVideoFragment();
        Bundle b = new Bundle();
        b.putString("mCatId", mCatId);
        fragment.setArguments(b);
        // Resets the page of the instance this is called on, not the returned fragment; the new
        // fragment starts at page 1 from its field initializer.
        page=1;
        Log.w("videostatus", "loadPage :"+page+"\t"+mCatId);
        return fragment;
    }

}
