package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * The news feed's vertical layout manager; it holds the header view shown above the rows.
 */
public class HeaderLayoutManagerFixed extends LinearLayoutManager {

    private View headerView;

    public HeaderLayoutManagerFixed(Context context) {
        super(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
