/*
 * Shows menu entries in a grid, each with a title, an icon loaded from a shared base path and, for
 * one entry only, a count badge. A view passed in is reused, but a new holder is built and its
 * views are looked up again on every bind, and nothing is stored in the tag.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.model.MenuEntry;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<MenuEntry> menuItems;
	private Context context;

	public MenuAdapter(Context context, ArrayList<MenuEntry> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf uses the entry's equals, so an entry equal to an earlier one gets that earlier
		// index.
		return menuItems.indexOf(menuItems.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuAdapter.ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.menu_gridrow, parent, false);
		}
		holder = new ViewHolder();
		holder.menuImage = (ImageView) convertView.findViewById(R.id.imgMenu);
		holder.menuTitle = (TextView) convertView.findViewById(R.id.txtMenu);

		holder.badge = (TextView) convertView.findViewById(R.id.menu_badge);
		holder.badgeLayout = (FrameLayout) convertView
				.findViewById(R.id.menu_badge_layout);

		// Only the menu entry with id 9 shows a badge count
		if (menuItems.get(position).getId()
				.equalsIgnoreCase(String.valueOf(9))) {

			// A count of zero or less hides the badge; a count of 3 shows "3".
			if (menuItems.get(position).getBadgeCount() > 0) {
				holder.badgeLayout.setVisibility(View.VISIBLE);
				holder.badge
						.setText(String.valueOf(menuItems.get(position).getBadgeCount()));
			} else {
				holder.badgeLayout.setVisibility(View.GONE);
			}
		} else {
			// Every other entry hides the badge explicitly, so a reused view cannot keep a badge
			// from an earlier row.
			holder.badgeLayout.setVisibility(View.GONE);
		}

		holder.menuTitle.setText(menuItems.get(position).getTitle());
		// The icon URL is Menu_Activity.eventImagePath followed by the entry's image path. Both
		// cache policies are off, so the icon is fetched again on each bind, with the default menu
		// image shown while loading and on error.
		Picasso.with(context)
				.load(Menu_Activity.eventImagePath
						+ "" + menuItems.get(position).getImagePath())
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.placeholder(R.drawable.default_menu)
				.error(R.drawable.default_menu).into(holder.menuImage);
		return convertView;

	}

	class ViewHolder {
		ImageView menuImage;
		TextView menuTitle, badge;
		FrameLayout badgeLayout;
	}
}
