/*
 * Shows poll options in a ListView, each row holding the option text and a radio button. The row
 * whose option id matches that of the option at selectedIndex is checked. Each getView call
 * inflates a new row and a new holder and does not reuse convertView.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.PollOption;

import java.util.ArrayList;

public class PollOptionAdapter extends BaseAdapter {

	private ArrayList<PollOption> options;
	private Context context;
	/**
	 * Index into options of the option shown as checked. It must be a valid index whenever getView
	 * runs, or options.get throws.
	 */
	private int selectedIndex;
	
	public PollOptionAdapter(Context context, ArrayList<PollOption> options, int selectedIndex){
		this.context = context;
		this.options = options;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole options list for every position.
		return options;
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so two equal options share an id.
		return options.indexOf(options.get(position));
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.polls_option_row, parent, false);
		
		PollOptionViewHolder holder = new PollOptionViewHolder();
		holder.optionText = (TextView)rowView.findViewById(R.id.optionTv);
		// Making the text and radio button unfocusable lets the ListView row itself receive
		// clicks.
		holder.optionText.setFocusable(false);
		holder.optionRadio = (RadioButton)rowView.findViewById(R.id.optionRad);
		holder.optionRadio.setFocusable(false);
		// The id must parse as an int because it becomes the radio button's view id. A
		// non-numeric id throws NumberFormatException.
		holder.optionRadio.setId(Integer.parseInt(options.get(position).getId()));
		// The row shows the option's text, not its id.
		holder.optionText.setText(""+options.get(position).getOption());
		
		// A row is checked by comparing its option's id with the id of the option at
		// selectedIndex, not by comparing positions.
		if(options.get(position).getId()==options.get(selectedIndex).getId()){
		 holder.optionRadio.setChecked(true);
		}else{
			holder.optionRadio.setChecked(false);
		}
		return rowView;
	}
	
	static class PollOptionViewHolder{
		TextView optionText;
		RadioButton optionRadio;
	}
}
