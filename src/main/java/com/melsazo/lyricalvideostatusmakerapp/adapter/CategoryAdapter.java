/*
 * Shows a row of category tabs, each with an image, a count badge and a selection highlight,
 * backed by a list of VideoItem. Selection lives in a static SparseBooleanArray that the view
 * holder's click handler shares, and it is seeded from MainActivity.currentCategoryIndex when the
 * adapter is built. A click changes the selection in that map and reports the position to the
 * static listener. Binding a selected tab fades its badge and, one second later, stores the item
 * with its badge cleared.
 */
package com.melsazo.lyricalvideostatusmakerapp.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.MainActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.loader.ImageLoader;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the most recently set listener receives clicks from every CategoryAdapter
     * instance.
     */
    public static OnCategorySelectedListener listener;
    /**
     * Static and replaced by each new adapter; a position missing from the map counts as not
     * selected.
     */
    public static SparseBooleanArray selectedItems;
    private Activity activity;
    private ArrayList<VideoItem> items;
    private ImageLoader imageLoader;

    public CategoryAdapter(Activity activity, ArrayList<VideoItem> items) {
        this.activity = activity;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        imageLoader = new ImageLoader(activity);
        // Only the current category starts selected; every other position reads false through the
        // map's default.
        selectedItems.put(MainActivity.currentCategoryIndex, true);
    }

    /**
     * Replaces the item at pos with a new VideoItem that holds only its name, its image URL and a
     * badge of -1, so any other fields are dropped. Nothing is notified, so the tab shows the
     * cleared badge only when it is next bound.
     */
    private void clearBadge(ArrayList<VideoItem> items, int pos) {
        VideoItem item = new VideoItem();
        item.setName(items.get(pos).getName());
        item.setBadgeCount(-1);
        item.setImageUrl(items.get(pos).getImageUrl());
        items.set(pos, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCategory((CategoryViewHolder) holder, i);
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public void bindCategory(CategoryViewHolder holder, final int pos) {
        // Both -1 and 0 mean no badge; any other value is shown as text further down.
        int badge = items.get(pos).getBadgeCount();
        imageLoader.loadImage(items.get(pos).getImageUrl(), holder.image);
        if (selectedItems.get(pos)) {
            holder.selectedView.setVisibility(View.VISIBLE);
            if (badge != -1 && badge != 0) {
                // fade the badge out, then reset its count once the animation is over
                holder.badge.animate()
                    .alpha(0.0f)
                    .setDuration(1000)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
                // The delay matches the 1000 ms fade, so the data is cleared once the badge is
                // already invisible. Because pos is captured final, the item at that index is
                // cleared even if the list has changed in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearBadge(items, pos);
                    }
                }, 1000);
            }
        } else
            holder.selectedView.setVisibility(View.GONE);
        // The default of false keeps unselected tabs unhighlighted, including those whose keys
        // were deleted on a second click.
        holder.selectedView.setSelected(selectedItems.get(pos, false));
        // Example: a badge of 5 shows the text "5". Once the delayed clearBadge sets it to -1, the
        // next bind of that tab hides it.
        if (badge != -1 && badge != 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(badge));
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Rebinds every tab; the pos argument is not used to narrow the update.
     */
    public void refresh(int pos) {
        notifyDataSetChanged();
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int pos);
    }

    /**
     * Holds one tab's views and handles its clicks by reading and writing the adapter's static
     * selection map.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView badge;
        View selectedView;
        FrameLayout layout;

        CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgCat);
            badge = (TextView) itemView.findViewById(R.id.txtBadge);
            layout = (FrameLayout) itemView.findViewById(R.id.mainLayout);
            selectedView = itemView.findViewById(R.id.selectedView);
            // Starts highlighted; bindCategory overwrites this from selectedItems on every bind.
            selectedView.setSelected(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When getAdapterPosition() equals MainActivity.lastEventCategory the click does nothing.
            if (MainActivity.lastEventCategory != getAdapterPosition()) {
                // A second click on a selected tab removes its entry, which then reads as not
                // selected.
                if (selectedItems.get(getAdapterPosition(), false))
                    selectedItems.delete(getAdapterPosition());
                else {
                    // Selecting another tab first clears the entry for
                    // MainActivity.currentCategoryIndex so that the new tab becomes the marked
                    // one; other positions marked by earlier clicks are not cleared here.
                    selectedItems.put(MainActivity.currentCategoryIndex, false);
                    selectedItems.put(getAdapterPosition(), true);
                }
                selectedView.setSelected(selectedItems.get(getAdapterPosition(), false));
                // Called for both selecting and deselecting clicks, with the holder's current
                // adapter position.
                listener.onCategorySelected(getAdapterPosition());
            }
        }
    }
}
