/*
 * Backs a ListView of CommentItem rows, each with a name, optional text and an image. Every
 * getView call inflates a new comment_dialog_row2 view and ignores convertView. As a result, no
 * state from an earlier row carries over, at the cost of one inflation per call. Images bypass
 * both Picasso's memory cache and the HTTP cache, so each bind fetches the picture again.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.CommentItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

	private ArrayList<CommentItem> items;
	private Context context;
	private String defaultText = "";

	public CommentListAdapter(Context context, ArrayList<CommentItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf gives the index of the first equal item, so equal comments at positions 0 and 2
		// both get id 0.
		return items.indexOf(items.get(position));
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout root's own layout attributes have no parent to resolve
		// against; the InflateParams suppression covers this.
		View rowView = inflater.inflate(R.layout.comment_dialog_row2, null);
		CommentRowHolder holder = new CommentRowHolder();
		holder.name = (TextView) rowView.findViewById(R.id.txtCommentName);
		holder.text = (TextView) rowView.findViewById(R.id.txtCommentText);
		holder.image = (ImageView) rowView.findViewById(R.id.imageComment);
		holder.container = (LinearLayout) rowView.findViewById(R.id.commentLy);
		rowView.setTag(holder);
		CommentItem current = (CommentItem) getItem(position);
		holder.name.setText(current.getName());
		String path = current.getImage();
		Log.d("path", "" + path);

		if (!path.equals("")) {
			// MemoryPolicy.NO_CACHE skips reading and storing the in-memory bitmap, and
			// NetworkPolicy.NO_CACHE skips the disk cache, so each bind reloads the image from the
			// network.
			Picasso.with(context).load(path).placeholder(R.drawable.default_menu).memoryPolicy(MemoryPolicy.NO_CACHE)
					.networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_menu).into(holder.image);
		} else {
			holder.image.setBackgroundResource(R.drawable.default_menu);
		}

		// The row was just inflated, so an empty text only needs hiding and a non-empty one needs
		// no visibility reset.
		if (current.getText().equals("")) {
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setText(current.getText());
		}

		return rowView;
	}

	private static class CommentRowHolder {
		TextView name;
		TextView text;
		ImageView image;
		LinearLayout container;

	}

}
