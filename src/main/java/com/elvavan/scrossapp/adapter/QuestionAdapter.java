/*
 * Shows poll questions in a ListView, each row holding the question text and an icon for the
 * poll's status. Rows are recycled: a row is inflated and its views are stored in a
 * QuestionViewHolder tag only when convertView is null, and later calls reuse that holder. getItem
 * and getItemId always return null and 0.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Poll;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter {

    /**
     * Read by position in getView; a null list makes getCount throw.
     */
    ArrayList<Poll> questions;
    Context context;

    public QuestionAdapter(Context context, ArrayList<Poll> question) {

        this.questions = question;
        this.context = context;

    }

    @Override
    public int getCount() {

        return questions.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder = null;

        if (convertView == null) {
            holder = new QuestionViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to false, the ListView adds the row itself, while parent still
            // supplies the layout params.
            convertView = inflater.inflate(R.layout.singlequestion, parent,
                    false);

            holder.questionText = (TextView) convertView
                    .findViewById(R.id.questiontext);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.check);

            // The holder goes into the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // A poll status of "Yes", in any case, shows the filled icon. Both branches set an image, so
        // a recycled row never keeps an old icon. getPollStatus must not be null.
        if (questions.get(position).getPollStatus().equalsIgnoreCase("Yes")) {
            holder.checkIcon.setImageResource(R.drawable.filled_play);
        } else {
            holder.checkIcon.setImageResource(R.drawable.play);
        }

        // The text is set on every call because a recycled row still shows the last question it
        // held.
        holder.questionText.setText(questions.get(position).getQuestion());

        return convertView;


    }


    /**
     * Caches the two child views of one row.
     */
    class QuestionViewHolder {
        TextView questionText;
        ImageView checkIcon;

    }
}
