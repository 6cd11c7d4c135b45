/*
 * Displays a flat list that mixes Session group rows and SessionPart child rows in a grid, where
 * each group row fills a whole row and each part takes one span. The item's class decides the view
 * type, and that view type is itself a layout resource id, so onCreateViewHolder inflates it
 * directly and ViewHolder looks up only the views of that layout. Binding fills the row and wires
 * clicks: child rows report to the SessionClickListener, while group rows report to it and also
 * ask the GroupCheckListener to flip the group's selected state. The list is held by reference, so
 * its owner changes it and then notifies the adapter.
 */
package com.elvavan.scrossapp.adapter.agenda;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.bwsmartcity.AgendaActivity;
import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionPart;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView Adapter to handle data when used with an AgendaController
 */
public class AgendaAdapter extends RecyclerView.Adapter 
{
    /**
     * Receives requests to expand or collapse a group; AgendaController passes itself here.
     */
    private final GroupCheckListener checkListener;
    private final SessionClickListener clickListener;
    private final Context context;
    /**
     * Shared with the caller by reference, not copied; entries must be Session or SessionPart,
     * since anything that is not a Session is bound as a child row and cast to SessionPart.
     */
    private ArrayList<Object> items;
    private int spanCount;

    protected static class ViewHolder extends RecyclerView.ViewHolder 
    {
        public View itemView;
        TextView childNameView;
        TextView childTimeView;
        TextView groupNameView;
        TextView groupTimeView;
        ToggleButton pinButton;
        LinearLayout groupRow;
        ImageView imageView;
        /**
         * The layout resource id this holder was inflated from; bindHolder switches on it to
         * decide which fields to fill.
         */
        int layoutId;

        public ViewHolder(View convertView, int layoutId) {
            super(convertView);
            this.layoutId = layoutId;
            this.itemView = convertView;
            // Only the child layout has its own case; any other id is treated as a group row, so
            // the holder's other set of view fields stays null.
            switch (layoutId) {
                case R.layout.agenda_child_row:
                    this.childNameView = (TextView) convertView.findViewById(R.id.session_child_name);
                    this.childTimeView = (TextView) convertView.findViewById(R.id.session_child_time);
                    return;
                default:
                    this.groupNameView = (TextView) convertView.findViewById(R.id.session_name);
                    this.groupTimeView = (TextView) convertView.findViewById(R.id.session_time);
                    this.pinButton = (ToggleButton) convertView.findViewById(R.id.pinBtn);
                    this.groupRow = (LinearLayout) convertView.findViewById(R.id.parentRow);
                    this.imageView = (ImageView) convertView.findViewById(R.id.session_image);
                    return;
            }
        }
    }

    public AgendaAdapter(Context context, ArrayList<Object> items, final GridLayoutManager layoutManager, SessionClickListener clickListener, GroupCheckListener checkListener, int spanCount) 
    {
        this.context = context;
        this.clickListener = clickListener;
        this.checkListener = checkListener;
        this.items = items;
        this.spanCount = spanCount;
        // group rows take the whole row, session rows a single span
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 3 spans: items [Session A, part, part, Session B] get span sizes 3,
                // 1, 1, 3, so both parts sit side by side under A. The span count is read from the
                // layout manager on each lookup, not from the spanCount argument.
                return AgendaAdapter.this.isGroupItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * True only for Session instances; every other entry counts as a child row.
     */
    private boolean isGroupItem(int position) 
    {
        return this.items.get(position) instanceof Session;
    }

    @Override
    public int getItemCount() 
    {
        return this.items.size();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) 
    {
        // viewType is a layout resource id (see getItemViewType), so it is inflated as is;
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        ViewHolder holder = new ViewHolder(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
    {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Holders are recycled, so each branch sets again every text, listener and state it uses
     * rather than relying on a fresh view.
     */
    public void bindHolder(ViewHolder holder, final int position) 
    {
        switch (holder.layoutId) {
            case R.layout.agenda_child_row:
                final SessionPart sessionPart = (SessionPart) this.items.get(position);
                holder.childNameView.setText(sessionPart.getSpeakerName());
                // Shown as "start - end", with each end formatted by PrefsHelper.formatTime.
                holder.childTimeView.setText(PrefsHelper.formatTime(sessionPart.getStartTime()) + " - " + PrefsHelper.formatTime(sessionPart.getEndTime()));
                // The listener is replaced on each bind so a recycled row reports the part it now
                // shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AgendaAdapter.this.clickListener.onSessionClick(sessionPart, position);
                    }
                });
                return;
            case R.layout.agenda_parent_row:
                final Session session = (Session) this.items.get(position);
                holder.groupNameView.setText(session.getName());
                holder.groupTimeView.setText(PrefsHelper.formatTime(session.getStartTime()) + " - " + PrefsHelper.formatTime(session.getEndTime()));
                // The pin toggle appears only for sessions that have multiparts; INVISIBLE rather
                // than GONE keeps its space in the row.
                if (session.getMultiparts().size() == 0) {
                    holder.pinButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.pinButton.setVisibility(View.VISIBLE);
                }
                // A null or empty icon name uses the bundled default image and skips the network
                // load.
                if (session.getIcon() == null || session.getIcon().equals("")) {
                    holder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.default_menu));
                } else {
                    // The URL joins the day's icon path, the image path and the icon name;
                    // NO_CACHE and NO_STORE keep Picasso from reading or filling its memory cache,
                    // so every bind loads again.
                    Picasso.with(this.context).load(AgendaActivity.dayIconPath + PrefsHelper.imagePath + session.getIcon()).error(R.drawable.default_menu).placeholder(R.drawable.default_menu).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.imageView);
                }
                holder.groupRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported first, then the selected flag is inverted through
                        // the check listener, which in AgendaController expands or collapses the
                        // group.
                        AgendaAdapter.this.clickListener.onGroupClick(session, position);
                        if (session.selected) {
                            AgendaAdapter.this.checkListener.onGroupCheckChanged(session, false);
                        } else {
                            AgendaAdapter.this.checkListener.onGroupCheckChanged(session, true);
                        }
                    }
                });
                // Sets the toggle to this session's selection so a recycled row does not keep the
                // previous group's state.
                holder.pinButton.setChecked(session.selected);
                holder.pinButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The pin sets selected to the new checked value instead of inverting it
                        // as a row click does.
                        AgendaAdapter.this.checkListener.onGroupCheckChanged(session, isChecked);
                    }
                });
                return;
            default:
                // Not reached for holders created from the two layouts getItemViewType returns.
                return;
        }
    }

    @Override
    public int getItemViewType(int position) 
    {
        // The layout id doubles as the view type, so the two row kinds stay distinct without
        // separate constants.
        return isGroupItem(position) ? R.layout.agenda_parent_row : R.layout.agenda_child_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
    {
        return createHolder(viewGroup, viewType);
    }
}
