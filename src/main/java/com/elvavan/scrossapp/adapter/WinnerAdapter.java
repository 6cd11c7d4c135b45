/*
 * Binds AwardWinner items into activity_award_details_row rows of a RecyclerView, showing the
 * name, the function and a Picasso profile image. The function text is tinted with the shared
 * PrefsHelper.themeColor at reduced opacity. Row taps go to the WinnerClickListener given through
 * setListener.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.AwardWinner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WinnerAdapter extends RecyclerView.Adapter {
	private ArrayList<AwardWinner> winners;
	private LayoutInflater inflater;
	private Context context;

	public WinnerAdapter(Context context, ArrayList<AwardWinner> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.winners = list;
	}

	@Override
	public int getItemCount() {
		return winners.size();
	}

	public WinnerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.activity_award_details_row, parent, false);
		WinnerViewHolder holder = new WinnerViewHolder(view);
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public void bindViewHolder(WinnerViewHolder holder, final int position) {
		holder.name.setText(winners.get(position).getName());
		holder.function.setText(winners.get(position).getFunction());
		// Expects themeColor as "#RRGGBB". Dropping the '#' and prefixing "#99" gives an ARGB
		// string with alpha 0x99, about 60% opaque, so "#1A2B3C" becomes "#991A2B3C". An
		// eight-digit value would give ten hex digits, which Color.parseColor rejects with
		// IllegalArgumentException. A null themeColor throws on substring.
		String colorValue = PrefsHelper.themeColor;
		String colorOpacity = "#99";
		colorValue = colorOpacity + colorValue.substring(1, colorValue.length());
		holder.function.setTextColor(Color.parseColor(colorValue));

		// An empty image path sets default_menu directly; for other paths it is both the
		// placeholder and the error image.
		if (!winners.get(position).getImage().equals("")) {
			Picasso.with(context).load(winners.get(position).getImage()).placeholder(R.drawable.default_menu)
					.error(R.drawable.default_menu).into(holder.profileImage);
		} else {
			holder.profileImage.setImageResource(R.drawable.default_menu);
		}

		// The listener is read at tap time, so it must be set through setListener before any row
		// is tapped, or the tap throws a NullPointerException.
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, position);

			}
		});
	}


	public class WinnerViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView function;
		ImageView profileImage;
		LinearLayout row;

		public WinnerViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.winnerNameTextView);
			function = (TextView) view.findViewById(R.id.winnerFunctionTextView);
			profileImage = (ImageView) view.findViewById(R.id.winnerProfileImage);
			row = (LinearLayout) view.findViewById(R.id.winnerListRow);
		}
	}

	public void setListener(WinnerClickListener listener) {
		this.listener = listener;
	}

	public WinnerClickListener listener;

	public static interface WinnerClickListener {
		public void onItemClick(View v, int position);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates WinnerViewHolder.
		bindViewHolder((WinnerViewHolder) holder, position);

	}
}
