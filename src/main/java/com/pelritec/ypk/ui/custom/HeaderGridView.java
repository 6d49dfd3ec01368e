/*
 * Shows fixed header views above a GridView's items by wrapping the caller's adapter.
 * addHeaderView boxes each header in a HeaderFrame that spans the grid's full inner width.
 * setAdapter then wraps the adapter in a HeaderAdapter, which puts getNumColumns() positions in
 * front of the items for each header. The first position of a header row returns the header and
 * the rest return Filler cells of the same height, so items start on a fresh row. HeaderAdapter
 * reads mHeaders and the column count on every call and shifts item positions down by the header
 * positions before asking the wrapped adapter.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header fills one whole row, so it takes
 * getNumColumns() adapter positions: with 3 columns and one header, item 0 of the adapter given
 * to setAdapter is at position 3 of the grid. Header positions are not clickable.
 */
public class HeaderGridView extends GridView {

    /**
     * Headers already wrapped in HeaderFrame, in display order; HeaderAdapter indexes this list by
     * row.
     */
    private final List<View> mHeaders = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before setAdapter.
     */
    public void addHeaderView(View v) {
        mHeaders.add(new HeaderFrame(v));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The choice to wrap is made here: with no headers yet, or a null adapter, the grid gets
        // the adapter as it is and shows no header rows.
        super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Clamped to at least 1 so header counts stay positive and the division and modulo in
        // getView never use zero or a negative column count.
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds a header and measures it across the whole row; GridView lays a cell out at its
     * measured width.
     */
    private class HeaderFrame extends FrameLayout {
        HeaderFrame(View header) {
            super(HeaderGridView.this.getContext());
            addView(header);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's full inner width, so the header spans the whole row even though it sits
            // in the row's first cell.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has a measured width, this falls back to one cell's width times the
            // columns, e.g. 100 px cells and 3 columns give 300 px.
            if (width <= 0) width = MeasureSpec.getSize(widthMeasureSpec) * columns();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell that fills the rest of a header row, as tall as the header.
     */
    private static class Filler extends View {
        private final View mHeader;

        Filler(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's current measured height, so the row only lines up once the header
            // in the same row has been measured; before that the filler is 0 px tall.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerPositions() {
            // Positions taken by header rows, e.g. 2 headers and 3 columns give 6, and item 0 of
            // the wrapped adapter is then grid position 6.
            return mHeaders.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return headerPositions() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : mAdapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : mAdapter.getItemId(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return mAdapter.getView(position - headerPositions(), convertView, parent);
            }
            // Each header owns one row: with 3 columns, position 4 is row 1, and 4 % 3 = 1 makes
            // it a new Filler for header 1 rather than the header itself.
            View header = mHeaders.get(position / columns());
            return position % columns() == 0 ? header : new Filler(parent.getContext(), header);
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE keeps header and filler views out of view recycling, so they are never handed
            // to the wrapped adapter as convertView.
            return position < headerPositions() ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : mAdapter.getItemViewType(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Counts header positions too, so with any header the grid is not empty even when the
            // wrapped adapter has no items.
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false because header positions are disabled; isEnabled decides position by position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerPositions() && mAdapter.isEnabled(position - headerPositions());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data change notifications reach
            // the grid.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
