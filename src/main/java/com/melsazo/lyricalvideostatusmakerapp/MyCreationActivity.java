/*
 * Shows the videos saved by the app as a vertical list. listVideoFiles reads the save directory,
 * creating it if absent, and returns the plain file names while refilling the dates field at
 * matching indices. loadVideos walks both lists by index, builds one VideoItem per file, sorts the
 * items by path in reverse order, and either hands them to a VideoAdapter or shows the empty-state
 * layout instead. onCreate sets up the toolbar, banner ad and RecyclerView before loading, and it
 * catches and logs any exception from loading. The toolbar's up arrow is routed to onBackPressed.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle.ViewStyler;
import com.melsazo.lyricalvideostatusmakerapp.adapter.VideoAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyCreationActivity extends AppCompatActivity {
    public static String TAG = "VideoEditActivity";
    private Toolbar toolbar;
    private RecyclerView videoList;
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Parallel to the names returned by listVideoFiles: entry i is the modified time of file i. It
     * is filled only as a side effect of that call.
     */
    private ArrayList<String> dates = new ArrayList<>();

    private void loadVideos() {
        // Must run before dates is read below, because this call clears and refills it.
        ArrayList<String> fileNames = listVideoFiles();
        videos.clear();
        for (int i = 0; i < fileNames.size(); i++) {
            String fileName = fileNames.get(i);
            String videoPath = CustomMethods.getSaveDirectory(this) + File.separator + fileNames.get(i);
            String date = dates.get(i);
            VideoItem videoItem = new VideoItem();
            videoItem.setName(fileName);
            videoItem.setPath(videoPath);
            // The preview plays the sample URL and the row keys its favourite state by the video URL.
            videoItem.setSampleUrl(videoPath);
            videoItem.setVideoUrl(videoPath);
            videoItem.setDate(date);
            videoItem.setItemType(3);
            videos.add(videoItem);
        }
        // Newest first: sort by path in descending order
        Collections.sort(videos, new Comparator<VideoItem>() {
            @Override
            public int compare(VideoItem videoItem, VideoItem videoItem2) {
                // Arguments are swapped against ascending order. For paths ending b.mp4 and a.mp4,
                // compare(a, b) returns "b".compareTo("a") > 0, so b is placed first.
                return videoItem2.getPath().compareTo(videoItem.getPath());
            }
        });
        LinearLayout noVideoLayout = (LinearLayout) findViewById(R.id.noVideo);
        // With no files, the placeholder is shown and the method returns before any adapter is
        // attached.
        if (videos.size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
            return;
        }
        noVideoLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.VISIBLE);
        // A fresh adapter is built on every load and given the RecyclerView along with the item
        // list.
        VideoAdapter videoAdapter = new VideoAdapter(this, videoList, videos);
        videoList.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
    }

    private ArrayList<String> listVideoFiles() {
        ArrayList<String> fileNames = new ArrayList<>();
        String saveDirectory = CustomMethods.getSaveDirectory(this);
        File file = new File(saveDirectory);
        // Creation is attempted only when the folder is missing, and the warning is logged only if
        // mkdirs succeeds.
        if (!file.exists() && file.mkdirs()) {
            CustomMethods.logWarning("VideoEditActivity", "Folder Created : " + saveDirectory);
        }
        // File.listFiles returns null when the path is not a readable directory. In that case the
        // loop below throws, and onCreate's catch logs it.
        File[] listFiles = file.listFiles();
        dates.clear();
        for (File videoFile : listFiles) {
            // Subdirectories are skipped for both lists, which keeps names and dates at the same
            // indices.
            if (videoFile.isFile()) {
                System.out.println(videoFile.getAbsolutePath());
                fileNames.add(videoFile.getName());
                // Date.toString gives the default text form, such as "Mon Jan 05 14:03:22 GMT
                // 2015", in the local time zone.
                dates.add(new Date(videoFile.lastModified()).toString());
                CustomMethods.logInfo("ListVideo", "Video File:" + videoFile.getName() + "\tDate:" + new Date(videoFile.lastModified()).toString());
            }
        }
        CustomMethods.logInfo("ListVideo", "totalVideo------------------------------------------" + fileNames.size());
        return fileNames;
    }


    @Override 
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        ViewStyler.applyToView(this, findViewById(android.R.id.content));
        CustomMethods.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bannerAds));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.creation));
        videoList = (RecyclerView) findViewById(R.id.listVideo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(linearLayoutManager);
        videoList.setHasFixedSize(true);
        // A failure while listing or binding the videos is only logged. The screen then keeps
        // whatever visibility the layout declares.
        try {
            loadVideos();
        } catch (Exception e) {
            Log.w("Exception", "Error: " + e.getMessage());
        }
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
        Log.w("GiraffePlayer", "Release Player : MyCreationActivity(onDestory)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up/home item is handled here; every other item falls through to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override 
    public void onResume() {
        super.onResume();
    }
}
