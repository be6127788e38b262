/*
 * Gives each RecyclerView item its offsets from two Specs. Items on an outer edge get that side's
 * start or end value, and edges between items get the mid value. Grid and linear layouts are
 * measured separately. A view holder that implements Augmentor can then adjust the result. Each
 * final rect is stored in the view's tag and reused when the view no longer has an adapter
 * position. createOffsetInvalidator supplies an observer that recomputes offsets after insertions,
 * because adding items changes which item is last.
 */
package com.ixrotor.android.mln.streams.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.android.mln.streams.R;

import timber.log.Timber;

/**
 * An item decorator that allows item decoration per item. It will allow separate top, bottom, and side paddings along with the middle paddings
 * that are used between items themselves. The caching is in place in order to invalidate from in between steps. Works with GridLayoutManager
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

  private final Spec horizontalSpec;
  private final Spec verticalSpec;

  //region RecyclerView.ItemDecoration
  public MarginItemDecoration(Spec horizontalSpec, Spec verticalSpec) {
    this.horizontalSpec = horizontalSpec;
    this.verticalSpec = verticalSpec;
  }


  /**
   * The caller must register the returned observer on the adapter. Only insertions trigger it:
   * appending items turns the old last item's end offset into mid, and without this it keeps its
   * stale end margin.
   */
  public RecyclerView.AdapterDataObserver createOffsetInvalidator(final RecyclerView recyclerView) {
    return new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        recyclerView.invalidateItemDecorations();
      }
    };
  }


  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The base call zeroes outRect, so layout managers other than grid or linear leave zero
    // offsets unless an Augmentor changes them.
    super.getItemOffsets(outRect, view, parent, state);
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    final int pos = parent.getChildAdapterPosition(view);
    Rect cachedRect = (Rect) view.getTag(R.id.tag_item_decoration);

    // A view with no adapter position gets its last stored rect. If it has none, the offsets stay
    // zero and a warning is logged.
    if (pos == RecyclerView.NO_POSITION) {
      if (cachedRect != null) {
        outRect.set(cachedRect);
      } else {
        Timber.w("Attempting to get offsets for view that is not in the adapter: %s", view);
      }
    } else {
      if (layoutManager instanceof GridLayoutManager) {
        computeGridPadding((GridLayoutManager) layoutManager, view, parent, outRect);
      } else if (layoutManager instanceof LinearLayoutManager) {
        computeLinearPadding((LinearLayoutManager) layoutManager, view, parent, outRect);
      }
      RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
      // Runs after the base offsets are computed, so the holder sees and can change the final
      // values, and the stored rect includes its changes.
      if (holder instanceof Augmentor) {
        ((Augmentor) holder).onAugmentMargins(outRect);
      }

      // Reuses the tagged Rect so repeated layout passes do not allocate a new one for each view.
      if (cachedRect == null) {
        cachedRect = new Rect(outRect);
      } else {
        cachedRect.set(outRect);
      }
      view.setTag(R.id.tag_item_decoration, cachedRect);
    }
  }

  private void computeGridPadding(GridLayoutManager layoutManager, View view, RecyclerView parent, Rect outRect) {
    final int pos = parent.getChildAdapterPosition(view);
    RecyclerView.Adapter adapter = parent.getAdapter();
    int spanCount = layoutManager.getSpanCount();
    GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
    // With spanCount 2 and items [wide, narrow, narrow, narrow], the group indices are 0, 1, 1, 2.
    // Item 2 has span index 1 and size 1, so it touches the right edge, and item 3 is in the last
    // group, so it gets the bottom end value.
    int spanGroupIndex = spanSizeLookup.getSpanGroupIndex(pos, spanCount);
    int spanIndex = spanSizeLookup.getSpanIndex(pos, spanCount);
    int lastSpanGroupIndex = spanSizeLookup.getSpanGroupIndex(adapter.getItemCount() - 1, spanCount);


    if (spanIndex == 0) {
      outRect.left = horizontalSpec.start;
    } else {
      outRect.left = horizontalSpec.mid;
    }

    if (spanGroupIndex == 0) {
      outRect.top = verticalSpec.start;
    } else {
      outRect.top = verticalSpec.mid;
    }

    int spanSize = spanSizeLookup.getSpanSize(pos);
    // A wide item at span index 0 with a span size equal to spanCount gets both start on the left
    // and end on the right.
    if (spanIndex + spanSize == spanCount) {
      outRect.right = horizontalSpec.end;
    } else {
      outRect.right = horizontalSpec.mid;
    }

    if (spanGroupIndex == lastSpanGroupIndex) {
      outRect.bottom = verticalSpec.end;
    } else {
      outRect.bottom = verticalSpec.mid;
    }
  }

  private void computeLinearPadding(LinearLayoutManager layoutManager, View view, RecyclerView parent, Rect outRect) {
    final int pos = parent.getChildAdapterPosition(view);
    RecyclerView.Adapter adapter = parent.getAdapter();
    boolean isFirst = pos == 0;
    boolean isLast = pos == adapter.getItemCount() - 1;

    // A horizontal list has a single row, so every item uses the vertical start and end values,
    // and only the first and last items use the horizontal ones.
    if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
      outRect.left = isFirst ? horizontalSpec.start : horizontalSpec.mid;
      outRect.top = verticalSpec.start;
      outRect.right = isLast ? horizontalSpec.end : horizontalSpec.mid;
      outRect.bottom = verticalSpec.end;
    } else {
      outRect.left = horizontalSpec.start;
      outRect.top = isFirst ? verticalSpec.start : verticalSpec.mid;
      outRect.right = horizontalSpec.end;
      outRect.bottom = isLast ? verticalSpec.end : verticalSpec.mid;
    }
  }

  //endregion

  public static class Spec {
    public final int start;
    public final int mid;
    public final int end;


    /**
     * Edges get the full size and the mid value is half, because two neighbours each add mid. With
     * size 16 this gives start 16, mid 8, end 16, and a gap of 8 + 8 = 16 between items.
     */
    public static Spec newSpec(float size) {
      return new Spec(size, size / 2f, size);
    }


    /**
     * Values are truncated to int, so interim 3.5 becomes mid 3.
     */
    public Spec(float start, float interim, float last) {
      this.start = (int) start;
      this.mid = (int) interim;
      this.end = (int) last;
    }


    public Spec withStart(float start) {
      return new Spec(start, mid, end);
    }


    /**
     * Halves its argument as newSpec does, so withMid(16) gives 8 on each side of a gap. withStart
     * and withEnd pass the existing mid through unchanged.
     */
    public Spec withMid(float interim) {
      return new Spec(start, interim / 2f, end);
    }


    public Spec withEnd(float end) {
      return new Spec(start, mid, end);
    }
  }

  public interface Augmentor {
    void onAugmentMargins(Rect outRect);
  }
}
