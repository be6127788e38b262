/*
 * Builds the view holders for one StreamAdapter Extension, called with the RecyclerView as parent.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.ViewGroup;

public interface ViewHolderFactory<VH extends PresentableViewHolder> {

    Class<VH> getViewHolderType();

    VH createViewHolder(ViewGroup parent);
}
