/*
 * Turns a list of FAQ entries into list rows, each with a numbered prefix, a question and an
 * answer rendered from HTML with tappable links. Rows are inflated once and reused through a
 * holder kept in the view's tag. Every bind rewrites all of the text, so a recycled row never
 * shows an earlier entry.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Faq;

import java.util.ArrayList;

public class FaqAdapter extends BaseAdapter {

	ArrayList<Faq> faqs;
	Context context;

	public FaqAdapter(Context context, ArrayList<Faq> faqs) {
		this.context = context;
		this.faqs = faqs;
	}

	@Override
	public int getCount() {
		return faqs.size();
	}

	@Override
	public Object getItem(int position) {
		return faqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the index of the first element equal to the one at position, so the id
		// matches the position unless an earlier entry is equal to it.
		return faqs.indexOf(faqs.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.faq_row, parent, false);
			holder.question = (TextView) convertView
					.findViewById(R.id.txtQuestion);
			holder.answer = (TextView) convertView.findViewById(R.id.txtAnswer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView txtQuestion = (TextView) convertView
				.findViewById(R.id.question);
		TextView txtAnswer = (TextView) convertView.findViewById(R.id.answer);
		// Numbering is 1-based, so position 0 shows "Q1. ".
		txtQuestion.setText("Q" + (position + 1) + ". ");
		holder.question.setClickable(true);
		// LinkMovementMethod lets links inside the HTML text take taps; it is set on both views
		// before their text is set.
		holder.question.setMovementMethod(LinkMovementMethod.getInstance());
		holder.answer.setClickable(true);
		holder.answer.setMovementMethod(LinkMovementMethod.getInstance());
		holder.question.setText(Html.fromHtml(faqs.get(position).getQuestion()));
		holder.answer.setText(Html.fromHtml(faqs.get(position).getAnswer()));
		return convertView;
	}

	static class ViewHolder {
		TextView question;
		TextView answer;
	}
}
