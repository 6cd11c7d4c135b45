/*
 * Fills a grid with gallery items that are either pictures or videos, chosen by a type check that
 * ignores case. Pictures load their URL directly. Videos are dimmed to half opacity, get a play
 * icon and load a YouTube thumbnail that getYoutubeThumbnailUrl derives from their link. Rows are
 * inflated once and reused through a holder kept in the tag, and the alpha is reset before each
 * bind so dimming does not carry over.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.GalleryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends BaseAdapter {


	private List<GalleryItem> videos;
	private Context context;
	private String thumbnailUrl;

	public VideoAdapter(Context context, List<GalleryItem> items) {
		this.context = context;
		this.videos = items;
	}

	public static class ViewHolder {
		ImageView galleryImage, playIcon;
		TextView title;
		
	}
	
	/**
	 * Takes the text after a single "=" as the video id, or else the text after "be/", so a link
	 * ending in "v=ID" gives a path ending in /vi/ID/0.jpg. An empty link, or one in neither form,
	 * returns null.
	 */
	private String getYoutubeThumbnailUrl(String url) {
		String thumbnail = null;
		if(!url.equals("")){
			String[] videoId = url.split("=");
			String[] urlArray = url.split("be/");
			if(videoId.length == 2){
				thumbnail = "http://img.youtube.com/vi/"+videoId[1]+"/0.jpg";
			} else if(urlArray.length == 2){
				thumbnail = "http://img.youtube.com/vi/"+urlArray[1]+"/0.jpg";	
			}
		}
		
		return thumbnail;
	}

	@Override
	public int getCount() {
		// Logs the size on every call.
		Log.d("mGallery", "mGallery" + videos.size());
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_rows, null);
			holder = new ViewHolder();
			holder.galleryImage = (ImageView) convertView
					.findViewById(R.id.imageviewGallery);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.imageviewVideoPlayer);
			holder.title = (TextView) convertView
					.findViewById(R.id.textViewFolderName);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.galleryImage.setAlpha(1.0f);
		try {
			holder.title.setText(videos.get(position).getTitle());
			
			if(videos.get(position).getType().equalsIgnoreCase("image")){
				
				holder.playIcon.setVisibility(View.INVISIBLE);
				Picasso.with(context).load(videos.get(position).getImageUrl()).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(holder.galleryImage);
				
			}else if(videos.get(position).getType().equalsIgnoreCase("video")){
				
				holder.galleryImage.setAlpha(0.5f);
				holder.playIcon.setVisibility(View.VISIBLE);
				thumbnailUrl = getYoutubeThumbnailUrl(videos.get(position).getImageUrl());
				Picasso.with(context).load(thumbnailUrl).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(holder.galleryImage);
			}
			
		} catch (Exception e) {
			// A failure while binding is only printed, and the row keeps whatever image and icon
			// state it already had.
			e.printStackTrace();
		}
		
		return convertView;
	}
}
