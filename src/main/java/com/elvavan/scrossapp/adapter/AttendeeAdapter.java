/*
 * Fills a ListView with attendee rows showing name, designation, underlined email and photo, and
 * opens a chat screen for an attendee when that row's chat icon is tapped. A new row caches its
 * child views in an AttendeeViewHolder kept as the view's tag, and later calls reuse that holder.
 * Because rows are recycled, each bind must reset visibility, text, image and click handler from
 * the current attendee.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.bwsmartcity.ChatActivity;
import com.elvavan.scrossapp.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor") public class AttendeeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Attendee> attendees;
	private AttendeeListener listener;

	public AttendeeAdapter(Context context, ArrayList<Attendee> list) {
		this.context = context;
		this.attendees = list;
		try {
			// The cast runs at construction, so a context that does not implement AttendeeListener
			// fails here with a ClassCastException.
			listener = (AttendeeListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}

	}

	@Override
	public int getCount() {
		return attendees.size();
	}

	@Override
	public Object getItem(int position) {
		return attendees.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the index of the first element equal to this one, so equal attendees
		// share an id; with equal items at positions 1 and 3, both report id 1.
		return attendees.indexOf(attendees.get(position));
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 AttendeeViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.attendee_row, parent, false);
			 holder = new AttendeeViewHolder();
			holder.designation = (TextView) convertView.findViewById(R.id.txtAttendeeDesignation);
			holder.email = (TextView) convertView.findViewById(R.id.txtAttendeeEmail);
			holder.name = (TextView) convertView.findViewById(R.id.txtAttendeeName);
			holder.chatButton = (ImageView) convertView.findViewById(R.id.imageChat);
			holder.photo = (ImageView) convertView.findViewById(R.id.attendee_image);
			convertView.setTag(holder);
		} else {
			holder = (AttendeeViewHolder) convertView.getTag();
		}

		// OR-ing keeps the view's other paint flags, and repeating this on a recycled row changes
		// nothing once the underline bit is set.
		holder.email.setPaintFlags(holder.email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Both branches are needed because a recycled row may still be hidden from an earlier
		// attendee with an empty designation.
		if (attendees.get(position).getDesignation().equals("")) {
			holder.designation.setVisibility(View.GONE);
		} else {
			holder.designation.setVisibility(View.VISIBLE);
		}

		holder.designation.setText(attendees.get(position).getDesignation());
		holder.email.setText(attendees.get(position).getEmail());
		holder.name.setText(attendees.get(position).getName());

		// An empty photo path sets the default drawable directly. This also replaces any image
		// left over from the row's previous attendee, and cancels a load still on its way for them.
		if (!attendees.get(position).getPhoto().equals("")) {
			Picasso.with(context).load(attendees.get(position).getPhoto()).placeholder(R.drawable.default_menu).error(R.drawable.default_menu)
					.into(holder.photo);
		} else {
			Picasso.with(context).cancelRequest(holder.photo);
			holder.photo.setImageResource(R.drawable.default_menu);
		}
		// A new listener on every bind replaces the one from the row's previous position; the
		// captured position is looked up in the list when the tap happens.
		holder.chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				// The chat screen gets the attendee's user id under "receiver" and the name under
				// "CHAT_TITLE".
				intent.putExtra("receiver", attendees.get(position).getUserId());
				intent.putExtra("CHAT_TITLE", attendees.get(position).getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class AttendeeViewHolder {
		TextView designation;
		TextView email;
		TextView name;
		ImageView chatButton;
		ImageView photo;
	}
	/**
	 * Declares no methods; the constructor requires the context to implement it.
	 */
	public interface AttendeeListener {
	}
}
