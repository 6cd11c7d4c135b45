/*
 * Binds Category items into awards_main_row rows of a RecyclerView, showing the title, the winner
 * count and an image loaded by Picasso. The framework callbacks onCreateViewHolder and
 * onBindViewHolder only delegate to the public inflateViewHolder and bindViewHolder. Row taps go
 * to the CategoryClickListener given through setListener. listType, fixed for the whole adapter,
 * decides whether the count is hidden.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter for category rows: the name, the count and an image URL.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
	private ArrayList<Category> categories;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Compared case-sensitively with "Partners" on each bind; any other value leaves the count's
	 * visibility untouched.
	 */
	private String listType;

	public CategoryAdapter(Context context, ArrayList<Category> list, String listType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.categories = list;
		this.listType = listType;
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.awards_main_row, parent, false);
		CategoryViewHolder holder = new CategoryViewHolder(view);
		return holder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public void bindViewHolder(CategoryViewHolder holder, final int position) {
		holder.categoryName.setText(categories.get(position).getTitle());
		holder.count.setText(categories.get(position).getWinnerCount());
		// An empty image string shows default_menu directly instead of starting a load.
		if (!categories.get(position).getImage().equalsIgnoreCase("")) {
			Picasso.with(context).load(categories.get(position).getImage()).placeholder(R.drawable.default_menu)
					.error(R.drawable.default_menu).into(holder.image);
		} else {
			holder.image.setImageResource(R.drawable.default_menu);
		}
		// The listener field is read when the tap happens, so setListener may be called after
		// binding, but a tap before any listener is set throws a NullPointerException.
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, position);
			}
		});
		
		// listType never changes after construction, so every row of one adapter either hides the
		// count or leaves it as inflated.
		if(listType.equals("Partners")){
			holder.count.setVisibility(View.GONE);
		}
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		TextView categoryName;
		TextView count;
		ImageView image;
		RelativeLayout row;

		public CategoryViewHolder(View view) {
			super(view);
			categoryName = (TextView) view.findViewById(R.id.winnerCategoryName);
			count = (TextView) view.findViewById(R.id.winnerCount);
			image = (ImageView) view.findViewById(R.id.categoryImage);
			row = (RelativeLayout) view.findViewById(R.id.categoryRow);
		}
	}

	public void setListener(CategoryClickListener listener) {
		this.listener = listener;
	}

	public CategoryClickListener listener;

	public static interface CategoryClickListener {
		public void onItemClick(View v, int position);
	}

	/**
	 * The cast holds because onCreateViewHolder only ever creates CategoryViewHolder instances.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((CategoryViewHolder) holder, position);
	}
}
