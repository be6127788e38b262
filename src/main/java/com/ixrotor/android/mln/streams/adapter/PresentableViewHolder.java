/*
 * Lets a view holder carry the presenter currently bound to it. StreamAdapter sets it on bind,
 * clears it on recycle, and reports window attach and detach through onVisibilityChange.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder bound by a StreamAdapter to the presenter of the cell it shows; the presenter is null
 * while the holder is unbound.
 */
public abstract class PresentableViewHolder<V, P extends ListPresenter<V>> extends RecyclerView.ViewHolder {

    private P presenter;

    public PresentableViewHolder(View itemView) {
        super(itemView);
    }

    @Nullable
    public P getPresenter() {
        return presenter;
    }

    /**
     * Package-private, so only the adapter in this package changes the binding.
     */
    void setPresenter(@Nullable P presenter) {
        this.presenter = presenter;
    }

    /**
     * Called with true when the item view is attached to the window and false when it leaves it.
     */
    public void onVisibilityChange(boolean visible) {
    }
}
