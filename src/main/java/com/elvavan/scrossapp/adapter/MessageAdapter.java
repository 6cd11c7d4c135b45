/*
 * Shows chat messages in a RecyclerView. Each view_row_message row holds both a left container for
 * received messages and a right one for sent messages. Binding picks the side from the message's
 * mode, hides the other side, and fills the chosen side's time, name, text and sender thumbnail.
 * Timestamps are parsed with "yyyy-MM-dd HH:mm:ss" through PrefsHelper.formatDateTime and shown as
 * a date line above a 12-hour time line. No Context is stored; Picasso takes it from the row view.
 */
package com.elvavan.scrossapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.ChatMessage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
	/**
	 * Holds the caller's list reference, so the rows follow changes the caller makes once it
	 * notifies the adapter.
	 */
	private final List<ChatMessage> messages;

	public MessageAdapter(List<ChatMessage> list) {
		this.messages = list;
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_row_message, parent, false);
		MessageViewHolder holder = new MessageViewHolder(view);
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public void bindViewHolder(MessageViewHolder holder, int position) {
		// The two checks are independent: a mode other than "receiver" or "sender" changes neither
		// container, so the row keeps the visibility its holder last had.
		if (messages.get(position).getMode().equals("receiver")) {
			holder.rightContainer.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.VISIBLE);
			// The same timestamp is formatted twice. For example, 14:05:00 becomes "02:05 PM"
			// under "hh:mm a", while "dd MMM yy" gives the day, the short month name and a
			// two-digit year.
			String time = PrefsHelper.formatDateTime(messages.get(position).getTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
			String date = PrefsHelper.formatDateTime(messages.get(position).getTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM yy");
			holder.leftTime.setText(date + "\n" + time);
			holder.leftName.setText(messages.get(position).getSenderName());
			holder.leftText.setText(messages.get(position).getMessage());

			if (!messages.get(position).getSenderImage().equals("")) {
				Picasso.with(holder.rowView.getContext()).load(messages.get(position).getSenderImage())
						.placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(holder.leftThumbnail);
			} else {
				holder.leftThumbnail.setImageResource(R.drawable.default_menu);
			}

		}
		if (messages.get(position).getMode().equals("sender")) {
			holder.rightContainer.setVisibility(View.VISIBLE);
			holder.leftContainer.setVisibility(View.GONE);

			String time = PrefsHelper.formatDateTime(messages.get(position).getTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
			String date = PrefsHelper.formatDateTime(messages.get(position).getTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM yy");
			holder.rightTime.setText(date + "\n" + time);
			holder.rightName.setText(messages.get(position).getSenderName());
			// The name is set but hidden, so only received messages show the sender's name.
			holder.rightName.setVisibility(View.GONE);
			holder.rightText.setText(messages.get(position).getMessage());

			if (!messages.get(position).getSenderImage().equals("")) {
				// Sent messages also use the sender image, with default_menu as placeholder, as
				// error image and as the image for an empty path.
				Picasso.with(holder.rowView.getContext()).load(messages.get(position).getSenderImage())
						.placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(holder.rightThumbnail);
			} else {
				holder.rightThumbnail.setImageResource(R.drawable.default_menu);
			}

		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((MessageViewHolder) holder, position);

	}

	public class MessageViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Kept so that binding can reach the row's Context for Picasso.
		 */
		public final View rowView;
		public final LinearLayout leftContainer;
		public final TextView leftTime, leftName, leftText;
		public final LinearLayout rightContainer;
		public final TextView rightTime, rightName, rightText;
		public final ImageView leftThumbnail, rightThumbnail;

		public MessageViewHolder(View view) {
			super(view);
			rowView = view;
			leftContainer = (LinearLayout) view.findViewById(R.id.left_container);
			leftTime = (TextView) view.findViewById(R.id.txt_left_time);
			leftName = (TextView) view.findViewById(R.id.txt_left_name);
			leftText = (TextView) view.findViewById(R.id.txt_left);
			leftThumbnail = (ImageView) view.findViewById(R.id.img_left_thumbnail);
			rightContainer = (LinearLayout) view.findViewById(R.id.right_container);
			rightTime = (TextView) view.findViewById(R.id.txt_right_time);
			rightName = (TextView) view.findViewById(R.id.txt_right_name);
			rightText = (TextView) view.findViewById(R.id.txt_right);
			rightThumbnail = (ImageView) view.findViewById(R.id.img_right_thumbnail);
		}
	}
}
