/*
 * Binds award winners to RecyclerView rows that show the name, the function text tinted with the
 * theme colour, and a profile image. onCreateViewHolder hands off to createWinnerViewHolder, which
 * inflates the row and caches its views in a WinnerViewHolder. onBindViewHolder casts the holder
 * back and calls bindWinner. A tapped row calls the OnWinnerClickListener without a null check, so
 * it must be set, through setOnWinnerClickListener or the public field, before any row is tapped.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WinnerListAdapter extends RecyclerView.Adapter
{
	/**
	 * Public, so it can also be set directly instead of through setOnWinnerClickListener.
	 */
	public OnWinnerClickListener listener;
    private ArrayList<AwardWinner> winners;
    private Context context;
    private LayoutInflater inflater;

    public WinnerListAdapter(Context context, ArrayList<AwardWinner> winnerList)
    {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.winners = winnerList;
    }



    @Override
    public int getItemCount()
    {
        return winners.size();
    }

    public WinnerViewHolder createWinnerViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.partner_list_row, parent, false);
        WinnerViewHolder vh = new WinnerViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because every holder comes from createWinnerViewHolder.
        bindWinner((WinnerViewHolder)viewHolder, position);
    }

    public void bindWinner(WinnerViewHolder holder, final int position)
    {
        holder.nameView.setText(winners.get(position).getName());
        holder.functionView.setText(winners.get(position).getFunction() );
        String validColor = PrefsHelper.themeColor;
        // theme colour at 60% opacity
        String textColor = "#99"+validColor.substring(1,validColor.length());
        holder.functionView.setTextColor(Color.parseColor(textColor));
        // getImage must not return null. An empty string shows the default image without a
        // request; otherwise both Picasso caches are bypassed, so every bind downloads again.
        if(!winners.get(position).getImage().equals("")){
            Picasso.with(context)
                    .load(winners.get(position).getImage())
                    .placeholder(R.drawable.default_img)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.default_img)
                    .into(holder.profileImage);
        }else{
            holder.profileImage.setImageResource(R.drawable.default_img);
        }

        // A new listener is set on every bind and keeps the position from that bind.
        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onItemClick(view, position);
            }
        });

    }

    /**
     * Looks up the row's four views once, when the holder is created.
     */
    public class WinnerViewHolder extends  RecyclerView.ViewHolder
    {
        TextView nameView;
        TextView functionView;
        ImageView profileImage;
        LinearLayout rowView;

        public WinnerViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.winnerNameTextView);
            functionView = (TextView)itemView.findViewById(R.id.winnerFunctionTextView);
            profileImage = (ImageView)itemView.findViewById(R.id.winnerProfileImage);
            rowView = (LinearLayout)itemView.findViewById(R.id.winnerListRow);
        }


    }
    public interface OnWinnerClickListener
    {
        public void onItemClick(View v, int position);
    }

    /**
     * Replaces any listener set before; every row reads it at click time.
     */
    public void setOnWinnerClickListener (OnWinnerClickListener callBack) {
        this.listener = callBack;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return createWinnerViewHolder(viewGroup, viewType);
    }
}
