/*
 * Lists contacts in a ListView as team header rows and single-choice rows with a radio button. A
 * row whose name is exactly "teamTitle" is a header that shows the email field as its label; every
 * other row shows the name, an underlined email and a radio. The choice lives in each
 * ContactItem's selected flag, and selectedPosition points at the chosen row. A radio tap moves
 * the flag, tells the context and redraws the list.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.ContactItem;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ContactItem> contacts;
	private ContactSelectionListener listener;
	/**
	 * Starts at 0 and is updated whenever getView binds a selected item. A tap clears the flag at
	 * this index first: with item 2 selected and drawn, tapping row 5 clears 2 and sets 5.
	 */
	private int selectedPosition = 0;

	public ContactAdapter(Context context, ArrayList<ContactItem> list) {
		this.context = context;
		this.contacts = list;
		try {
			// If the cast fails, construction stops, so the context must implement
			// ContactSelectionListener.
			listener = (ContactSelectionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return contacts.indexOf(contacts.get(position));
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String name = contacts.get(position).getName();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// Each call builds a fresh holder and view without convertView or tags, so nothing from a
		// prior row needs resetting.
		final ContactViewHolder holder = new ContactViewHolder();
		if (name.equals("teamTitle")) {

			rowView = inflater.inflate(R.layout.contact_row_title, null);
			holder.name = (TextView) rowView.findViewById(R.id.txtTeamName);
			holder.name.setText(contacts.get(position).getEmail());
		} else {
			rowView = inflater.inflate(R.layout.contact_row, null);
			holder.name = (TextView) rowView.findViewById(R.id.txtContactName);
			holder.email = (TextView) rowView.findViewById(R.id.txtContactEmail);
			holder.radio = (RadioButton) rowView.findViewById(R.id.optionRad);
			// A blank or whitespace-only name leaves the name view as the layout defines it.
			if (!contacts.get(position).getName().trim().equals("")) {
				holder.name.setText(contacts.get(position).getName());
				holder.name.setVisibility(View.VISIBLE);
			}

			holder.email.setText(Html.fromHtml("<u>" + contacts.get(position).getEmail() + "</u>"));
			if (contacts.get(position).isSelected()) {
				selectedPosition = position;
			}

			holder.radio.setChecked(contacts.get(position).isSelected());
			holder.radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contacts.get(selectedPosition).setSelected(false);
					Log.d("old", "" + selectedPosition);
					selectedPosition = position;
					Log.d("new", "" + selectedPosition);
					contacts.get(selectedPosition).setSelected(true);
					listener.onContactSelected(selectedPosition);
					// notifyDataSetChanged makes the list bind every visible row again, so each
					// radio is re-checked from the updated flags.
					notifyDataSetChanged();

				}
			});
		}

		return rowView;
	}

	static class ContactViewHolder {
		TextView name;
		TextView email;
		RadioButton radio;
	}

	public interface ContactSelectionListener {
		public void onContactSelected(int position);
	}
}
