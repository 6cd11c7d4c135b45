/*
 * Fills a grid with album cells of three kinds, chosen by each GalleryAlbum's type: "folder",
 * "image" or "video". A folder shows its name and a cover taken from its first item. An image
 * shows its own picture. A video shows a YouTube thumbnail at half opacity under a play icon.
 * getYoutubeThumbnailUrl writes each thumbnail address into the thumbnailUrl field just before it
 * is loaded, and any exception during a bind drops the cell back to the default image.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.GalleryAlbum;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

	private List<GalleryAlbum> folders;
	private String thumbnailUrl;
	private Context context;

	public FolderAdapter(Context context, List<GalleryAlbum> folders) {
		this.context = context;
		this.folders = folders;
	}

	public static class ViewHolder {
		ImageView galleryImage, playIcon;
		TextView folderName;
	}
	
	/**
	 * Builds a YouTube thumbnail address from a video link and returns null for an empty string or
	 * for a link in neither form. If splitting on "=" gives exactly two parts, the text after "="
	 * is the video id, so a link ending in "v=ID" yields a path ending in /vi/ID/0.jpg. Otherwise
	 * the text after "be/" is used, which covers short links ending in "be/ID". A link with two
	 * "=" signs splits into three parts and falls through to the "be/" test.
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
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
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
			// Inflating with a null root means the layout parameters on the layout's root are not
			// applied against the grid.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview, null);
			holder = new ViewHolder();
			holder.galleryImage = (ImageView) convertView
					.findViewById(R.id.imageviewGallery);
			holder.folderName = (TextView) convertView
					.findViewById(R.id.textViewFolderName);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.imageviewVideoPlayer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			GalleryAlbum mgalbum = folders.get(position);
			// Resets any dimming a recycled video cell may carry, since only the video branch
			// lowers the alpha.
			holder.galleryImage.setAlpha(1.0f);
			if (mgalbum.getType().equals("folder")) {
				holder.playIcon.setVisibility(View.INVISIBLE);
				holder.folderName
						.setText(folders.get(position)
								.getName());

				// A folder's cover is its first item: an image item loads its own URL, and a video
				// item loads the thumbnail derived from its link. An empty folder shows the
				// default image.
				if (mgalbum.getItems().size() != 0) {
					if (mgalbum.getItems().get(0).getType()
							.equals("image")) {
						// NO_CACHE on both policies makes Picasso skip its memory cache and the
						// HTTP cache, so each bind fetches the cover again.
						Picasso.with(context)
								.load(mgalbum.getItems().get(0)
										.getImageUrl())
								.placeholder(R.drawable.default_img)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.error(R.drawable.default_img)
								.into(holder.galleryImage);
					} else if (mgalbum.getItems().get(0)
							.getType().equals("video")) {
						if (mgalbum.getItems().size() != 0) {
							thumbnailUrl = getYoutubeThumbnailUrl(
									mgalbum.getItems().get(0)
											.getImageUrl());
							Picasso.with(context).load(thumbnailUrl)
									.placeholder(R.drawable.default_img)
									.memoryPolicy(MemoryPolicy.NO_CACHE)
									.networkPolicy(NetworkPolicy.NO_CACHE)
									.error(R.drawable.default_img)
									.into(holder.galleryImage);
						} else {
							thumbnailUrl = getYoutubeThumbnailUrl(
									mgalbum.getGalleryImageUrl());
							Picasso.with(context).load(thumbnailUrl)
									.placeholder(R.drawable.default_img)
									.memoryPolicy(MemoryPolicy.NO_CACHE)
									.networkPolicy(NetworkPolicy.NO_CACHE)
									.error(R.drawable.default_img)
									.into(holder.galleryImage);
						}
					}
				} else {
					holder.galleryImage.setImageResource(R.drawable.default_img);
					holder.playIcon.setVisibility(View.INVISIBLE);
				}
			} else if (mgalbum.getType().equals("image")) {
				holder.playIcon.setVisibility(View.INVISIBLE);
				holder.folderName
						.setText(folders.get(position)
								.getGalleryTitle());
				Picasso.with(context).load(mgalbum.getGalleryImageUrl())
						.placeholder(R.drawable.default_img)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.error(R.drawable.default_img).into(holder.galleryImage);
			} else if (mgalbum.getType().equals("video")) {
				// Half opacity together with the visible play icon marks the cell as a video.
				holder.galleryImage.setAlpha(0.5f);
				holder.folderName
						.setText(folders.get(position)
								.getGalleryTitle());
				holder.playIcon.setVisibility(View.VISIBLE);
				thumbnailUrl = getYoutubeThumbnailUrl(
						mgalbum.getGalleryImageUrl());
				Picasso.with(context).load(thumbnailUrl)
						.placeholder(R.drawable.default_img)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.error(R.drawable.default_img).into(holder.galleryImage);
			}
		} catch (Exception e) {
			// Any exception while binding is logged and the row falls back to the default image
			// without the play icon. The view is still returned, so the grid keeps its count.
			e.printStackTrace();
			holder.galleryImage.setImageResource(R.drawable.default_img);
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
