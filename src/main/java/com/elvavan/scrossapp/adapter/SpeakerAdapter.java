/*
 * Lists speakers, each with a name and a round photo. Each bind inflates a fresh row and ignores
 * convertView, so no view is reused and the holder set as the tag is never read back here. Photos
 * load through Glide as centre-cropped bitmaps drawn as a circle. A speaker with an empty image
 * URL gets a fixed drawable as the background instead.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Speaker;

import java.util.ArrayList;

public class SpeakerAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater inflater;
	ArrayList<Speaker> speakers;

	public SpeakerAdapter(Activity a, ArrayList<Speaker> speakers) {
		activity = a;
		this.speakers = speakers;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return speakers.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, and getItemId returns 0, so callers must index the
		// speaker list themselves.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater taken in the constructor is replaced by the system inflater service on each
		// call.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.speaker_single_item, parent,
				false);

		final ViewHolder holder = new ViewHolder();

		holder.speakerImage = (ImageView) rowView
				.findViewById(R.id.speaker_image);
		holder.speakerName = (TextView) rowView.findViewById(R.id.speaker_name);
		rowView.setTag(holder);

		Speaker s = speakers.get(position);

		if (!s.getImageUrl().equalsIgnoreCase("")) {

			// Load the speaker photo as a bitmap and show it as a circle
			Glide.with(activity)
					.load(speakers.get(position).getImageUrl()).asBitmap()
					.placeholder(R.drawable.default_menu)
					.centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.speakerImage) {
						@Override
						protected void setResource(Bitmap resource) {
							// Overriding setResource wraps the loaded bitmap in a
							// RoundedBitmapDrawable set to circular, so the photo appears clipped
							// to a circle instead of square.
							android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
									.create(activity.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							holder.speakerImage
									.setImageDrawable(circularBitmapDrawable);
						}
					});
		} else {
			// The fallback drawable goes to the background, not to the image drawable.
			holder.speakerImage.setBackgroundResource(R.drawable.speaker);
		}

		// Leading and trailing spaces are trimmed from the name.
		holder.speakerName.setText(s.getName().trim());

		return rowView;
	}

	class ViewHolder {
		ImageView speakerImage;
		TextView speakerName;
	}
}
