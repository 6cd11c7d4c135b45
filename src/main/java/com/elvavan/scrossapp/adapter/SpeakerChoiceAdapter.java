/*
 * Shows speakers as rows with a photo, a name and a radio button, and works as a single-choice
 * list whose state lives in each Speaker's selected flag. The Context passed in must implement
 * OnSpeakerSelectedListener, which the constructor checks once. Tapping a radio button clears the
 * flag at selectedPosition, flags the tapped speaker, tells the listener and redraws the list.
 * During drawing, any row whose speaker is flagged moves selectedPosition to its own position.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Speaker;

import java.util.ArrayList;

public class SpeakerChoiceAdapter extends BaseAdapter {
    /**
     * Each adapter keeps its own selected index, so one left by an earlier list never points past
     * this one.
     */
    public int selectedPosition = 0;
    private ArrayList<Speaker> speakers;
    private Context context;
    LayoutInflater inflater;
    private OnSpeakerSelectedListener listener;

    public SpeakerChoiceAdapter(Context context, ArrayList<Speaker> speakers) {
        this.context = context;
        this.speakers = speakers;
        inflater = LayoutInflater.from(context);

        // Casting once here makes a Context without the interface fail when the adapter is built
        // rather than at the first tap.
        try {
            listener = (OnSpeakerSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int position) {
        return speakers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return speakers.indexOf(speakers.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and ignores convertView, so a row never keeps state from an
        // earlier one.
        View rowView = inflater.inflate(R.layout.q_and_a_row, parent, false);

        final SpeakerViewHolder holder = new SpeakerViewHolder();
        holder.speakerImage = (ImageView) rowView.findViewById(R.id.speaker_image);
        holder.speakerName = (TextView) rowView.findViewById(R.id.speaker_name);
        holder.selectRadio = (RadioButton) rowView.findViewById(R.id.optionRad);
        rowView.setTag(holder);
        Speaker speaker = speakers.get(position);

        holder.speakerName.setText(speaker.getName());
        // getImageUrl must not return null. An empty url shows the default drawable without any
        // request.
        String url = speaker.getImageUrl();
        if (!url.equalsIgnoreCase("")) {
            // The StringSignature built from the speaker's image signature is part of Glide's
            // cache key, so a changed signature loads a fresh image for the same url. Images are
            // sized to 200x200.
            Glide.with(context).load(url)
                    .signature(new com.bumptech.glide.signature.StringSignature(speaker.getImageSignature()))
                    .override(200, 200)
                    .placeholder(R.drawable.default_menu).into(holder.speakerImage);

        } else {

            holder.speakerImage.setImageResource(R.drawable.default_menu);

        }
        // selectedPosition follows the data: if a list arrives with the speaker at index 3
        // flagged, drawing that row sets it to 3.
        if (speaker.isSelected()) selectedPosition = position;
        holder.selectRadio.setChecked(speaker.isSelected());
        holder.selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old speaker is cleared before the index moves, which keeps at most one
                // speaker flagged.
                speakers.get(selectedPosition).setSelected(false);
                Log.d("old", "" + selectedPosition);
                selectedPosition = position;
                Log.d("new", "" + selectedPosition);
                speakers.get(selectedPosition).setSelected(true);
                // The listener gets the new index before the redraw, and notifyDataSetChanged
                // rebinds every row so the old radio button shows unchecked.
                listener.onSpeakerSelected(selectedPosition);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }

    public interface OnSpeakerSelectedListener {
        public void onSpeakerSelected(int position);
    }

    /**
     * Holds one row's views. It is stored as the row tag, but getView never reads it back.
     */
    class SpeakerViewHolder {
        ImageView speakerImage;
        TextView speakerName;
        RadioButton selectRadio;


    }
}
