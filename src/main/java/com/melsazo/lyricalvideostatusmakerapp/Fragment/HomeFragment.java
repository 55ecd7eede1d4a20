/*
 * Shows a horizontal strip of categories read from preferences, each with a badge of unseen items,
 * and places a ListVideoFragment for the selected category in the content_main_2 container.
 * setupTabs builds the strip and at once opens the category at MainActivity.currentCategoryIndex.
 * It also installs a click listener that opens any category the user picks. openTab clears the
 * category's badge count, calls the interstitial helper, stores the index in the static
 * MainActivity.currentCategoryIndex and swaps in the category's list. Activity is set in onAttach
 * and cleared in onDetach.
 */
package com.melsazo.lyricalvideostatusmakerapp.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.lyricalvideostatusmakerapp.MainActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.VideoEditActivity;
import com.melsazo.lyricalvideostatusmakerapp.adapter.CategoryAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {


    /**
     * Used for every preference read and write; null outside the attach/detach window.
     */
    private Activity activity;
    private View rootView;


    /**
     * Marks the category as seen, shows the interstitial when one is due (isOpenActivity false: no
     * screen opens after it), then remembers the index and shows that category's list.
     */
    private void openTab(CategoryAdapter categoryAdapter, int catPos) {
        categoryAdapter.refresh(catPos);
        String catId = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_ID + catPos);
        // Copying unReadNew into unReadOld makes the next badge zero. For example, new 7 and old 4
        // show a badge of 3; after opening, both are 7 and the badge is 0.
        int unreadNew = Preferences.getIntFromActivity(activity, "UnseenPreference", "unReadNew" + catId);
        Preferences.putIntFromActivity(activity, "UnseenPreference", "unReadOld" + catId, unreadNew);

        CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
        // Static, so a re-created HomeFragment opens the same category again.
        MainActivity.currentCategoryIndex = catPos;
        showTabFragment(MainActivity.currentCategoryIndex);
    }

    private void setupTabs() {
        // Categories are stored by index 0..catLength-1 to get their id, while the name and image
        // are keyed by that id, not by the index.
        int catLength = Preferences.getIntFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_LENGTH_CAT);
        final ArrayList<VideoItem> categoryItems = new ArrayList<>();
        for (int i = 0; i < catLength; i++) {
            String cat_id = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_ID + i);
            String cat_name = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_NAME + cat_id);
            String cat_image = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_IMG + cat_id);

            int unreadNew = Preferences.getIntFromActivity(activity, "UnseenPreference", "unReadNew" + cat_id);
            int unReadOld = Preferences.getIntFromActivity(activity, "UnseenPreference", "unReadOld" + cat_id);
            // An old count of -1 is treated as 0, so a category never opened shows its whole
            // unReadNew count. For example, new 5 and old -1 give a badge of 5.
            if (unReadOld == -1) {
                unReadOld = 0;
            }

            int unSeenCount = unreadNew - unReadOld;

            VideoItem categoryItem = new VideoItem();
            categoryItem.setBadgeCount(unSeenCount);
            categoryItem.setName(cat_name);
            categoryItem.setImageUrl(cat_image);
            categoryItems.add(categoryItem);
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.layoutTab1);
        LinearLayoutManager manager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        final CategoryAdapter categoryAdapter = new CategoryAdapter(activity, categoryItems);
        recyclerView.setAdapter(categoryAdapter);

        // Scrolls the strip so the saved category is in view.
        manager.scrollToPosition(MainActivity.currentCategoryIndex);
        // Runs on every setupTabs call, so each onCreateView shows the saved category's list.
        openTab(categoryAdapter, MainActivity.currentCategoryIndex);

        categoryAdapter.setListener(new CategoryAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(int catPos) {
                CustomMethods.logInfo("setOnItemClickListener", "******************************Clcickeddddddddd******************************");
                // Records the clicked index in a static field on MainActivity before opening the
                // category.
                MainActivity.lastEventCategory = catPos;
                openTab(categoryAdapter, catPos);
            }
        });
    }

    /**
     * Resolves the category id from its index and replaces whatever fragment is in content_main_2
     * with that category's list.
     */
    private void showTabFragment(int catPos) {
        String catId = Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_ID + catPos);
        CustomMethods.logInfo("FragmentHOme", catPos + "\tSelected Frg: " + Preferences.getStringFromActivity(activity, Preferences.KEY_CATEGORY, Preferences.KEY_CAT_NAME + catId));

        // commitAllowingStateLoss does not throw if the activity state is already saved, but the
        // change can be lost if the state is restored.
        getFragmentManager().beginTransaction().replace(R.id.content_main_2, new ListVideoFragment().withCategory(catId), getString(R.string.app_name)).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Needs rootView from the line above and activity from onAttach, since setupTabs reads
        // both.
        setupTabs();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Only logs when shown; no loading depends on visibility.
        if (visible)
            Log.w("VisibleFragment", "HomeFragment************");
    }
}
