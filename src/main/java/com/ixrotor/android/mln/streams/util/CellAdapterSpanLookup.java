/*
 * Keeps one wide flag per adapter position so the grid can get span sizes without reading cells on
 * every layout pass. A nested observer registered on the current adapter keeps the flags in line
 * with the adapter. Any change notification rebuilds the whole list. Inserts and removals edit the
 * list in place, and a move is handled as a removal followed by an insert. Span index caching is
 * turned on, so every update to the flags or to the column count invalidates that cache.
 */
package com.ixrotor.android.mln.streams.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Span lookup that gives every wide cell of the adapter the full width and every other
 * cell a single span. Positions outside the tracked list also get the full width.
 */
public class CellAdapterSpanLookup extends GridLayoutManager.SpanSizeLookup {
    private final RecyclerView.AdapterDataObserver observer;
    /**
     * Index i holds the wide flag for adapter position i, so inserts and removals must shift
     * entries exactly as the adapter shifts its items.
     */
    private List<Boolean> wideSpans = new ArrayList<>();
    /**
     * Span count returned for wide cells and for any position without a flag; setColumns updates
     * it.
     */
    private int maxWidth;
    private StreamAdapter adapter;

    public CellAdapterSpanLookup(int maxWidth, StreamAdapter adapter) {

        this.maxWidth = maxWidth;
        observer = new CellDataObserver();
        // The cache is only correct while every change to wideSpans or maxWidth is followed by
        // invalidateSpanIndexCache, which each mutating method here does.
        setSpanIndexCacheEnabled(true);
        setAdapter(adapter);
    }


    public void setAdapter(StreamAdapter adapter) {
        // Unregisters from the previous adapter so a swapped-out adapter no longer drives this
        // lookup; the stored flags are rebuilt as soon as a new adapter is set.
        if (this.adapter != null) {
            clear();
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            // Registers first and then rebuilds, so the flags start from the adapter's current
            // contents.
            syncSpans();
        }
    }


    public void clear() {
        if (adapter != null) {

            adapter.unregisterAdapterDataObserver(observer);
            // wideSpans keeps its last contents, so getSpanSize goes on answering from them until
            // a new adapter is set.
            adapter = null;
        }
    }


    public void setColumns(int maxWidth) {
        this.maxWidth = maxWidth;
        // Cached span indices were computed with the old width and would put items in the wrong
        // columns.
        invalidateSpanIndexCache();
    }

    @Override
    public int getSpanSize(int position) {
        // With flags [true, false] and maxWidth 3, position 0 gives 3, position 1 gives 1, and
        // position 5 or -1 gives 3.
        if (position >= 0 && position < wideSpans.size()) {
            return wideSpans.get(position) ? maxWidth : 1;
        }
        return maxWidth;
    }

    private void syncSpans() {
        // Throws NullPointerException with this message if no adapter is set.
        Preconditions.checkNotNull(adapter, "syncSpans should always be called from the observer which requires us to hold reference to adapter");
        wideSpans.clear();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            StreamAdapter.Cell cell = adapter.getCell(i);
            wideSpans.add(StreamDataUtils.isWide(cell.getData()));
        }
        invalidateSpanIndexCache();
    }

    private void addSpans(int positionStart, int itemCount) {
        Preconditions.checkNotNull(adapter, "addSpans should only ever be called from the observer");
        for (int i = 0; i < itemCount; i++) {
            int position = positionStart + i;
            StreamAdapter.Cell cell = adapter.getCell(position);
            // Inserting at the position moves later flags up. Inserting 2 cells at 1 into [A, B]
            // gives [A, x, y, B], and the adapter must already hold the new cells.
            wideSpans.add(position, StreamDataUtils.isWide(cell.getData()));
        }
        invalidateSpanIndexCache();
    }

    private void removeSpans(int positionStart, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            // each removal shifts the following entries down onto positionStart
            wideSpans.remove(positionStart);
        }
        invalidateSpanIndexCache();
    }


    /**
     * Translates adapter notifications into edits of wideSpans; it only fires while registered on
     * an adapter.
     */
    private class CellDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            syncSpans();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // A range change rebuilds every flag, not just the changed range, because a changed
            // cell can switch between wide and narrow.
            syncSpans();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            syncSpans();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            addSpans(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            removeSpans(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moving 1 item from 0 to 2 in a 3-item list removes flag 0, leaving 2 flags, and then
            // reads the adapter's cell at 2 into index 2.
            removeSpans(fromPosition, itemCount);
            addSpans(toPosition, itemCount);
        }
    }
}
