/*
 * Shows the videos marked as favorite in a vertical list that is rebuilt on every resume.
 * loadFavorites gets the subfolder names under the app's ".temp/source" folder and walks them from
 * last to first. For each name that has an id stored under KEY_FAVORITE, it builds a VideoItem
 * from the preference values stored with that name as key suffix, then gives the list to a new
 * VideoAdapter. onCreateView must set recyclerView and rootView before onResume calls
 * loadFavorites. The activity reference lives from onAttach to onDetach.
 */
package com.melsazo.lyricalvideostatusmakerapp.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle.ViewStyler;
import com.melsazo.lyricalvideostatusmakerapp.adapter.VideoAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class FavoriteFragment extends Fragment {


    /**
     * Inflated layout, used for styling and for toggleNoVideoViewFromView, which switches between
     * the list and the empty view.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Last value passed to setUserVisibleHint; stays false until that method is first called.
     */
    private boolean isVisibleToUser;
    private Activity activity;
    /**
     * One list instance reused for every load; loadFavorites clears it first, so repeated resumes
     * do not pile up duplicate items.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();


    /**
     * Returns the names of the direct subdirectories of <app folder>/.temp/source and creates the
     * folder first if it is absent; plain files are only printed. The order is whatever
     * File.listFiles gives, which is not guaranteed to be sorted.
     */
    private ArrayList<String> listVideoFolders() {
        ArrayList<String> videoFolders = new ArrayList<>();
        String directory_path = CustomMethods.getAppFolderPath() + File.separator + ".temp/source";
        File file = new File(directory_path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                CustomMethods.logWarning("VideoEditActivity", "Folder Created : " + directory_path);
            }
        }

        // listFiles returns null when the path is not a readable directory, for example if mkdirs
        // failed. The empty array then makes the method return an empty list instead of throwing.
        File list[] = file.listFiles();
        if (list == null) {
            list = new File[0];
        }

        for (File f : list) {
            if (f.isFile()) {
                System.out.println(f.getAbsolutePath());
            } else if (f.isDirectory()) {
                CustomMethods.logInfo("ListVideo", "Directory:" + f.getName());
                videoFolders.add(f.getName());
            }
        }
        CustomMethods.logInfo("ListVideo", "totalVideo------------------------------------------" + videoFolders.size());
        return videoFolders;
    }

    private void loadFavorites() {
        ArrayList<String> temp = listVideoFolders();
        videoList.clear();
        // Walks the names backwards, so for folders [a, b, c] a favorited c is added before b and
        // a.
        for (int i = temp.size() - 1; i >= 0; i--) {
            Log.w("getVideo", "----------------------- " + i);
            // A folder counts as a favorite only if the key KEY_V_ID plus its name exists. Every
            // other field is read with the same name suffix, so for folder "42" all keys end in
            // "42".
            if (Preferences.contains(Preferences.KEY_FAVORITE, Preferences.KEY_V_ID + temp.get(i))) {
                Log.e("getVideo", "----------------------- " + i);
                String video_id = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_ID + temp.get(i));
                String video_name = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_NAME + temp.get(i));
                String video_thumb = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_THUMB + temp.get(i));
                String sampleUrl = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_URL + temp.get(i));
                String video_mask = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_MASK + temp.get(i));
                String video_frame = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_FRAME + temp.get(i));
                String videoUrl = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_URL2 + temp.get(i));
                boolean multiple_bitmap = Preferences.getBoolean(Preferences.KEY_FAVORITE, Preferences.KEY_V_MULTIPLE + temp.get(i));
                String kenburns = Preferences.getString(Preferences.KEY_FAVORITE, Preferences.KEY_V_EEFFECT + temp.get(i));
                int alpha = Preferences.getInt(Preferences.KEY_FAVORITE, Preferences.KEY_V_ALPHA + temp.get(i));


                VideoItem videoItem = new VideoItem();
                videoItem.setId(video_id);
                videoItem.setName(video_name);
                videoItem.setVideoThumbnail(video_thumb);
                videoItem.setSampleUrl(sampleUrl);
                videoItem.setVideoUrl(videoUrl);
                videoItem.setMaskUrl(video_mask);
                videoItem.setFrameUrl(video_frame);
                videoItem.setMultiple(multiple_bitmap);
                videoItem.setEffect(kenburns);
                videoItem.setItemType(21);
                videoItem.setAlpha(alpha);
                videoList.add(videoItem);
            }
        }

        Log.e("getVideo", "****************************************************** " + videoList.size());

        // toggleNoVideoViewFromView runs in both branches. A new adapter is built and attached
        // only when at least one favorite was found.
        if (videoList.size() != 0) {
            CustomMethods.toggleNoVideoViewFromView(recyclerView, videoList, rootView);
            VideoAdapter videoAdapter = new VideoAdapter(activity, recyclerView, videoList);
            recyclerView.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
        } else {
            CustomMethods.toggleNoVideoViewFromView(recyclerView, videoList, rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // Uses activity, which onAttach has already set, since attach comes before view creation.
        ViewStyler.applyToView(activity, (ViewGroup) rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listVideo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    /**
     * Precondition: the menu must contain all three sort ids, because findItem's result is used
     * without a null check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide all options
        MenuItem popularMI = menu.findItem(R.id.sort_popular);
        MenuItem latestMI = menu.findItem(R.id.sort_latest);
        MenuItem randomMI = menu.findItem(R.id.sort_random);

        popularMI.setVisible(false);
        latestMI.setVisible(false);
        randomMI.setVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so any use of activity after onDetach() sees null.
        activity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the last value stored by setUserVisibleHint into super.setUserVisibleHint.
        setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only logs; nothing is released here.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.w("ActivityLifeCycle", "----------------onStop : FavoriteFragment");
        Log.w("GiraffePlayer", "Release Player : FavoriteFragment(onStop)");
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Kept so onActivityCreated can pass the same value on later.
        isVisibleToUser = visible;
        // Logs only while attached, since activity is null before onAttach and after onDetach.
        if (visible && activity != null) {
            Log.e("VisibleFragment", "FavoriteFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("ActivityLifeCycle", "----------------onResume : FavoriteFragment");
        // loadFavorites uses recyclerView, so onCreateView must already have set it before onResume()
        // runs.
        loadFavorites();
    }

    /**
     * Only logs, like onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ActivityLifeCycle", "----------------onDestroy : FavoriteFragment");
        Log.w("GiraffePlayer", "Release Player : FavoriteFragment(onDestroy)");
    }
}
