/*
 * Shows AwardComment items in a RecyclerView using award_winner_profile_comment_row, each row with
 * the commenter's name, the comment text and a profile image loaded by Picasso. The framework's
 * create and bind callbacks delegate to public helpers. The view holder caches the three child
 * views, so binding does no lookups. A CommentListener can be stored through setListener; that
 * interface declares no methods.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.AwardComment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter {
	private ArrayList<AwardComment> comments;
	private LayoutInflater inflater;
	private Context context;

	public CommentAdapter(Context context, ArrayList<AwardComment> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.comments = list;
	}

	@Override
	public int getItemCount() {
		return comments.size();
	}

	public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.award_winner_profile_comment_row, parent, false);
		CommentViewHolder holder = new CommentViewHolder(view);
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}


	public void bindViewHolder(CommentViewHolder holder, final int position) {
		holder.name.setText(comments.get(position).getName());
		holder.commentText.setText(comments.get(position).getCommentText());
		// An empty image path sets default_menu directly; for other paths the same drawable serves
		// as both placeholder and error image.
		if (!comments.get(position).getImage().equals("")) {
			Picasso.with(context).load(comments.get(position).getImage()).placeholder(R.drawable.default_menu)
					.error(R.drawable.default_menu).into(holder.profileImage);
		} else {
			holder.profileImage.setImageResource(R.drawable.default_menu);
		}

	}

	/**
	 * Built once per inflated row; the findViewById results are kept so that later binds of this
	 * holder reuse them.
	 */
	public class CommentViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView commentText;
		ImageView profileImage;

		public CommentViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.nameTextView);
			commentText = (TextView) view.findViewById(R.id.commentTextView);
			profileImage = (ImageView) view.findViewById(R.id.awarProfileCommentImage);

		}
	}

	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	public CommentListener listener;

	public static interface CommentListener {

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates CommentViewHolder.
		bindViewHolder((CommentViewHolder) holder, position);
	
	}
}
