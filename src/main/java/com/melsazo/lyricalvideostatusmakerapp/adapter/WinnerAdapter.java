/*
 * Shows winners as cards, each with a name and a photo that Glide loads from the item's image URL,
 * with the activity as the owner of the load's lifecycle. Rows are inflated from item_winner and
 * bound straight from the winners list, which the adapter holds by reference.
 */
package com.melsazo.lyricalvideostatusmakerapp.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;

public class WinnerAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<VideoItem> winners;

    public WinnerAdapter(Activity activity, ArrayList<VideoItem> winners) {
        this.activity = activity;
        this.winners = winners;
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }

    public WinnerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winner, parent, false);
        return new WinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindWinner((WinnerViewHolder) viewHolder, i);
    }

    /**
     * Each bind starts a new Glide load into the holder's ImageView, which replaces any request
     * still pending for the row it showed before.
     */
    public void bindWinner(WinnerViewHolder holder, int i) {
        final VideoItem item = winners.get(i);
        holder.nameText.setText(item.getName());
        // thumbnail(0.7f) first shows the image at 70 percent of the target size while the full
        // image loads, then swaps in the full image.
        Glide.with(activity).load(item.getImageUrl()).thumbnail(0.7f).into(holder.photo);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Looks up the photo, name and card views once per inflated row.
     */
    public class WinnerViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView nameText;
        CardView card;

        WinnerViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.imgPaytm);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            card = (CardView) itemView.findViewById(R.id.cardLayout);
        }
    }
}
