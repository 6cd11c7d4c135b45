/*
 * Wraps a WrappedAdapter that supplies the real rows, and can put a header row in front of them
 * that moves at half the scroll speed. attachHeader places the header view in a ClippingLayout and
 * installs a scroll listener that adds each dy to scrollOffset and passes the total to
 * translateHeader. setInnerAdapter must be called before the RecyclerView asks for counts, types
 * or holders, or those calls throw. With a header, adapter position 0 is the header and position n
 * is inner position n-1. The items list is only stored and returned here.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.List;

public class ParallaxHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Share of the scroll distance applied to the header: a 200px scroll moves it 100px.
     */
    private final float      parallaxRatio = 0.5f;
    /**
     * Running total of the vertical scroll deltas. It is reset only when the row below the header
     * is created, and then it takes its value from the header's current top.
     */
    private int              scrollOffset;
    private RecyclerView     recyclerView;
    private ClippingLayout   headerContainer;
    private WrappedAdapter   innerAdapter;
    private OnItemClickListener clickListener;
    private OnParallaxScrollListener scrollListener;
    /**
     * Read only when attachHeader builds the container, so setClipEnabled takes effect only if it
     * is called before attachHeader.
     */
    private boolean          clipEnabled = true;
    private List<T> items;



    public  ParallaxHeaderAdapter(List<T> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        if(innerAdapter == null) throw new NullPointerException("You must call implementRecyclerAdapterMethods");
        // The header adds one row: 10 inner items give a count of 11.
        return innerAdapter.getCount() + (headerContainer == null ? 0 : 1);
    }

    /**
     * headerContainer is used without a null check, so this method must run only after
     * attachHeader.
     */
    public void translateHeader(float offset)
    {
        float ratio = offset * parallaxRatio;
        // From API 11 on, the view's translation property moves the header. Older versions use a
        // zero-length TranslateAnimation with fill-after to hold the shifted position.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.headerContainer.setTranslationY(ratio);
        else
        {
            TranslateAnimation anim = new TranslateAnimation(0, 0, ratio, ratio);
            anim.setFillAfter(true);
            anim.setDuration(0);
            this.headerContainer.startAnimation(anim);
        }
        // The clip offset follows the same rounded shift, so ClippingLayout lets its drawing
        // extend that far past its bottom.
        this.headerContainer.setClipOffset(Math.round(ratio));



        if(scrollListener != null)
        {
            // Works out to offset divided by the header height, capped at 1: a 300px header
            // scrolled by 150px gives 75 / 150 = 0.5. Only the top end is capped, so a negative
            // offset gives a negative progress.
            float progress = Math.min(1.0f, ratio / (headerContainer.getHeight() * parallaxRatio));
            scrollListener.onScroll(progress, offset, headerContainer);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (innerAdapter == null)
            throw new NullPointerException("You must call implementRecyclerAdapterMethods");

        // When a header exists, position 0 is never bound, because its holder wraps the header
        // container itself; every other position moves down by one.
        if (position != 0 && headerContainer != null)
            innerAdapter.bindViewHolder(holder, position - 1);
        else if (headerContainer == null)
            innerAdapter.bindViewHolder(holder, position);

        if (clickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reports the inner adapter's position, so a click on the header reports -1.
                    clickListener.onItemClick(v, position - (headerContainer == null ? 0 : 1));
                }
            });
        }
    }

    public void attachHeader(View item, RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        headerContainer = new ClippingLayout(item.getContext(), clipEnabled);
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(item, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));



        // setOnScrollListener replaces any scroll listener set earlier on this RecyclerView.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                if(headerContainer != null)
                {
                    scrollOffset += dy;
                    translateHeader(scrollOffset);

                }
            }
        });
    }

    public void setInnerAdapter(WrappedAdapter adapter)
    {
        this.innerAdapter = adapter;

    }

    public void setItems(List<T> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClipEnabled(boolean enabled)
    {
        this.clipEnabled = enabled;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type depends only on position, even when no header is attached. In that case
        // onCreateViewHolder passes types 2 and 3 to the inner adapter, so the inner adapter must
        // accept them.
        if(innerAdapter == null) throw new NullPointerException("You must call implementRecyclerAdapterMethods");
        // 2: header, 3: first row below the header, 1: any other row
        if(position == 1)
            return 3;
        else if(position == 0)
            return 2;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        if(innerAdapter == null) throw new NullPointerException("You must call implementRecyclerAdapterMethods");
        // The same header container is returned every time type 2 is requested with a header
        // present.
        if(viewType == 2 && headerContainer != null)
        {
            headerContainer.setBackgroundColor(Color.TRANSPARENT);
            return new HeaderViewHolder(headerContainer);
        }
        else if(viewType == 3 && headerContainer != null && recyclerView != null)
        {
            // When the row below the header is created, the header's holder at position 0 is
            // looked up and its top is used to resync the parallax state. For example, a header
            // top of -120 shifts the header by 60 and sets scrollOffset to 120.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(0);
            if(viewHolder != null)
            {

                translateHeader(-viewHolder.itemView.getTop());
                scrollOffset = -viewHolder.itemView.getTop();
            }
        }

        // Every type except a header that exists, including type 3 after the resync, is built by
        // the inner adapter.
        return innerAdapter.createViewHolder(parent, viewType);
    }

    public List<T> getItems()
    {
        return  items;
    }

    /**
     * Contract for the inner adapter. The positions passed to bindViewHolder are already shifted
     * past the header.
     */
    public interface WrappedAdapter
    {
        public int getCount();
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final int viewType);
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    }

    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position);
    }

    public interface OnParallaxScrollListener
    {
        public void onScroll(float progress, float minY, View view);
    }

    /**
     * A RelativeLayout that, when clipping is on, limits its children's drawing to a rectangle
     * whose bottom edge is pushed down by clipOffset.
     */
    static class ClippingLayout extends RelativeLayout
    {
        private int clipOffset;
        private boolean clipBottomEnabled;

        public ClippingLayout(Context context, boolean clipBottom)
        {
            super(context);
            clipBottomEnabled = clipBottom;
        }

        public void setClipOffset(int offset)
        {
            this.clipOffset = offset;
            // invalidate makes dispatchDraw run again with the new offset.
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            if(clipBottomEnabled)
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipOffset));
            super.dispatchDraw(canvas);
        }
    }

    /**
     * A plain holder around the header container; onBindViewHolder never binds it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

}
