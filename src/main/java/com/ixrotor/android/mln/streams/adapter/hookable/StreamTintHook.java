package com.ixrotor.android.mln.streams.adapter.hookable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hook that pushes one tint colour into every bound holder that implements Tintable; other holders
 * are left untouched.
 */
public class StreamTintHook extends HookableAdapter.SimpleHook<RecyclerView.ViewHolder> {

    private int tint;

    public StreamTintHook(int streamTint) {
        tint = streamTint;
    }

    /**
     * The new tint reaches holders only as they are rebound, since nothing here asks the adapter
     * to rebind.
     */
    public void setTint(int streamTint) {
        tint = streamTint;
    }

    @Override
    public void onBindViewHolder(HookableAdapter adapterWithAttachedHook, RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (viewHolder instanceof Tintable) {
            ((Tintable)viewHolder).setTint(tint);
        }
    }

    /**
     * In order for a ViewHolder to receive the tint update coming from the
     * Adapter, the ViewHolder needs to implement the tintable interface.
     * The updates implied by the call should be immediate as the a view
     * holder that is already visible will not receive further updates
     * until it is rebound.
     */
    public interface Tintable {

        void setTint(int color);

    }

}
