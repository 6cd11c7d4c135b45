/*
 * Binds each notification to a row with a title, a message, link text and an optional picture.
 * Each row is inflated once and reused through a holder kept in its tag. Every bind sets the
 * visibility of the link text and of the image both ways, so a reused row hides whatever the
 * current item lacks. An empty link string or image URL counts as absent. An image, when present,
 * loads through Picasso with the default image as placeholder and on error.
 */
package com.elvavan.scrossapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.NotificationItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds notifications: the title, the text, an image URL and the link text.
 */
public class NotificationAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<NotificationItem> notifications;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications) {
        super();
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf uses the item's equals, so an item equal to an earlier one gets that earlier
        // index.
        return notifications.indexOf(notifications.get(position));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null root is why the lint warning is suppressed; the layout
            // parameters on the layout's root are then not used.
            convertView = inflater.inflate(R.layout.notification_row, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txtNotification);
            holder.title = (TextView) convertView.findViewById(R.id.txtNotificationTitle);
            holder.url = (TextView) convertView.findViewById(R.id.txtNotificationUrl);
            holder.image = (ImageView) convertView.findViewById(R.id.imageNotificationUrl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.url.setText(notifications.get(position).getLinkUrl());
        holder.text.setText(notifications.get(position).getMessage());
        holder.title.setText(notifications.get(position).getTitle());

        // Only the exact empty string hides the link, so text made only of spaces is still shown.
        if (notifications.get(position).getLinkUrl().equals("")) {
            holder.url.setVisibility(View.GONE);
        } else {
            holder.url.setVisibility(View.VISIBLE);
        }

        // For an empty URL the image view is hidden rather than cleared, and no load is started.
        if (notifications.get(position).getImageUrl().equals("")) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(notifications.get(position).getImageUrl())
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(holder.image);
        }
        return convertView;
    }
    private static class ViewHolder {
        TextView text;
        TextView url;
        TextView title;
        ImageView image;
    }
}
