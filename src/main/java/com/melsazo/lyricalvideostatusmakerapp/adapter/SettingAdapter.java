/*
 * Lists notification categories, each with a toggle for push messages. A toggle click adds or
 * removes the category id in SettingActivity.selectedCategories. It then replaces the row's
 * VideoItem with one carrying the new flag and redraws that row. Finally it sets SettingActivity's
 * main push toggle and mainPushEnabled to whether any category is still enabled.
 */
package com.melsazo.lyricalvideostatusmakerapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.SettingActivity;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VideoItem> items;

    public SettingAdapter(Activity activity, ArrayList<VideoItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The new item copies only the category id and the name. For example, turning off the last
     * enabled category of three leaves none set, so the main toggle becomes unchecked.
     */
    private void updateItem(VideoItem item, boolean isEnabled, int position) {
        VideoItem updatedItem = new VideoItem();
        updatedItem.setCategoryId(item.getCategoryId());
        updatedItem.setName(item.getName());
        updatedItem.setPushEnabled(isEnabled);
        items.set(position, updatedItem);
        notifyItemChanged(position);
        SettingActivity.mainPushToggle.setChecked(hasAnyChecked(items));
    }

    /**
     * Stops at the first enabled item, and an empty list yields false. Besides returning the
     * result, it stores it in SettingActivity.mainPushEnabled.
     */
    private boolean hasAnyChecked(ArrayList<VideoItem> items) {
        boolean result = false;
        for (VideoItem item : items)
            if (item.isPushEnabled()) {
                result = true;
                break;
            }
        SettingActivity.mainPushEnabled = result;
        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PushSettingViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_push, parent, false);
        return new PushSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSetting((PushSettingViewHolder) viewHolder, i);
    }

    public void bindSetting(final PushSettingViewHolder holder, final int position) {
        final VideoItem item = items.get(position);
        holder.title.setText(item.getName());
        // The toggle is set from the data before the listener is attached, and setChecked does not
        // fire a click listener, so binding never changes selectedCategories.
        holder.toggle.setChecked(item.isPushEnabled());
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already flipped when the click arrives, so isChecked gives the
                // new state. The contains checks keep each id in the list at most once.
                if (holder.toggle.isChecked()) {
                    if (!SettingActivity.selectedCategories.contains(item.getCategoryId()))
                        SettingActivity.selectedCategories.add(item.getCategoryId());
                    updateItem(item, true, position);
                } else {
                    if (SettingActivity.selectedCategories.contains(item.getCategoryId()))
                        SettingActivity.selectedCategories.remove(item.getCategoryId());
                    updateItem(item, false, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class PushSettingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ToggleButton toggle;

        PushSettingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtCatName);
            toggle = (ToggleButton) itemView.findViewById(R.id.toggleCatPush);
        }
    }
}
