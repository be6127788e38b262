/*
 * StreamAdapter attaches the view holder to a presenter on bind, and detaches the presenter on
 * rebind or recycle.
 */
package com.ixrotor.android.mln.streams.adapter;

/**
 * Presents one stream item through a view of type V, attached while a view holder shows the item.
 */
public interface ListPresenter<V> {

    Class<V> getViewType();

    void attachView(V view);

    void detach();
}
