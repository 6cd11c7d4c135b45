/*
 * Shows a list of EventImage entries in a ViewPager, one page per entry, and loads each page's
 * image with Picasso from the entry's image name. The pager calls instantiateItem to build and
 * attach a page, isViewFromObject to match the returned key to a view, and destroyItem to detach
 * it. getCount limits positions to the size of the list.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.EventImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * The constructor replaces this initial list with its argument, so the caller's list is the
     * one read, and a null argument makes getCount throw.
     */
    private List<EventImage> images = new ArrayList<EventImage>();
    private Context context;

    public  ImagePagerAdapter(Context context, List<EventImage> images)
    {
        this.context = context;
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_images, container, false);
        ImageView imgView = (ImageView)view.findViewById(R.id.imageview);

        Log.d("mimages","mimages"+ images.get(position));

        // Both the memory cache and the HTTP cache are bypassed, so each time a page is built its
        // image is fetched again. The default drawable shows while the load runs and stays if it
        // fails.
        Picasso.with(context)
                .load(images.get(position).getImageName())
                .placeholder(R.drawable.default_img)
                .memoryPolicy(MemoryPolicy.NO_CACHE )
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(R.drawable.default_img)
                .into(imgView);
        container.addView(view);
        // The page's view is also its key, which is why isViewFromObject compares by identity and
        // destroyItem can cast the key back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

}
