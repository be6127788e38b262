/*
 * Watches one adapter and tells a listener when its item count moves between zero and non-zero.
 * Both listener and adapter are held through weak references, so this observer keeps neither
 * alive, and a collected listener is skipped. setAdapter must come first, because every
 * notification reads the item count from the current adapter.
 */
package com.ixrotor.android.mln.streams.util;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class EmptyRecyclerViewWatcher extends RecyclerView.AdapterDataObserver {
  private WeakReference<OnEmptyStatusListener> wOnEmptyStatusListener = new WeakReference<>(null);
  private WeakReference<RecyclerView.Adapter> wAdapter = new WeakReference<>(null);
  /**
   * Last empty state seen; it starts as true, matching a new watcher that has no items.
   */
  private boolean isEmpty = true;

  public EmptyRecyclerViewWatcher(OnEmptyStatusListener onEmptyStatusListener) {
    wOnEmptyStatusListener = new WeakReference<>(onEmptyStatusListener);
  }


  /**
   * The adapter must be non-null, since it is registered on directly.
   */
  public void setAdapter(RecyclerView.Adapter adapter) {
    RecyclerView.Adapter old = wAdapter.get();
    if (old != null) old.unregisterAdapterDataObserver(this);
    wAdapter = new WeakReference<>(adapter);
    adapter.registerAdapterDataObserver(this);
    // Forces a report so the listener learns the starting state even when it equals the default
    // true.
    checkEmpty(true);
  }


  private void checkEmpty(boolean force) {
    boolean empty = wAdapter.get().getItemCount() == 0;

    // For example, with isEmpty true, inserting 3 items gives empty false, so onEmpty(false) fires
    // once. Later inserts leave the state unchanged and report nothing.
    if (force || empty != isEmpty) {
      OnEmptyStatusListener listener = wOnEmptyStatusListener.get();
      if (listener != null) listener.onEmpty(empty);
    }
    isEmpty = empty;
  }


  @Override
  public void onChanged() {
    super.onChanged();
    checkEmpty(false);
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount) {
    super.onItemRangeChanged(positionStart, itemCount);
    checkEmpty(false);
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    super.onItemRangeInserted(positionStart, itemCount);
    checkEmpty(false);
  }

  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
    super.onItemRangeRemoved(positionStart, itemCount);
    checkEmpty(false);
  }

  @Override
  public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
    checkEmpty(false);
  }

  public interface OnEmptyStatusListener {
    void onEmpty(boolean emptyState);
  }
}
