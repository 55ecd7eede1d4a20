/*
 * Lists saved events as cards showing the name, a line with the type and date, and a note, styled
 * by event type. The row's edit and delete buttons follow the static MyEventFragment.eventAction
 * mode: 1 hides both, 2 shows edit and 3 shows delete. Each bind also sets the fragment's shared
 * edit and delete icons to match that mode. Tapping a row button opens the fragment's update or
 * delete dialog for that event and sets the mode back to 1.
 */
package com.melsazo.lyricalvideostatusmakerapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Fragment.MyEventFragment;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter {

    ArrayList<VideoItem> cachedItems = new ArrayList<>();
    private Activity activity;
    private ArrayList<VideoItem> events;

    public EventAdapter(Activity activity, ArrayList<VideoItem> events) {
        this.activity = activity;
        this.events = events;
        // Logs the list size once at construction. The list is held by reference, so later changes
        // to it appear on the next bind.
        CustomMethods.logInfo("Event", "" + events.size());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        bindEvent((EventViewHolder) viewHolder, i);
    }

    public void bindEvent(EventViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        // The item is captured final so that the click handlers below act on this row's event.
        final VideoItem item = events.get(i);
        holder.nameText.setText(item.getName());
        // Reads as "<type> On <date>", with the date text produced by
        // CustomMethods.formatDateDayMonth.
        holder.dateText.setText(item.getEventType() + " On " + CustomMethods.formatDateDayMonth(item.getDate()));
        holder.noteText.setText(item.getEventNote());
        // Type matching ignores case. A type that is neither birthday nor anniversary sets no
        // drawables, so the row keeps those from the layout or from an earlier bind of the
        // recycled holder.
        if (item.getEventType().equalsIgnoreCase("birthday")) {
            holder.dateText.setBackgroundResource(R.drawable.background_event_birthday_sub);
            holder.layout.setBackgroundResource(R.drawable.background_event_birthday);
            holder.background.setImageResource(R.drawable.birthday_event);
        } else if (item.getEventType().equalsIgnoreCase("anniversary")) {
            holder.dateText.setBackgroundResource(R.drawable.background_event_aniversary_sub);
            holder.layout.setBackgroundResource(R.drawable.background_event_aniversary);
            holder.background.setImageResource(R.drawable.anniversary_event);
        }
        CustomMethods.logInfo("Flag", String.valueOf(MyEventFragment.eventAction));
        // Any other value of eventAction changes neither the row buttons nor the fragment icons.
        if (MyEventFragment.eventAction == 1) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            // Every bind rewrites these fragment-wide icons, so they show the mode that was in
            // force at the latest bind.
            MyEventFragment.editButton.setImageResource(R.drawable.edit_event);
            MyEventFragment.deleteButton.setImageResource(R.drawable.delete_event);
        } else if (MyEventFragment.eventAction == 2) {
            MyEventFragment.editButton.setImageResource(R.drawable.edit_event_sel);
            MyEventFragment.deleteButton.setImageResource(R.drawable.delete_event);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        } else if (MyEventFragment.eventAction == 3) {
            MyEventFragment.deleteButton.setImageResource(R.drawable.del_event_sel);
            MyEventFragment.editButton.setImageResource(R.drawable.edit_event);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyEventFragment.showUpdateEventDialog(activity, item.getName(), item.getDate(), item.getEventNote(), item.getEventType(), item.getId());
                // Only the static mode is reset; rows already on screen keep their buttons until
                // the list is bound again.
                MyEventFragment.eventAction = 1;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete dialog receives only the event id, while the update dialog above gets
                // every field it pre-fills.
                MyEventFragment.showDeleteEventDialog(activity, item.getId());
                MyEventFragment.eventAction = 1;
            }
        });
        CustomMethods.logInfo("Event", item.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Looks up the card's views once so that each bind can reuse them.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, dateText, noteText;
        FrameLayout layout;
        ImageView background, editButton, deleteButton;

        EventViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtEventName);
            dateText = (TextView) itemView.findViewById(R.id.txtEventDate);
            noteText = (TextView) itemView.findViewById(R.id.txtEventNote);
            layout = (FrameLayout) itemView.findViewById(R.id.mainLayout);
            background = (ImageView) itemView.findViewById(R.id.imgBg);
            editButton = (ImageView) itemView.findViewById(R.id.imgEdit);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgDel);
        }
    }
}
