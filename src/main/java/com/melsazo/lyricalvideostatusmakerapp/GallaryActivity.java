/*
 * Reads every image's path and album name from MediaStore, newest first, groups them by album and
 * shows the albums as a two-column grid. Tapping an album swaps in a three-column grid of its
 * photos. Tapping a photo appends its path to pickedPaths and a thumbnail to the strip below. Back
 * and the up arrow return from the photos to the albums. pickedPaths and the strip's children stay
 * in the same order, index for index, because a tapped thumbnail removes the path at its own child
 * index. One GridAdapter class serves both grids, told apart by whether it has names.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Picks several photos from the device's image albums (MediaStore). A tapped photo joins the picks
 * (the same photo may be picked again); a tapped pick leaves them. Done returns the picks' file
 * paths, in pick order, as the String list extra "PickImageArray" with RESULT_OK.
 */
public class GallaryActivity extends AppCompatActivity {
    RecyclerView gridViewAlbum;
    RecyclerView gridViewListAlbum;
    HorizontalScrollView horizontalScrollView;
    TextView txtTotalImage;
    AppCompatImageView btnDone;
    LinearLayout layoutListItemSelect;
    Toolbar toolbar;

    // Album name to its image paths, newest first.
    private LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<>();
    /**
     * Path i belongs to child i of layoutListItemSelect. pick and the thumbnail's click handler
     * keep this true by adding and removing both together. The same path may appear more than
     * once.
     */
    private ArrayList<String> pickedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.gallary_title);

        // Column 0 is the file path and column 1 the album name. Sorting by date descending makes
        // each album's list newest first. Because the LinkedHashMap keeps first-insertion order,
        // albums are also ordered by their newest photo.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver gives null when there is no media provider.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!albums.containsKey(cursor.getString(1))) {
                    albums.put(cursor.getString(1), new ArrayList<String>());
                }
                albums.get(cursor.getString(1)).add(cursor.getString(0));
            }
            cursor.close();
        }
        ArrayList<String> covers = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Every album has at least one path, since its list is created just before its first add,
        // so get(0) cannot fail; that first path is the newest photo and serves as the cover. A
        // label reads, for example, Camera (12).
        for (String name : albums.keySet()) {
            covers.add(albums.get(name).get(0));
            names.add(name + " (" + albums.get(name).size() + ")");
        }
        gridViewAlbum.setLayoutManager(new GridLayoutManager(this, 2));
        gridViewAlbum.setAdapter(new GridAdapter(covers, names));
        gridViewListAlbum.setLayoutManager(new GridLayoutManager(this, 3));
        updateCount();

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, the activity stays open and no result is set.
                if (pickedPaths.isEmpty()) {
                    Toast.makeText(GallaryActivity.this, R.string.gallary_pick_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("PickImageArray", pickedPaths));
                finish();
            }
        });
    }

    private void openAlbum(int position) {
        // Grid positions match keySet order because covers and names were built by iterating this
        // same map, which is not changed afterwards.
        String name = new ArrayList<>(albums.keySet()).get(position);
        // Passing null names puts the adapter in photo mode, where a tap picks the photo instead
        // of opening an album.
        gridViewListAlbum.setAdapter(new GridAdapter(albums.get(name), null));
        gridViewAlbum.setVisibility(View.GONE);
        gridViewListAlbum.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(name);
    }

    private void pick(String path) {
        pickedPaths.add(path);
        ImageView thumb = (ImageView) getLayoutInflater().inflate(R.layout.item_gallary_selected, layoutListItemSelect, false);
        Glide.with(this).load(new File(path)).into(thumb);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by int index rather than by path, so when a photo was picked twice only
                // the tapped copy goes. This must run before removeView, or indexOfChild would
                // return -1.
                pickedPaths.remove(layoutListItemSelect.indexOfChild(v));
                layoutListItemSelect.removeView(v);
                updateCount();
            }
        });
        layoutListItemSelect.addView(thumb);
        // Posted so the scroll runs after the new thumbnail is laid out; scrolling at once would
        // stop short of it.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        updateCount();
    }

    private void updateCount() {
        txtTotalImage.setText(getString(R.string.gallary_count, pickedPaths.size()));
    }

    @Override
    public void onBackPressed() {
        // From an album's photos, back returns to the album list.
        if (gridViewListAlbum.getVisibility() == View.VISIBLE) {
            gridViewListAlbum.setVisibility(View.GONE);
            gridViewAlbum.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.gallary_title);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sending the up arrow through onBackPressed lets it step back from the photos to the
            // albums before it leaves the activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A grid of images: albums (with names; a tap opens the album) or an album's photos (without
     * names; a tap picks the photo).
     */
    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> paths;
        private List<String> names;

        GridAdapter(List<String> paths, List<String> names) {
            this.paths = paths;
            this.names = names;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_gallary, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Glide.with(GallaryActivity.this).load(new File(paths.get(position))).into((ImageView) holder.itemView.findViewById(R.id.item_gallary_image));
            TextView name = (TextView) holder.itemView.findViewById(R.id.item_gallary_name);
            // Visibility and text are both set on every bind, so a recycled holder never keeps a
            // name from its earlier use.
            name.setVisibility(names == null ? View.GONE : View.VISIBLE);
            name.setText(names == null ? null : names.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it stays correct if
                    // items moved after binding.
                    if (names == null) {
                        pick(paths.get(holder.getAdapterPosition()));
                    } else {
                        openAlbum(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
