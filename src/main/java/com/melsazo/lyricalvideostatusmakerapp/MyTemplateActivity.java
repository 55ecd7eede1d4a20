/*
 * Lists the user's saved templates by scanning the subfolders of the app folder's ".temp/source"
 * directory. For each folder name it looks up a set of prefixed keys in the KEY_MY_TEMPLATE
 * preferences. It builds a VideoItem only for folders that have a stored id, then shows those
 * items through a VideoAdapter. onCreate sets up the toolbar, banner and RecyclerView before
 * calling loadSavedVideos, so videoList is ready when the adapter is attached. Any exception from
 * loading is caught and only logged, so the screen still opens.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.VideoAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class MyTemplateActivity extends AppCompatActivity {
    private RecyclerView videoList;
    public static String logTag = "VideoEditActivity";

    /**
     * Rebuilt from scratch on each loadSavedVideos call and handed to the VideoAdapter.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

    /**
     * Builds videoItems from folder names. Every value is keyed in preferences by a prefix plus
     * the folder name, so folder "abc" is read from KEY_V_ID + "abc", KEY_V_NAME + "abc" and so
     * on.
     */
    private void loadSavedVideos() {

        ArrayList<String> videoFolder = listVideoFolders();
        videoItems.clear();

        // Walks the folder list from last to first, so the screen shows them in reverse of the
        // order listFiles returned them; folders [a, b, c] appear as c, b, a.
        for (int i = videoFolder.size() - 1; i >= 0; i--) {
            // Only the id key is tested for presence, and folders without it are skipped. The
            // other values are read without a check, so a missing one takes whatever default
            // Preferences returns.
            if (Preferences.contains(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_ID + videoFolder.get(i))) {
                String videoId = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_ID + videoFolder.get(i));
                String videoName = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_NAME + videoFolder.get(i));
                String videoThumb = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_THUMB + videoFolder.get(i));
                String videoUrl = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_URL + videoFolder.get(i));
                String videoMask = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_MASK + videoFolder.get(i));
                String videoFrame = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_FRAME + videoFolder.get(i));
                // The value stored under KEY_V_URL2 goes into videoUrl, not sampleUrl.
                String videoMedia = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_URL2 + videoFolder.get(i));
                boolean isVideoMultiple = Preferences.getBoolean(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_MULTIPLE + videoFolder.get(i));
                String videoEffect = Preferences.getString(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_EEFFECT + videoFolder.get(i));
                int videoAlpha = Preferences.getInt(Preferences.KEY_MY_TEMPLATE, Preferences.KEY_V_ALPHA + videoFolder.get(i));
                VideoItem tempVideo = new VideoItem();
                tempVideo.setId(videoId);
                tempVideo.setName(videoName);
                tempVideo.setVideoThumbnail(videoThumb);
                tempVideo.setSampleUrl(videoUrl);
                tempVideo.setVideoUrl(videoMedia);
                tempVideo.setMaskUrl(videoMask);
                tempVideo.setFrameUrl(videoFrame);
                tempVideo.setMultiple(isVideoMultiple);
                tempVideo.setEffect(videoEffect);
                // Entries from this screen get item type 22, while search results get 1; how each
                // type is drawn is up to VideoAdapter.
                tempVideo.setItemType(22);
                tempVideo.setAlpha(videoAlpha);
                videoItems.add(tempVideo);
            }
        }

        // A new adapter is built on every load rather than refreshing an existing one.
        if (videoItems.size() != 0) {
            videoList.setVisibility(View.VISIBLE);
            VideoAdapter videoAdapter = new VideoAdapter(this, videoList, videoItems);
            videoList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        } else {

            // With no saved items, CustomMethods.toggleNoVideoView takes over showing the empty
            // state instead of the adapter.
            CustomMethods.toggleNoVideoView(videoList, videoItems, this);
        }
    }

    /**
     * Returns the names of the direct subdirectories of ".temp/source" under the app folder,
     * creating that folder first when it is absent. Plain files found there are only printed,
     * never returned.
     */
    private ArrayList<String> listVideoFolders() {
        ArrayList<String> folderNames = new ArrayList<String>();
        String sourcePath = CustomMethods.getAppFolderPathForActivity(this) + File.separator + ".temp/source";

        File file = new File(sourcePath);

        // Creating the folder up front means a first run lists an empty directory and yields an
        // empty list.
        if (!file.exists()) {
            if (file.mkdirs()) {
                CustomMethods.logWarning(logTag, "Folder Created : " + sourcePath);
            }
        }

        for (File f : file.listFiles()) {
            if (f.isFile())
                System.out.println(f.getAbsolutePath());
            else if (f.isDirectory()) {
                CustomMethods.logInfo("ListVideo", "Directory:" + f.getName());
                folderNames.add(f.getName());
            }
        }
        CustomMethods.logInfo("ListVideo", "totalVideo------------------------------------------" + folderNames.size());
        return folderNames;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_template);

        // Applies the app's font styling to the whole content view before the other views are
        // looked up.
        FontStyle.ViewStyler.applyToView(this, findViewById(android.R.id.content));
// Apply Banner Ad
        CustomMethods.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mytemplate));

        videoList = (RecyclerView) findViewById(R.id.listVideo);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(layoutManager);
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setNestedScrollingEnabled(false);
        // loadSavedVideos reads both the file system and preferences; catching here keeps a
        // failure from stopping onCreate.
        try {
            loadSavedVideos();
        } catch (Exception e) {
            Log.w("Exception", "Error: " + e.getMessage());
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled above, behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
