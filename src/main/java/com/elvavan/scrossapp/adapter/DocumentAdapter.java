/*
 * Binds Document items into row_layout rows of a RecyclerView, each with a title, a description
 * and a Picasso thumbnail. Tapping the thumbnail opens OpenDocuUrlActivity with the document's URL
 * and title, or shows a toast when the URL is empty. Creation and binding delegate to public
 * helpers, and each bind sets the thumbnail's click handler anew.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.bwsmartcity.OpenDocuUrlActivity;
import com.elvavan.scrossapp.model.Document;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter for documents: the title, the description, the thumbnail URL and the PDF
 * URL.
 */
public class DocumentAdapter extends RecyclerView.Adapter {

	private ArrayList<Document> documents;
	private Context context;

	public DocumentAdapter(Context context, ArrayList<Document> list) {

		this.documents = list;
		this.context = context;

	}

	@Override
	public int getItemCount() {
		return documents.size();
	}

	public DocumentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// Inflates through the parent's context rather than the stored one, using the parent for
		// layout parameters without attaching to it.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
		DocumentViewHolder holder = new DocumentViewHolder(view);
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public void bindViewHolder(DocumentViewHolder holder, final int position) {
		holder.title.setText(documents.get(position).getTitle());
		holder.description.setText(documents.get(position).getDescription());

		if (!documents.get(position).getImageUrl().equalsIgnoreCase("")) {
			// resize scales the decoded bitmap to exactly 240 by 180 pixels before it is shown.
			Picasso.with(context).load(documents.get(position).getImageUrl()).placeholder(R.drawable.default_img).resize(240, 180)
					.into(holder.thumbnail);
		} else {
			holder.thumbnail.setImageResource(R.drawable.default_img);
		}
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, OpenDocuUrlActivity.class);
				// The URL is checked when the thumbnail is tapped, not when the row is bound.
				if (documents.get(position).getUrl().equalsIgnoreCase("")) {
					Toast.makeText(context, "Pdf document not found", Toast.LENGTH_SHORT).show();
				} else {
					// Concatenating with "" turns a null URL or title into the text "null".
					i.putExtra("url", "" + documents.get(position).getUrl());
					i.putExtra("name", "" + documents.get(position).getTitle());
					context.startActivity(i);
				}
			}
		});
	}

	public class DocumentViewHolder extends RecyclerView.ViewHolder {

		private TextView title, description;
		private ImageView thumbnail;

		public DocumentViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tv_name);
			description = (TextView) view.findViewById(R.id.tv_desc);
			thumbnail = (ImageView) view.findViewById(R.id.img_ekit);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates DocumentViewHolder.
		bindViewHolder((DocumentViewHolder) holder, position);

	}
}
